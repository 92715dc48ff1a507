/*
 * Calls a database stored procedure by named arguments and returns its output values. create reads
 * the procedure's argument metadata, cached per application by getParameters, into parallel arrays
 * indexed by declared position. execute builds an anonymous block naming only the arguments it
 * will bind, binds them in that same order, runs it and reads back every output in registration
 * order. Input arguments are matched to IN parameters by counting only those. The NOT_INFORMED
 * sentinel, or an argument array that is too short, leaves an IN parameter out of the call.
 */
package techne.data;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DateFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import techne.ArrayLib;
import techne.DataLib;
import techne.Globals;
import techne.JsonLib;
import techne.StrLib;
import techne.control.description.parameter.IParametersExtractor;
import techne.data.description.ApplicationDescription;
import techne.data.description.IDatabaseProcedureDescription;

public class StoredProcedureExecuter implements IParametersExtractor {

	/**
	 * Identity-compared sentinel: passing it for an IN argument omits that parameter from the
	 * generated call.
	 */
	public static final Object NOT_INFORMED = new Object() {
		@Override
		public String toString() {
			return "StoredProcedureExecuter.NOT_INFORMED";
		};
	};
	
	/**
	 * Prefixes that mark a routine as Java or as a stored procedure; isRotina is true only for
	 * non-null names with neither.
	 */
	public static final String JAVA_PREFIX = "java:";
	
	public static final String STORED_PROCEDURE_PREFIX = "db:";
	
	private ArgumentMetaData[] parameters;
	/**
	 * Parallel arrays indexed by the procedure's declared parameter order, filled by create.
	 */
	private String[] names;
	private Integer[] types;
	private OracleSpecific.VArray_Types[] typesName;
	private Boolean[] outs;
	private Boolean[] ins;
	private String procedureName;
	/**
	 * Lower-cased names of the OUT parameters in declared order, matching the order of the values
	 * execute returns.
	 */
	private String[] outNames;
	
	/**********************************************************************************************
	 * 
	 * MÉTODOS 
	 * 
	 ***********************************************************************************************/
	
	@Override
	public List<Integer> extractParameters() {
		// One entry per IN parameter in declared order: the type code of its type name, or null
		// when it has none.
		List<Integer> params = new ArrayList<>();
		for(ArgumentMetaData metaData : getParameters()) {
			if(metaData.isIn()) {
				if(metaData.getTypeName()!=null) {
					params.add(metaData.getTypeName().getType());
				}
				else {
					params.add(null);
				}
			}
				
		}
		return params;
	}
	
	
	/**
	 * Runs the procedure once per argument array and returns the outputs in the same order; the
	 * first SQLException stops the loop and is wrapped with the connection.
	 */
	public List<Object[]> execute(Connection cn, List<Object[]> listArguments) throws DatabaseException {
		try {
			ArrayList<Object[]> results = new ArrayList<Object[]>();
			for(Object[] arguments : listArguments) {
				results.add(execute(cn, arguments));
			}
			return results;
		} catch (SQLException exc) {
			throw new DatabaseException(cn, exc);
		}
	}
	
