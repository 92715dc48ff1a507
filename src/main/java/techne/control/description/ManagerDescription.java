/*
 * Runs insert, update and delete requests for one table, choosing an Oracle or SQL Server path by
 * inspecting the request connection of the application. createRequestParameters packs the
 * configured fields, value providers, view fields and the query's update SQL into a
 * ManagerTableParameters. insert, update and delete take that object, log its values under the
 * FINEST marker and dispatch to a dialect method. Each dialect method returns a
 * ManagerDescriptionResponse with either error messages or the written row, re-read from the
 * database where possible. Oracle update and both delete paths first re-select the row and refuse
 * the write if it no longer matches the client's original values; failures roll back, and no
 * commit is issued in this class.
 */
package techne.control.description;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

import techne.DataLib;
import techne.Globals;
import techne.JsonLib;
import techne.MapLib;
import techne.ObjectWriter;
import techne.StrLib;
import techne.TechneException;
import techne.control.description.parameter.ManagerTableParameters;
import techne.control.description.response.DescriptionResponse;
import techne.control.description.response.IManagerDescriptionResponse;
import techne.control.description.response.ManagerDescriptionResponse;
import techne.control.impl.Manager;
import techne.data.ConnectionBase;
import techne.data.DatabaseException;
import techne.data.description.ITableDescription;
import techne.layout.ComponenteTree;
import techne.security.RequestInfo;

/**
 * Gerencia a inserção, alteração e exclusão de registros de uma tabela,
 * em Oracle ou SQL Server.
 */
public class ManagerDescription extends ManagerDescriptionBase<ManagerTableParameters> {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(ManagerDescription.class.getName());
	private static final Marker FINEST = MarkerFactory.getMarker("FINEST");	
	protected String applicationName;
	/**
	 * Wraps the configured fields with the output-format flag; it shapes response records whenever
	 * the row is not re-read through the query description.
	 */
	private FieldsWrapper fieldsWrapper;
	/**
	 * Handed unchanged to every ManagerTableParameters built by createRequestParameters.
	 */
	private Manager.Field[] valueProviderFields;
	/**
	 * Only the second constructor sets this, so with the first constructor it stays null.
	 */
	private Manager.Field[] viewFields;
	private ITableDescription tableDescription;
	private boolean invariantInputFormat;
	private IQueryDescription queryDescription;
	public String successMessage;
	/**
	 * Only the second constructor computes this; with the first constructor it stays 0, so
	 * createRequestParameters passes zero query value providers.
	 */
	private int parameterCount;
	
	/**
	 * Leaves viewFields null and parameterCount 0.
	 */
	public ManagerDescription(String applicationName, ITableDescription tableDescription, IQueryDescription queryDescription, Manager.Field[] fields, Manager.Field[] valueProviderFields, String successMessage, boolean invariantInputFormat, boolean invariantOutputFormat) {
		this.fieldsWrapper = new QueryDescription.ArrayFieldsWrapper(fields, invariantOutputFormat);
		this.applicationName = applicationName;
		this.tableDescription = tableDescription;
		this.queryDescription = queryDescription;
		this.valueProviderFields = valueProviderFields;
		this.successMessage = successMessage;
		this.invariantInputFormat = invariantInputFormat;
	}

	public ManagerDescription(String application, ITableDescription tableDesc, IQueryDescription queryDesc, Manager.Field[] fields, Manager.Field[] valueProviders, Manager.Field[] viewFields, String successMessage, boolean invariantInputFormat, boolean invariantOutputFormat, ComponenteTree componentes){
		this.fieldsWrapper = new QueryDescription.ArrayFieldsWrapper(fields, invariantOutputFormat);
		this.applicationName = application;
		this.tableDescription = tableDesc;
		this.queryDescription = queryDesc;
		this.valueProviderFields = valueProviders;
		this.successMessage = successMessage;
		this.invariantInputFormat = invariantInputFormat;
		this.viewFields = viewFields;
		// The count depends on the component tree, so it is computed once here. Without a query
		// description there are no query parameters to count.
		this.parameterCount = queryDescription != null ? queryDescription.getParameterCount(componentes) : 0;
	}

