/*
 * Handles insert, update and delete for a routine by running one stored procedure, with all three
 * operations delegated to _handleRequest. That method checks the principal's authorization for the
 * routine, verifies for update and delete that the row has not changed since it was read, and
 * executes the procedure on the request connection. It then requires exactly one result row and
 * builds the message from it. The procedure's out parameter named by paramId gives the id of the
 * affected row, which is re-read through the query description and returned as the new record. The
 * query description therefore drives the parameter count, the concurrency check and the re-query.
 */
package techne.control.description;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import techne.ArrayLib;
import techne.Globals;
import techne.JsonLib;
import techne.MapLib;
import techne.StrLib;
import techne.control.description.parameter.ManagerRotinaParameters;
import techne.control.description.response.DescriptionResponse;
import techne.control.description.response.IManagerDescriptionResponse;
import techne.control.description.response.ManagerRotinaDescriptionResponse;
import techne.control.impl.Manager;
import techne.data.StoredProcedureExecuter;
import techne.data.description.ApplicationDescription;
import techne.layout.ComponenteTree;
import techne.library.Predicate;
import techne.library.TechneCollections;
import techne.security.ContextSecurityConnection;
import techne.security.ISecurityConnection;
import techne.security.TechnePrincipal;

public class ManagerRotinaDescription extends ManagerDescriptionBase<ManagerRotinaParameters>
{
	private static final Logger LOGGER = LoggerFactory.getLogger(ManagerRotinaDescription.class.getName());
	private String application;
	private Manager.Field[] fields;
	private StoredProcedureExecuter procedure;
	private String rotina;
	private String rotinaGrupo;
	private String securityName;
	private String paramOperacao;
	private String paramId;
	private String paramParamList;
	private String paramMensagem;
	private String successMessage;
	private IQueryDescription queryDescription;
	/**
	 * Computed once at construction from the query description and the component tree, and zero
	 * when there is no query description.
	 */
	private int parameterCount;

	public ManagerRotinaDescription(String application, String rotina, String rotinaGrupo, Manager.Field[] fields, String paramOperacao, String paramId,
			String paramParamList, String paramMensagem, String successMessage, IQueryDescription queryDescription, StoredProcedureExecuter procedure,
			ComponenteTree componentes)
	{
		this.application = application;
		this.rotina = rotina;
		this.rotinaGrupo = rotinaGrupo;
		this.fields = fields;
		this.paramOperacao = paramOperacao;
		this.paramId = paramId;
		this.paramParamList = paramParamList;
		this.paramMensagem = paramMensagem;
		this.successMessage = successMessage;
		this.queryDescription = queryDescription;
		this.procedure = procedure;
		parameterCount = this.queryDescription != null ? this.queryDescription.getParameterCount(componentes) : 0;

		// The security name is read once here, so the application must already be registered when
		// this object is built.
		ApplicationDescription applicationDescription = ApplicationDescription.getApplication(this.application);
		securityName = applicationDescription.getSecurityName();
	}

	@Override
	public ManagerRotinaParameters createRequestParameters(DescriptionInput input)
	{
		return new ManagerRotinaParameters(input, fields, queryDescription != null ? parameterCount : 0, procedure, paramOperacao, paramParamList);
	}

	@Override
	public IManagerDescriptionResponse insert(ManagerRotinaParameters parameters)
	{
		return _handleRequest(parameters);
	}

	@Override
	public IManagerDescriptionResponse update(ManagerRotinaParameters parameters)
	{
		return _handleRequest(parameters);
	}

	@Override
	public IManagerDescriptionResponse delete(ManagerRotinaParameters parameters)
	{
		return _handleRequest(parameters);
	}