	/**
	 * @param cn Connection, não deve ser fechada neste método
	 */
	private Object[] execute(Connection cn, Object[] arguments) throws SQLException {

		// Locale.US fixes the decimal separator, and with no grouping or fraction limit 1234.5 becomes "1234.5".
		NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
		numberFormat.setGroupingUsed(false);
		numberFormat.setMaximumFractionDigits(Integer.MAX_VALUE);
		DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

		Logger log = LoggerFactory.getLogger("techne");

		int parametersCount = parameters.length;

		//
		// Nomes dos parâmetros registrados
		// da stored procedure
		//

		ArrayList<String> list = new ArrayList<String>();

		// Uses the same inclusion test as the binding loop below, so the n-th named placeholder
		// and the n-th bound value agree; j counts only IN parameters. Example: parameters a IN, b
		// OUT, c IN with arguments NOT_INFORMED and 5 give the names b and c, and 5 is bound to c.
		for (int i = 0, j = 0; i < parametersCount; i++) {

			if (outs[i] == true || (ins[i] == true && (j < arguments.length && arguments[j] != NOT_INFORMED))) {

				list.add(names[i]);
			}

			if (ins[i] == true) {
				j++;
			}
		}

		//
		// Prepara as diretivas para execução
		//

		String sqlStatement = String.format("BEGIN %s(%s); END;", procedureName, StrLib.listToStr(list, ", ", "", " => ?"));

		log.info(String.format("SQL Statement: %s", sqlStatement));

		ArrayList<String> listDebug = new ArrayList<String>();

		// Try-with-resources closes the statement; the connection stays open for the caller.
		try (CallableStatement st = cn.prepareCall(sqlStatement)) {

			DatabaseSpecific dbs = DatabaseSpecific.create();

			//
			// Prepara os parâmetros da stored procedure e os
			// registra assossiados aos valores provenientes
			// do cliente e de acordo com seus tipos.
			//

			ArrayList<Integer> listOut = new ArrayList<Integer>();

			// j indexes the arguments and counts IN parameters only. k is the 1-based JDBC
			// placeholder index and advances only for parameters that were included.
			int j = 0;
			int k = 1;

			for (int i = 0; i < parametersCount; i++) {

				boolean registerOut = outs[i];

				boolean registerIn = ins[i] && (j < arguments.length && arguments[j] != NOT_INFORMED);

				if (registerOut == true) {

					st.registerOutParameter(k, types[i]);

					listOut.add(k);
				}

				if (registerIn == true) {

					Object value = arguments[j];

					//
					// Números e datas enviados a parâmetros VARCHAR são convertidos em texto
					//

					if (types[i] == Types.VARCHAR) {

						// Only VARCHAR targets are converted; dates use the fixed MM/dd/yyyy
						// HH:mm:ss pattern, and any other value is passed on as it is.
						Format format = null;

						if (value instanceof Number) {

							format = numberFormat;

						} else if (value instanceof Date) {

							format = dateFormat;
						}

						if (format != null) {
							value = format.format(value);
						}
					}

					// Binding goes through DatabaseSpecific, which receives the SQL type and the
					// array type name along with the value.
					dbs.setObject(st, k, types[i], typesName[i], value);
				}

				if (registerOut == true || registerIn == true) {

					// The debug text shows the original argument, before any VARCHAR conversion.
					String debug = getDebugInfo(names[i], types[i], (registerIn ? arguments[j] : null), registerIn, registerOut);

					listDebug.add(debug);

					k++;
				}

				if (ins[i] == true) {
					j++;
				}
			}

			log.info(String.format("Parameters: (%s)", StrLib.listToStr(listDebug, ", ")));

			//
			// Executa a stored procedure de acordo com
			// os parâmetros anteriormente definidos.
			//

			try {

				st.execute();

			} catch (SQLException e) {

				// Failures are logged at warn level and rethrown unchanged.
				log.warn(e.getMessage());

				throw e;
			}

			//
			// Prepara os parâmetros de saída
			// que posteriormente serão retornados
			// para o cliente. (OUT e IN/OUT)
			//

			ArrayList<Object> values = new ArrayList<Object>();

			// Outputs are read in registration order, which is declared order, so they line up
			// with outNames.
			for (int i : listOut) {

				Object value = st.getObject(i);

				values.add(value);
			}

			Object[] outValues = values.toArray(new Object[0]);

			//
			// Retorna os parâmetros de saída
			// para o cliente. (OUT e IN/OUT)
			//

			boolean throwException = false;

			// Names and values are zipped only for the log; the caller gets the plain array.
			log.info(String.format("Outs: %s", (JsonLib.toJson(ArrayLib.zip(outNames, outValues), false))));

			return outValues;
		}
	}

	/**********************************************************************************************
	 * 
	 * MÉTODOS ESTÁTICOS PUBLICOS
	 * 
	 ***********************************************************************************************/

	public static StoredProcedureExecuter create(String application, String procedureName) throws SQLException {

		// Copies each argument's name, type, array type name and direction into arrays kept in the
		// same declared order.
		ArgumentMetaData[] parameters = getParameters(application, procedureName);

		int count = parameters.length;

		String[] names = new String[count];
		Integer[] types = new Integer[count];
		OracleSpecific.VArray_Types[] typesName = new OracleSpecific.VArray_Types[count];
		Boolean[] ins = new Boolean[count];
		Boolean[] outs = new Boolean[count];

		// Nomes dos parâmetros de saída, em minúsculas
		ArrayList<String> listOutNames = new ArrayList<>();

		for (int i = 0; i < parameters.length; i++) {

			ArgumentMetaData parameter = parameters[i];

			names[i] = parameter.getArgumentName();
			types[i] = parameter.getSqlType();
			typesName[i] = parameter.getTypeName();
			ins[i] = parameter.isIn();
			outs[i] = parameter.isOut();
			if (parameter.isOut()) {
				listOutNames.add(names[i].toLowerCase());
			}
		}

		StoredProcedureExecuter spe = new StoredProcedureExecuter();
		spe.procedureName = procedureName;
		spe.parameters = parameters;
		spe.names = names;
		spe.types = types;
		spe.typesName = typesName;
		spe.ins = ins;
		spe.outs = outs;
		spe.outNames = listOutNames.toArray(new String[0]);

		return spe;
	}
	