	/**
	 * Without a query description, the parameters get an empty update SQL and zero query value
	 * providers.
	 */
	public ManagerTableParameters createRequestParameters(DescriptionInput input) {
		int queryValueProviderCount = 0;
		String sqlForUpdate = "";
		if(queryDescription != null) {
			sqlForUpdate = queryDescription.getSqlForUpdate();
			queryValueProviderCount = parameterCount;
		}
		return new ManagerTableParameters(input, valueProviderFields, queryValueProviderCount, this.fieldsWrapper, this.tableDescription, this.invariantInputFormat, viewFields, sqlForUpdate);
	}

	/**
	 * A SQLException escapes as an unchecked exception. A TechneException becomes an error
	 * response that uses its message, or a fixed text when the message is null.
	 */
	public final IManagerDescriptionResponse insert(ManagerTableParameters parameters) {
		Map<String, Object> log = new LinkedHashMap<String, Object>();
		log.put("session", RequestInfo.get().getSessionId());
		log.put("newValues", parameters.getPValues());
		LOGGER.debug(FINEST, ObjectWriter.toString(log));
		try {
			return _insert(parameters);
		} catch(SQLException e) {
			throw new RuntimeException(e);
		} catch(TechneException e) {
			String message = e.getMessage();
			return new ManagerDescriptionResponse(message != null ? message : "Ocorreu um erro no cadastramento do registro");
		}
	}

	/**
	 * Logs both the original and the new values, since an update needs both.
	 */
	public final IManagerDescriptionResponse update(ManagerTableParameters parameters) {
		// LOG
		Map<String, Object> log = new LinkedHashMap<String, Object>();
		log.put("session", RequestInfo.get().getSessionId());
		log.put("originals", parameters.getOValues());
		log.put("values", parameters.getPValues());
		LOGGER.debug(FINEST, ObjectWriter.toString(log));
		
		// Update...
		try {
			return _update(parameters);
		} catch(SQLException e) {
			throw new RuntimeException(e);
		} catch(TechneException e) {
			String message = e.getMessage();
			return new ManagerDescriptionResponse(message != null ? message : "Ocorreu um erro na alteração do registro");
		}
	}

	public final IManagerDescriptionResponse delete(ManagerTableParameters parameters) {
		// LOG
		Map<String, Object> log = new LinkedHashMap<String, Object>();
		log.put("session", RequestInfo.get().getSessionId());
		log.put("originalValues", parameters.getPValues());
		LOGGER.debug(FINEST, ObjectWriter.toString(log));
		
		// Delete...
		ManagerDescriptionResponse result = null;
		try {
		    // Unlike insert and update, there is no shared finally-rollback wrapper here. Each
		    // delete method rolls back on its own failure paths.
		    Connection cn = Globals.getRequestConnection(applicationName);
			if(ConnectionBase.isOracle(cn)) {
				result = deleteOracle(parameters);
			} else {
				result = deleteSqlServer(parameters);
			}
			return result;
		} catch(SQLException e) {
			throw new RuntimeException(e);
		} catch(TechneException e) {
			String message = e.getMessage();
			return new ManagerDescriptionResponse(message != null ? message : "Ocorreu um erro na exclusão do registro");
		}
	}

	/**
	 * The finally block rolls back when the result has errors, and also when result is still null
	 * because an exception left the dialect method. So a SQLException is preceded by a rollback
	 * before it propagates.
	 */
	private ManagerDescriptionResponse _insert(ManagerTableParameters parameters) throws SQLException {
		ManagerDescriptionResponse result = null;
        Connection cn = Globals.getRequestConnection(applicationName);
		try {
	        if(ConnectionBase.isOracle(cn)) {
	        	result = insertOracle(parameters);
	        } else {
	        	result = insertSqlServer(parameters);
	        }
		} finally {
			if(result == null || result.hasErrors()) {
				cn.rollback();
			}
		}
		return result;
	}