	private ManagerRotinaDescriptionResponse _handleRequest(ManagerRotinaParameters dparameters)
	{
		TechnePrincipal principal = Globals.getRequestPrincipal();

		try
		{

			ISecurityConnection cnSec = ContextSecurityConnection.get();

			// The request is refused when there is no principal, or when it is neither privileged
			// nor authorized for this securityName, rotinaGrupo and rotina. A rotina starting with
			// "java:" or "db:" bypasses the check entirely, so, for example, "db:x" runs even with
			// a null principal.
			if (((principal == null) || (!(principal.isPrivilegiado()) && !cnSec.isAuthorizedMethod(principal.getName(), securityName, rotinaGrupo, rotina)))
					&& (!rotina.startsWith("java:") && !rotina.startsWith("db:")))

				throw new IllegalStateException("Execução não autorizada");

		}
		catch (SQLException e)
		{

			throw new RuntimeException(e);

		}

		// A query description is required because both the concurrency check and the re-query of
		// the result row go through it.
		if (queryDescription == null) throw new RuntimeException();

		List<Object[]> listParameters = dparameters.getParameters();

		String mensagem = null;

		Object[] result;

		try
		{

			Connection cn = Globals.getRequestConnection(application);

			// Verification runs before the procedure so a stale or deleted row aborts the request
			// before any write; its SQLExceptions reach the catch below and become the response
			// message.
			verifyOriginal(cn, dparameters);

			List<Object[]> listResult = (procedure.execute(cn, listParameters));

			// The procedure must yield exactly one result row; zero or several rows throw.
			if (listResult.size() != 1) throw new RuntimeException();

			result = listResult.get(0);

			mensagem = FormPanelDescription.getMensagem(result, paramMensagem, successMessage, procedure.getParameters());

		}
		catch (SQLException e)
		{

			// A database error is returned as a message-only response with no record.
			return new ManagerRotinaDescriptionResponse(e.getMessage());

		}

		if (paramId == null || paramId.trim().isEmpty()) throw new RuntimeException();

		// The result row is indexed by the position of paramId among the procedure's out names.
		// With out names [id, msg] and paramId "id", the id is result[0], and that value must be a
		// String or the cast fails.
		int posRowId = ArrayLib.indexOf(procedure.getOutNames(), paramId);

		if (posRowId < 0) throw new RuntimeException(String.format("A propriedade 'paramId' informa um parâmetro não existente: %s", paramId));

		String rowId = (String) result[posRowId];

		Object[] newRecord;

		// A null id from the procedure yields a response with the message and no record.
		if (rowId != null)
		{

			newRecord = queryById(rowId, StrLib.convertToStringArray(dparameters.getQValues()));

		}
		else
		{

			newRecord = null;

		}

		return new ManagerRotinaDescriptionResponse(newRecord, mensagem);
	}

	/**
	 * Re-runs the query description as a JSON control with the request's query values plus the row
	 * id, then takes the first record of its JSON output. This requires queryDescription to be a
	 * ControlJsonDescription.
	 */
	private Object[] queryById(String rowId, String[] queryRequestParameters)
	{
		if (rowId == null) return null;

		Map<String, String[]> parameters = MapLib.toMap(queryRequestParameters);

		// put replaces any "_rowid" or "rowid" entries that came with the request values.
		parameters.put("_rowid", new String[0]);

		String[] _rowId = { rowId };

		parameters.put("rowid", _rowId);

		DescriptionInput input = new DescriptionInput(parameters);

		DescriptionResponse response = ((ControlJsonDescription) queryDescription).handleRequest(input);

		JSONObject data = response.toJson();

		return extractFirstRecord(data);
	}

