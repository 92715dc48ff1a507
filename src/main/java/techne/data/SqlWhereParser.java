/*
 * Turns a component's where-clause text into a reusable parsed template and then, on each query,
 * into SQL text with positional values and types. create merges the base and additional clauses
 * and parses them. The constructor swaps every reference in the tree for an empty parameter. It
 * sorts the references into client ones, filled from caller strings, and server ones, which supply
 * their own values. createSelect clones the template, fills or removes the parameters and packs
 * the result into SelectComponents, whose getSqlSelect assembles the final statement.
 */
package techne.data;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import techne.ArrayLib;
import techne.DataLib;
import techne.StrLib;
import techne.control.base.Componente;
import techne.control.description.Descriptor;
import techne.library.sql.structure.Language;
import techne.library.sql.structure.Lib;
import techne.library.sql.structure.NullIdentifier;
import techne.library.sql.structure.ParameterIdentifier;
import techne.library.sql.structure.ReferenceIdentifier;
import techne.library.sql.structure.RootPointer;
import techne.wrapper.IClientReference;
import techne.wrapper.IReference;
import techne.wrapper.IServerReference;
import techne.wrapper.WrapLib;

public class SqlWhereParser {

	/**
	 * Sentinel compared with equals in createSelect; a client value equal to it removes that
	 * parameter's condition from the where clause.
	 */
	public static final String TODOS = "\1\2";

	private RootPointer rootWhere;
	/**
	 * Parallel to clientReferences: the data type of each client reference, used both to convert
	 * its text and to type its parameter.
	 */
	private int[] clientReferenceTypes;
	/**
	 * Position of each client reference's parameter among all parameters of the tree, in the order
	 * selectByType returns them.
	 */
	private int[] indexesClient;
	/**
	 * Same as indexesClient, for server references; entry i belongs to serverReferences[i].
	 */
	private int[] indexesServer;
	private IServerReference[] serverReferences;
	private IClientReference[] clientReferences;

	/*********************************************************************************************************
	 * MÉTODOS ESTÁTICOS PÚBLICOS
	 ********************************************************************************************************/
	public static SqlWhereParser create(Componente componente, Descriptor descriptor) {

		// sqlWhere básico
		String sqlWhere = componente.getPropriedade("sqlWhere");

		// sqlWhere adicional
		String additionalSqlWhere = componente.getPropriedade("additionalSqlWhere");

		return create(sqlWhere, additionalSqlWhere, componente, descriptor);
	}

	public static SqlWhereParser create(String sqlWhere, String additionalSqlWhere, Componente componente, Descriptor descriptor) {

		// A null base clause counts as empty, and a blank additional clause is ignored. When both
		// are present, each is parenthesised and joined by AND, e.g. a = 1 and b = 2 give (a = 1)
		// AND (b = 2).
		if (sqlWhere == null) {
			sqlWhere = "";
		}

		// sqlWhere adicional
		if (additionalSqlWhere != null && additionalSqlWhere.trim().length() > 0) {
			if (sqlWhere.length() > 0) {
				sqlWhere = "(" + sqlWhere + ") " + "AND" + " (" + additionalSqlWhere + ")";
			} else {
				// só tem o sqlWhere adicional
				sqlWhere = additionalSqlWhere;
			}
		}

		RootPointer rootWhere;

		try {
			// Any parse failure becomes an IllegalStateException quoting the combined clause; the
			// original exception is not kept as the cause.
			rootWhere = RootPointer.parse(sqlWhere, Language.CSharp);
		} catch (Exception e) {
			throw new IllegalStateException("Sintaxe não suportada na propriedade sqlWhere: " + sqlWhere + " .");
		}

		return new SqlWhereParser(componente, rootWhere, descriptor);
	}