	/**
	 * Validation errors from the insert info are returned before the database is touched.
	 */
	private ManagerDescriptionResponse insertOracle(ManagerTableParameters parameters) throws SQLException {
		ManagerTableParameters.OracleInsertInfo insertInfo = parameters.getOracleInsertInfo();
		if(insertInfo.hasErrors()) {
			return new ManagerDescriptionResponse(insertInfo.getErrors());
		} else {
	        Connection cn = Globals.getRequestConnection(applicationName);
			boolean inserted;
			try {
				// The statement has an out parameter; the code below reads the new row id from the
				// last slot of sqlParameters after this call.
				inserted = ConnectionBase.exec(cn, insertInfo.sql, insertInfo.sqlParameters, insertInfo.outParam, insertInfo.paramTypes);
			} catch(SQLException exc){
				// The message falls back in order: warnProc's text if non-empty, then the
				// exception message, then the exception class name. For example, an empty warnProc
				// result and a null message yield "java.sql.SQLException".
				String msg = techne.data.DatabaseException.warnProc(cn, exc);
				msg = msg == null || msg.length() == 0 ?
					(exc.getMessage() != null ? exc.getMessage() : exc.getClass().getName())
					: msg;
				return new ManagerDescriptionResponse(msg);
			}
			if(inserted){
				if(queryDescription != null) {
					// The last element of sqlParameters holds the row id after exec, which is why
					// it is read from length - 1.
					String rowId = (String)insertInfo.sqlParameters[insertInfo.sqlParameters.length - 1];
					String[] qParams = StrLib.convertToStringArray(parameters.getQValues());
					Object[] record = requeryWithRowId(queryDescription, rowId, qParams);
					// The re-read record has the query's columns, so the query's own fields
					// wrapper is used instead of this class's.
					return new ManagerDescriptionResponse(record, ((QueryDescriptionBase)queryDescription).getFieldsWrapper());
				} else {
					// Without a query description, the response echoes the typed values that were
					// sent to the insert.
					return new ManagerDescriptionResponse(insertInfo.getTypedValues(), fieldsWrapper);
				}
			} else {
				return new ManagerDescriptionResponse("Ocorreu um erro no cadastramento");
			}
		}
	}

	/**
	 * Re-runs the query description filtered to one row. It builds the request map from qParams,
	 * adds "_rowid" with an empty value array and "rowid" with the row id, and takes the first
	 * element of the "records" array of the JSON response. It returns null when rowId is null,
	 * when there are no records, or when the first record is not a JSONArray.
	 */
	private static Object[] requeryWithRowId(IQueryDescription queryDescription, String rowId, String[] qParams) {
		Object[] record = null;
		if(rowId != null) {
			Map<String, String[]> parameters = MapLib.toMap(qParams);
			parameters.put("_rowid", new String[0]);
			// O rowid do registro é passado como parâmetro "rowid" da consulta
			String[] _rowId = {rowId};
			parameters.put("rowid", _rowId);
			DescriptionInput input = new DescriptionInput(parameters);
			// The query description must be a ControlJsonDescription; any other implementation
			// fails here with a ClassCastException.
			DescriptionResponse response = ((ControlJsonDescription) queryDescription).handleRequest(input);
			JSONObject data = response.toJson();
			JSONArray jsonResponse = null;
			try {
				jsonResponse = data.getJSONArray("records");
				Object jsonRec = jsonResponse.length() > 0 ? jsonResponse.get(0) : null;
				if(jsonRec != null && jsonRec instanceof JSONArray) {
					record = new Object[((JSONArray)jsonRec).length()];
					record = JsonLib.toArray((JSONArray)jsonRec);	
				} else {
					record = null;
				}
			} catch (JSONException e) {
				// A response without a "records" array surfaces as an unchecked exception.
				throw new RuntimeException(e);
			}
		}
		return record;
	}

	/**
	 * SQL Server has no out parameter here, so after the insert a separate select built by the
	 * insert info re-reads the row.
	 */
	private ManagerDescriptionResponse insertSqlServer(ManagerTableParameters parameters) throws SQLException {
		ManagerTableParameters.SqlServerInsertInfo insertInfo = parameters.getSqlServerInsertInfo(); 
		if(insertInfo.hasErrors()) {
			return new ManagerDescriptionResponse(insertInfo.getErrors());
		} else {
	        Connection cn = Globals.getRequestConnection(applicationName);
			boolean inserted;
			try {
				inserted = ConnectionBase.exec(cn, insertInfo.sqlInsert, insertInfo.sqlInsertParameters);
			} catch(SQLException exc){
				String msg = techne.data.DatabaseException.warnProc(cn, exc);
				msg = msg == null || msg.length() == 0 ?
					(exc.getMessage() != null ? exc.getMessage() : exc.getClass().getName())
					: msg;
				return new ManagerDescriptionResponse(msg);
			}
			if(inserted){
				// Requery inserted rowid
				List<Object[]> records;
				try {
					// A failing requery is not reported as an error. records becomes null, and the
					// response carries a null record.
					records = ConnectionBase.query(cn, insertInfo.sqlSelect, insertInfo.sqlSelectColumnNames, insertInfo.sqlSelectParameters, insertInfo.sqlSelectFirstRow, insertInfo.sqlSelectCount);
				} catch(SQLException exc){
					records = null;
				}
				Object[] record = records != null ? records.get(0) : null;
				return new ManagerDescriptionResponse(record, fieldsWrapper);
			} else {
				return new ManagerDescriptionResponse("Ocorreu um erro no cadastramento do registro");
			}
		}
	}