	// Controle de concorrência.
	private void verifyOriginal(Connection cn, ManagerRotinaParameters dparameters) throws SQLException
	{
		// Only these two query types take part in the check, and only for operations "U" and "D";
		// any other combination returns without verifying.
		if (queryDescription instanceof GridPanelSelectDescription || queryDescription instanceof QueryDescription)
		{
			ArrayList<Manager.Field> vFields = new ArrayList<>();
			ArrayList<Integer> sqlTypesArray = new ArrayList<>();

			if ("U".equals(dparameters.getOp()) || "D".equals(dparameters.getOp()))
			{
				// sqlTypesArray and vFields are filled by this call, and the typed originals must
				// line up one to one with the SQL types.
				Object[] original = dparameters.getTypedVerifiableParameters(dparameters.getOp(), sqlTypesArray, vFields);
				if (original == null || sqlTypesArray.isEmpty() || original.length != sqlTypesArray.size())
					throw new RuntimeException("Há um problema de compatibilidade entre os dados enviados e os dados esperados.");

				Manager.Field[] verifiableFields = vFields.toArray(new Manager.Field[0]);

				int posRowId = getRowIdIndex(verifiableFields);
				// If the id is not among the verifiable fields, that is accepted only when paramId
				// names a procedure out parameter.
				if (posRowId < 0)
				{
					if (!isRowIdOut())
						throw new RuntimeException(String.format("A propriedade 'paramId' informa um parâmetro não existente: %s", paramId));
					else
						// Como o parâmetro 'rowId' não está na grid, o seu valor não será utilizado na verificação de concorrência.
						return;
				}

				String rowId = original[posRowId] == null ? null : original[posRowId].toString();

				if (rowId != null && !"".equals(rowId))
				{
					// The current row is read with the same fields, so its columns align with
					// original; null means the row no longer exists.
					Object[] currDB = queryDescription.query(cn, dparameters.getQValues(), rowId, verifiableFields);

					if (currDB == null)
						throw new SQLException("Este registro foi excluído em outra sessão. Refaça a consulta.");

					// Each current value is converted with its column's SQL type, so it compares
					// like for like with the typed original values.
					int[] sqlTypes = new int[sqlTypesArray.size()];
					for (int i = 0; i < sqlTypes.length; i++)
					{
						sqlTypes[i] = sqlTypesArray.get(i);
					}

					ArrayList<Object> array = new ArrayList<>();
					for (int i = 0; i < currDB.length; i++)
					{
						try
						{
							array.add(StrLib.typeInvariantValue(currDB[i], sqlTypes[i]));
						}
						catch (ParseException e)
						{
							throw new RuntimeException(String.format("Erro ao tipar o parâmetro da coluna '%d'; valor: '%s'", i, currDB[i]), e);
						}
					}

					Object[] current = array.toArray();

					// Arrays.equals compares element by element with equals. For example, original
					// [1, "a"] against current [1, "b"] fails and aborts the request.
					if (!Arrays.equals(original, current))
					{
						String msg = "Este registro foi alterado em outra sessão. Refaça a consulta.";
						msg += "original:\n";
						if (original != null)
							for (int i = 0; i < original.length; i++)
							{
								Object o = original[i];

								msg += verifiableFields[i] + ": " + (o == null ? "null" : o.toString()) + "\n";
							}

						msg += "\n\ncurrent (diferenças marcadas com *):\n";
						if (current != null)
							for (int i = 0; i < original.length; i++)
							{
								Object o = current[i];

								// A field gets the " *" marker only when its original is non-null
								// and differs, so a null original is never marked.
								String diff = original[i] != null ? original[i].equals(current[i]) ? "" : " *" : "";

								msg += verifiableFields[i] + ": " + (o == null ? "null" : o.toString()) + "\n" + diff + "\n";
							}

						System.out.println(msg);

						// The detailed field listing goes only to standard output; the caller sees
						// just the short message.
						throw new SQLException("Este registro foi alterado em outra sessão. Refaça a consulta.");
					}
				}
				else
					LOGGER.info(String.format("Parâmetro chave '%s' não tem valor associado, logo não há verificação de concorrência.", paramId));
			}
			else
				return;
		}
	}

	/**
	 * Unlike getRowIdIndex, this match ignores case, and a null or empty paramId never matches.
	 */
	private boolean isRowIdOut()
	{
		// Confere se o id se refere ao retorno da stored procedure.
		boolean rowIdOut = false;
		for (String outParam : procedure.getOutNames())
			if (paramId != null && !"".equals(paramId) && paramId.equalsIgnoreCase(outParam))
			{
				LOGGER.info(String.format("Parâmetro chave '%s' é utilizado somente como output, logo não há verificação de concorrência.", paramId));
				rowIdOut = true;

				break;
			}
		return rowIdOut;
	}

	private int getRowIdIndex(Manager.Field[] verifiableFields)
	{
		// Matches paramId exactly against each field's target; the caller treats a negative index
		// as not found.
		return TechneCollections.indexOf(verifiableFields, new Predicate<Manager.Field>()
		{
			@Override
			public boolean apply(Manager.Field f)
			{
				return f.getFieldTarget().equals(paramId);
			}
		});
	}

	/**
	 * Takes the first row of the "records" array, returning null when the array is empty or its
	 * first entry is JSON null; a missing key raises JSONException, which is rethrown unchecked.
	 */
	private static Object[] extractFirstRecord(JSONObject data)
	{
		try
		{

			JSONArray jsonRecords = data.getJSONArray("records");

			if (jsonRecords == null) return null;

			if (jsonRecords.length() == 0) return null;

			if (jsonRecords.isNull(0)) return null;

			JSONArray jsonRecord = jsonRecords.getJSONArray(0);

			return JsonLib.toArray(jsonRecord);

		}
		catch (JSONException e)
		{

			throw new RuntimeException(e);

		}

	}
}