	/*********************************************************************************************************
	 * MÉTODOS PUBLICOS
	 ********************************************************************************************************/
	public SelectComponents createSelect(String sqlSelect, String[] parameterValues, String additionalWhere,
			Object[] additionalParameters, int[] additionalParameterTypes, String additionalWhereConnector, String sqlOrder) {

		// Exactly one string is required per client reference, in the order the constructor found
		// them.
		if (parameterValues.length != clientReferences.length) {
			throw new IllegalArgumentException("Número inválido de parâmetros (" + parameterValues.length + "). "
					+ "Era(m) esperado(s) " + clientReferences.length + ".");
		}

		boolean hasAdditionalWhere = additionalWhere != null && additionalWhere.trim().length() > 0;

		// Additional parameter values without additional where text are rejected with an
		// IllegalArgumentException.
		if (!hasAdditionalWhere && additionalParameters != null && additionalParameters.length > 0) {
			throw new IllegalArgumentException();
		}

		// Works on a clone so the stored template keeps its empty parameters and can serve any
		// number of calls.
		RootPointer root = (RootPointer) rootWhere.clone();

		// Parâmetros definidos na cláusula Where do Componente
		ParameterIdentifier[] nodesParameter = root.selectByType(new ParameterIdentifier[0]);

		//
		// Atualiza os parâmetros com os valores informados como argumentos
		//

		for (int i = 0; i < indexesClient.length; i++) {

			ParameterIdentifier parameter = nodesParameter[indexesClient[i]];

			// A null value becomes an SQL NULL literal node in place of the parameter.
			if (parameterValues[i] == null) {

				parameter.replace(new NullIdentifier());

			} else if (parameterValues[i].equals(TODOS)) {

				// A condition with two references, such as a BETWEEN, is already gone after the first.
				if (Lib.GetRoot(parameter) == root.getRoot())
					parameter.remove();

			} else {

				Object value;
				try {
					// Converts the text according to the reference's type. A ParseException is
					// rethrown unchecked, and a null result is treated like a null argument.
					value = StrLib.typeInvariantValue(parameterValues[i], clientReferenceTypes[i]);
				} catch (ParseException e) {
					throw new RuntimeException(e);
				}

				if (value == null) {
					parameter.replace(new NullIdentifier());
				} else {
					parameter.setValue(value);
				}

				//
				// Define o tipo do parâmetro
				//

				parameter.setType(clientReferenceTypes[i]);
			}
		}

		for (int i = 0; i < indexesServer.length; i++) {

			ParameterIdentifier parameter = nodesParameter[indexesServer[i]];

			// Server references are read on each call, and their SQL type comes from the value's
			// Java class; a null value leaves the type unset.
			Object value = serverReferences[i].getValue();

			parameter.setValue(value);

			//
			// Define o tipo do parâmetro
			//

			if (value != null) {
				int type = DataLib.toSqlType(value.getClass());
				parameter.setType(type);
			}
		}

		String strWhere = root.toString();

		String sqlWhere;

		// With both parts, e.g. tree text a = ?, additional b = ? and connector OR, the result is
		// (a = ?) OR (b = ?). With only one part, that part is used bare; with neither, the clause
		// is empty.
		if (strWhere.length() > 0) {

			if (hasAdditionalWhere) {

				// tem where e argumentos e additionalWhere

				sqlWhere = "(" + strWhere + ")" + " " + additionalWhereConnector + " (" + additionalWhere + ")";

			} else {

				// tem where e não tem additionalWhere

				sqlWhere = strWhere;
			}

		} else {

			// não tem where

			if (hasAdditionalWhere) {

				// não tem where e tem additionalWhere

				sqlWhere = additionalWhere;

			} else {

				// não tem where nem additionalWhere

				sqlWhere = "";
			}

		}

		Object[] values;

		// Tree values come first and additional ones after, matching the order in which their
		// placeholders appear in the combined clause.
		if (hasAdditionalWhere) {
			values = ArrayLib.concat(root.getParametersValues(), additionalParameters);
		} else {
			values = root.getParametersValues();
		}

		int[] types;

		if (hasAdditionalWhere) {
			types = ArrayLib.concat(root.getParameterTypes(), additionalParameterTypes);
		} else {
			types = root.getParameterTypes();
		}

		// A null or blank order becomes empty, so getSqlSelect leaves out ORDER BY.
		return new SelectComponents(sqlSelect, sqlWhere, sqlOrder != null && sqlOrder.trim().length() > 0 ? sqlOrder : "", values,
				types);
	}

	public SelectComponents createSelect(String sqlSelect, String[] parameterValues, String sqlOrder) {
		
		// Shortcut with no additional where, parameters, types or connector.
		return createSelect(sqlSelect, parameterValues, null, null, null, null, sqlOrder);
	}
	