	/**
	 * Same rollback-on-null-or-errors pattern as _insert.
	 */
	private ManagerDescriptionResponse _update(ManagerTableParameters descriptionParameters) throws SQLException {
		ManagerDescriptionResponse result = null;
        Connection cn = Globals.getRequestConnection(applicationName);
		try {
	        if(ConnectionBase.isOracle(cn)) {
	        	result = updateOracle(descriptionParameters);
	        } else {
	        	result = updateSqlServer(descriptionParameters);
	        }
		} finally {
			if(result == null || result.hasErrors()) {
				cn.rollback();
			}
		}
		return result;
	}

	/**
	 * There are two gates before any SQL runs. A problem in the original values yields a fixed
	 * "redo the query" message, and field validation errors come next.
	 */
	private ManagerDescriptionResponse updateOracle(ManagerTableParameters parameters) throws SQLException {
		ManagerTableParameters.OracleUpdateInfo updateInfo = parameters.getOracleUpdateInfo();
		if(updateInfo.hasErrorsOriginal()) {
			return new ManagerDescriptionResponse("Erro no registro original. Refaça a consulta.");
		} else {
			if(updateInfo.hasErrors()) {
				return new ManagerDescriptionResponse(updateInfo.getErrors());
			} else {
		    	Connection cn = Globals.getRequestConnection(applicationName);
		    	boolean updated;
				try {
					// Autocommit is turned off so that the rollback calls below can undo work on
					// this connection.
					cn.setAutoCommit(false);
					// Original Verify
					Object originalVerify = ConnectionBase.queryFirstRow(cn, updateInfo.getVerifySelect(), updateInfo.originalsSqlParameters, updateInfo.originalsParamTypes);
	            	// A missing row and a changed row are treated the same way. The code rolls
	            	// back, prints the current and the original values to standard output, and
	            	// returns a concurrency message.
	            	if(originalVerify == null || !compareResults(originalVerify, updateInfo.getOriginalValues())) {
	    				cn.rollback();
            			String msg = "Erro de concorr\u00eancia na altera\u00e7\u00e3o. \natual:\n";
                	 	Object[] originals = (Object[]) originalVerify;
                	 	if(originals != null)
	                	 	for(Object o : originals)
	                	 		msg += (o == null ? "null" : o.toString()) + "\n";
                    	msg += "\n\noriginal:\n";
                    	originals = (Object[]) updateInfo.getOriginalValues();
                    	if(originals != null)
	                    	for(Object o : originals)
	                    		msg += (o == null ? "null" : o.toString()) + "\n";
	        			System.out.println(msg);	            			
	                    return new ManagerDescriptionResponse("Este registro foi alterado em outra sessão. Refaça a consulta.");
	            	}
	            	// execution
					updated = ConnectionBase.exec(cn, updateInfo.getSql(), updateInfo.sqlParameters, updateInfo.outParam, updateInfo.paramTypes);
				} catch(SQLException exc){
					// Rolls back before building the message, so the failed statement's effects
					// are undone whatever warnProc returns.
					cn.rollback();
					String msg = techne.data.DatabaseException.warnProc(cn, exc);
					msg = msg == null || msg.length() == 0 ?
						(exc.getMessage() != null ? exc.getMessage() : exc.getClass().getName())
						: msg;
					return new ManagerDescriptionResponse(msg);
				}
				if(updated){
					if(queryDescription == null) {
						// Without a query description, success carries no record, only the success
						// message.
						return new ManagerDescriptionResponse(null, fieldsWrapper, successMessage);
					}
					// Requery updated rowid
					String rowId = (String)updateInfo.sqlParameters[updateInfo.sqlParameters.length - 1];
					String[] qParams = StrLib.convertToStringArray(parameters.getQValues());

					Object[] record = requeryWithRowId(queryDescription, rowId, qParams);
					return new ManagerDescriptionResponse(record, ((QueryDescriptionBase)queryDescription).getFieldsWrapper(), successMessage);
				} else {
					// exec reported nothing updated, so the transaction is rolled back and a
					// generic error is returned.
					cn.rollback();
					return new ManagerDescriptionResponse("Ocorreu um erro no cadastramento");
				}
			}
		}
	}