	/**
	 * True only for a non-null name carrying neither the java: nor the db: prefix.
	 */
	public static boolean isRotina(String rotina) {
		if(rotina==null)
			return false;
		boolean storedProcedure = isStoredProcedure(rotina);
		boolean java = isJava(rotina);
		return !storedProcedure && !java;
	}
	
	public static boolean isJava(String rotina) {
		if(rotina==null)
			return false;
		return rotina.startsWith(JAVA_PREFIX);
	}
	
	public static boolean isStoredProcedure(String rotina) {
		if(rotina==null)
			return false;
		return rotina.startsWith(STORED_PROCEDURE_PREFIX);
	}

	/**
	 * Obtém os argumentos da rotina armazenada identificada por {@code objectName}, no formato
	 * {@code [package].[stored]} ou apenas {@code stored}. Quando a descrição não está em cache na
	 * aplicação, consulta o banco e a registra.
	 * 
	 * @param application Alias da aplicação.
	 * @param objectName O nome da combinação {@code [package].[stored]}
	 * @throws SQLException
	 */
	public static ArgumentMetaData[] getParameters(String application, String objectName) throws SQLException {
		
		String packageName = null;
		String procedureName = null;
		// Only the first dot splits the name, e.g. pkg.proc gives package pkg and procedure proc;
		// a name without a dot is looked up whole.
		int period = objectName.indexOf('.');
		
		if (period >= 0) {
			packageName = objectName.substring(0, period);
			procedureName = objectName.substring(period + 1);
		}

		ApplicationDescription applicationDescription = ApplicationDescription.getApplication(application);
		IDatabaseProcedureDescription procedureDescription;
		
		if (packageName != null) {
			procedureDescription = applicationDescription.getDatabaseProcedureDescription(packageName, procedureName);
		} else {
			procedureDescription = applicationDescription.getDatabaseProcedureDescription(objectName);
		}
		
		List<ArgumentMetaData> parameters;

		// A cached description is used directly; otherwise the database is queried and the result
		// is stored on the application description.
		if (procedureDescription != null) {
			parameters = procedureDescription.getParameters();
		} else {

			// Uses the request's connection when one is open. Otherwise it opens an anonymous
			// connection from the application's JNDI name, which the finally block closes; a
			// request connection is left open.
			boolean openAnonynmousConnection = (Globals.requestConnectionIsOpen(application) == false);

			Connection cn;

			if (openAnonynmousConnection == true)
				cn = ConnectionBase.openAnonymousConnection(applicationDescription.getJndiName());
			else
				cn = Globals.getRequestConnection(application);

			try {

				if (packageName != null) {
					parameters = ArgumentMetaData.query(cn, packageName, procedureName);
					applicationDescription.addDatabaseProcedureDescription(packageName, procedureName, parameters);
				} else {
					parameters = ArgumentMetaData.query(cn, objectName);
					applicationDescription.addDatabaseProcedureDescription(objectName, parameters);
				}
			} finally {

				if (openAnonynmousConnection == true)
					cn.close();
			}
		}
		
		return parameters.toArray(new ArgumentMetaData[0]);
	}

	/**********************************************************************************************
	 * 
	 * MÉTODOS PRIVADOS
	 * 
	 ***********************************************************************************************/

	private static String getDebugInfo(String name, int type, Object argument, boolean registerIn, boolean registerOut) {

		// Builds a log entry shaped as name (type, IN OUT) => argument as JSON (argument class).
		// The type falls back to UNKNOWN when DataLib cannot name it, and the arrow part appears
		// only for inputs.
		StringBuilder b = new StringBuilder();

		b.append(name);

		b.append(" (");

		String sqlType;

		try {
			sqlType = DataLib.fromSqlType(type);
		} catch (UnsupportedOperationException e) {
			sqlType = "UNKNOWN";
		}

		b.append(sqlType);

		b.append(", ");

		if (registerIn == true) {

			b.append("IN");

			if (registerOut == true) {
				b.append(" ");
			}
		}

		if (registerOut == true) {
			b.append("OUT");
		}

		b.append(")");

		if (registerIn == true) {

			b.append(" => ");

			b.append(JsonLib.toJson(argument));

			if (argument != null) {

				b.append(String.format(" (%s)", argument.getClass().getName()));
			}
		}

		return b.toString();
	}

	/**********************************************************************************************
	 * 
	 * ACESSADORES
	 * 
	 ***********************************************************************************************/
	public String[] getOutNames() {
		return outNames;
	}
	
	public ArgumentMetaData[] getParameters() {
		return parameters;
	}
}