	/*********************************************************************************************************
	 * CONSTRUTOR PRIVADO
	 ********************************************************************************************************/
	private SqlWhereParser(Componente componente, RootPointer rootWhere, Descriptor descriptor) {

		// Each reference node in the parsed tree is replaced by an empty parameter. The reference
		// is wrapped against the component and descriptor to learn whether its value comes from
		// the client or the server.
		ArrayList<IClientReference> listClient = new ArrayList<IClientReference>();
		ArrayList<IServerReference> listServer = new ArrayList<IServerReference>();
		ArrayList<Integer> listIndexesClient = new ArrayList<Integer>();
		ArrayList<Integer> listIndexesServer = new ArrayList<Integer>();
		// Tipos de dados das referências do cliente
		ArrayList<Integer> listClientTypes = new ArrayList<Integer>();

		// ReferenceIdentifier são os parâmetros definidos na cláusula Where do Componente
		ReferenceIdentifier[] referenceElements = rootWhere.selectByType(new ReferenceIdentifier[0]);

		for (int i = 0; i < referenceElements.length; i++) {

			referenceElements[i].replace(new ParameterIdentifier(null));

			// Only the first reference the wrapper reports is used; a kind that is neither client
			// nor server aborts construction.
			IReference wrapper = WrapLib.wrap(referenceElements[i], componente, descriptor).getReferences().get(0);

			if (wrapper instanceof IServerReference) {

				listServer.add((IServerReference) wrapper);
				// i is the reference's position, which createSelect uses as the position of the
				// parameter that replaced it.
				listIndexesServer.add(i);

			} else if (wrapper instanceof IClientReference) {

				listClient.add((IClientReference) wrapper);
				listIndexesClient.add(i);
				listClientTypes.add(((IClientReference) wrapper).getDataType());

			} else {
				throw new UnsupportedOperationException();
			}
		}

		//
		// Converte estruturas dinâmicas em arrays
		//

		IClientReference[] clientReferences = listClient.toArray(new IClientReference[0]);
		IServerReference[] serverReferences = listServer.toArray(new IServerReference[0]);
		int[] indexesClient = ArrayLib.toIntArray(listIndexesClient);
		int[] indexesServer = ArrayLib.toIntArray(listIndexesServer);
		int[] clientReferenceTypes = ArrayLib.toIntArray(listClientTypes);

		this.rootWhere = rootWhere;
		this.clientReferences = clientReferences; // client
		this.clientReferenceTypes = clientReferenceTypes; // client
		this.indexesClient = indexesClient; // client
		this.indexesServer = indexesServer; // server
		this.serverReferences = serverReferences; // server

	}

	@Override
	public String toString() {

		// Renders debugMap as key=value pairs separated by commas.
		return StrLib.mapToStr(debugMap(), ", ", new StrLib.SimpleEntryConverter("="));
	}

	/**
	 * Only non-empty parts are added, in insertion order; client types are shown by name through
	 * DataLib.
	 */
	public Map<String, String> debugMap() {

		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

		String strRootWhere = rootWhere.toString();

		if (!StrLib.isEmpty(strRootWhere)) {
			map.put("rootWhere", strRootWhere);
		}

		if (clientReferences.length > 0) {
			map.put("clientReferences", Arrays.toString(clientReferences));
		}

		if (indexesClient.length > 0) {
			map.put("indexesClient", Arrays.toString(indexesClient));
		}

		if (clientReferenceTypes.length > 0) {

			String[] clientReferenceTypeNames = new String[clientReferenceTypes.length];

			for (int i = 0; i < clientReferenceTypes.length; i++) {
				clientReferenceTypeNames[i] = DataLib.javaTypeToString(clientReferenceTypes[i]);
			}

			map.put("clientReferenceTypes", Arrays.toString(clientReferenceTypeNames));
		}

		if (serverReferences.length > 0) {
			map.put("serverReferences", Arrays.toString(serverReferences));
		}

		if (indexesServer.length > 0) {
			map.put("indexesServer", Arrays.toString(indexesServer));
		}

		return map;
	}

	/*********************************************************************************************************
	 * ACESSADORES
	 ********************************************************************************************************/
	public IClientReference[] getClientReferences() {
		return clientReferences;
	}

	/*********************************************************************************************************
	 * CLASSES ESTÁTICAS
	 ********************************************************************************************************/
	public static class SelectComponents {

		private String sqlOrder;
		private String sqlSelect;
		private String sqlWhere;
		private Object[] parameterValues;
		private int[] parameterTypes;

		public SelectComponents(String sqlSelect, String sqlWhere, String sqlOrder, Object[] parameterValues, int[] parameterTypes) {

			this.sqlSelect = sqlSelect;
			this.sqlWhere = sqlWhere;
			this.sqlOrder = sqlOrder;
			this.parameterValues = parameterValues;
			this.parameterTypes = parameterTypes;
		}

		public String getSqlSelect() {
			return getSqlSelect(true);
		}

		/**
		 * WHERE and ORDER BY are added only when their text is non-empty. Both fields must be
		 * non-null, which createSelect ensures.
		 */
		public String getSqlSelect(boolean includeSqlOrder) {

			StringBuilder b = new StringBuilder(this.sqlSelect);

			if (this.sqlWhere.length() > 0) {
				b.append(" WHERE " + this.sqlWhere);
			}

			if (includeSqlOrder && this.sqlOrder.length() > 0) {
				b.append(" ORDER BY " + this.sqlOrder);
			}

			return b.toString();
		}

		public String getSqlWhere() {
			return sqlWhere;
		}

		public Object[] getParameterValues() {
			return parameterValues;
		}

		public int[] getParameterTypes() {
			return parameterTypes;
		}

		/*****************************************************************************************************
		 * MÉTODOS SOBRESCRITOS
		 ****************************************************************************************************/
		@Override
		public String toString() {
			return "SelectComponents [parameterValues=" + java.util.Arrays.toString(parameterValues) + ", sqlOrder=" + sqlOrder
					+ ", sqlSelect=" + sqlSelect + ", sqlWhere=" + sqlWhere + "]";
		}
	}
}