	/**
	 * Compares a verify-select row with the client's original values, position by position. CLOB
	 * cells are replaced in the row array by their extracted content before comparing. A null
	 * matches only null, and other values use equals. For example, row ["A", null] against
	 * originals ["A", null] gives true, and row ["A", "B"] against ["A", null] gives false.
	 * originals must be at least as long as the row; extra originals are ignored.
	 */
	private boolean compareResults(Object originalVerify, Object[] originals) throws SQLException {
		Object[] values = (Object[]) originalVerify;
		for (int i = 0; i < values.length; i++) {
			if(values[i] instanceof Clob) {
				values[i] = DataLib.extractClob((Clob)values[i]);
			}
			if(originals[i] != null && !originals[i].equals(values[i]) || originals[i] == null && values[i] != null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Unlike updateOracle, this path runs no verify select before updating. It relies on the
	 * update SQL and its boolean result.
	 */
	private ManagerDescriptionResponse updateSqlServer(ManagerTableParameters parameters) throws SQLException {
		ManagerTableParameters.SqlServerUpdateInfo updateInfo = parameters.getSqlServerUpdateInfo();
		if(updateInfo.hasErrorsOriginal()) {
			return new ManagerDescriptionResponse("Erro no registro original. Refaça a consulta.");
		} else {
			if(updateInfo.hasErrors()) {
				return new ManagerDescriptionResponse(updateInfo.getErrors());
			} else {
				// execution
		        Connection cn = Globals.getRequestConnection(applicationName);
		        boolean updated;
				try {
					// The update and the re-read of the row are two separate statements built by
					// the update info.
					updated = ConnectionBase.exec(cn, updateInfo.sqlUpdate, updateInfo.sqlUpdateParameters);
				} catch(SQLException exc){
					String msg = techne.data.DatabaseException.warnProc(cn, exc);
					msg = msg == null || msg.length() == 0 ?
						(exc.getMessage() != null ? exc.getMessage() : exc.getClass().getName())
						: msg;
					// The message is built from the connection before the rollback.
					cn.rollback();
					return new ManagerDescriptionResponse(msg);
				}
				if(updated){
					// Requery updated rowid
					List<Object[]> records;
					try {
						// A failing re-read is not an error: the response then carries a null
						// record.
						records = ConnectionBase.query(cn, updateInfo.sqlSelect, updateInfo.sqlSelectColumnNames, updateInfo.sqlSelectParameters, updateInfo.sqlSelectFirstRow, updateInfo.sqlSelectCount);
					} catch(SQLException exc){
						records = null;
					}
					Object[] record = records != null ? records.get(0) : null;
					return new ManagerDescriptionResponse(record, fieldsWrapper);
				} else {
					// exec reported no change, so the transaction is rolled back and a generic
					// error is returned.
					cn.rollback();
					return new ManagerDescriptionResponse("Ocorreu um erro na alteração do registro");
				}
			}
		}
	}

	/**
	 * The verify select uses the same parameters as the delete and compares the row against
	 * originalsSqlParameters.
	 */
	private ManagerDescriptionResponse deleteSqlServer(ManagerTableParameters descriptionParameters) throws SQLException {
        ManagerTableParameters.DeleteInfo deleteInfo = descriptionParameters.getDeleteInfo();
		if(deleteInfo.hasErrors()) {
			return new ManagerDescriptionResponse("Erro no registro original. Refaça a consulta.");
		} else {
	        Connection cn = Globals.getRequestConnection(applicationName);
	        boolean deleted;
			try {
				// Original Verify
				Object originalVerify = ConnectionBase.queryFirstRow(cn, deleteInfo.getVerifySelect(), deleteInfo.sqlParameters);

            	if(originalVerify == null || !ManagerDescription.this.compareResults(originalVerify, deleteInfo.originalsSqlParameters)) {
    				cn.rollback();
            		// With Globals.SHOW_EXCEPTIONS set, a mismatch throws with both rows in the
            		// message instead of returning a response. The rollback has already happened
            		// by then.
            		if(Globals.SHOW_EXCEPTIONS) {
            			String msg = "Erro de concorr\u00eancia na altera\u00e7\u00e3o. \natual:\n";
            			msg += (originalVerify == null ? "null" : Arrays.toString((Object[]) originalVerify)) + "\noriginal:\n";
            			msg += Arrays.toString(deleteInfo.originalsSqlParameters);
            			throw new RuntimeException(msg);            			
            		}
                    return new ManagerDescriptionResponse("Este registro foi alterado em outra sessão. Refaça a consulta.");
                }
                // execution
            	deleted = ConnectionBase.exec(cn, deleteInfo.sql, deleteInfo.sqlParameters);
			} catch(SQLException e) {
				String msg = techne.data.DatabaseException.warnProc(cn, e);
				msg = msg == null || msg.length() == 0 ?
					(e.getMessage() != null ? e.getMessage() : e.getClass().getName())
					: msg;
				cn.rollback();
				return new ManagerDescriptionResponse(msg);
			}
			if(deleted){
				// A response with no message and no record signals a successful delete.
				return new ManagerDescriptionResponse();
			} else {
				// exec returned false, so the row was not found. The code rolls back and reports
				// it.
				cn.rollback();
				return new ManagerDescriptionResponse("O registro a ser removido não foi encontrado");
			}
		}
	}

	/**
	 * Same verify-then-delete sequence as deleteSqlServer, but a mismatch is always printed to
	 * standard output and returned as a response, never thrown.
	 */
	private ManagerDescriptionResponse deleteOracle(ManagerTableParameters descriptionParameters) throws SQLException {
		ManagerTableParameters.DeleteInfo deleteInfo = descriptionParameters.getDeleteInfo();
		if(deleteInfo.hasErrors()) {
			return new ManagerDescriptionResponse("Erro no registro original. Refaça a consulta.");
		} else {
	        Connection cn = Globals.getRequestConnection(applicationName);
	        boolean deleted;
			try {
				// Original Verify
				Object originalVerify = ConnectionBase.queryFirstRow(cn, deleteInfo.getVerifySelect(), deleteInfo.sqlParameters);

            	if(originalVerify == null || !compareResults(originalVerify, deleteInfo.originalsSqlParameters)) {
    				cn.rollback();
        			String msg = "Erro de concorr\u00eancia na exclusão. \natual:\n";
            	 	Object[] originals = (Object[]) originalVerify;
            	 	if(originals != null)
                	 	for(Object ob : originals)
                	 		msg += (ob == null ? "null" : ob.toString()) + "\n";
                	msg += "\n\noriginal:\n";
                	originals = (Object[]) deleteInfo.originalsSqlParameters;
                	if(originals != null)
                    	for(Object ob : originals)
                    		msg += (ob == null ? "null" : ob.toString()) + "\n";
        			System.out.println(msg);	            			
                    return new ManagerDescriptionResponse("Este registro foi excluído em outra sessão. Refaça a consulta.");
            	}
            	// execution
            	deleted = ConnectionBase.exec(cn, deleteInfo.sql, deleteInfo.sqlParameters);
			} catch(SQLException e) {
				String msg = techne.data.DatabaseException.warnProc(cn, e);
				msg = msg == null || msg.length() == 0 ?
					(e.getMessage() != null ? e.getMessage() : e.getClass().getName())
					: msg;
				// The message is read from the connection before the rollback, as in the other
				// catch blocks.
				cn.rollback();
				return new ManagerDescriptionResponse(msg);
			}
			if(deleted){
				return new ManagerDescriptionResponse();
			} else {
				cn.rollback();
				return new ManagerDescriptionResponse("O registro a ser removido não foi encontrado"); 
			}
		}
	}
}
