/*
 * Runs the queries behind a query page against a relational database. A request either fetches one
 * record by id through `queryById` or is handed to `fill`. Any BLOB columns in the fetched record
 * are written out as temporary files. `query` reads a single row by `idField` and can add a row
 * lock clause built by `getSqlForUpdate`. `keepSelectionQuery` wraps a select in the
 * `HAD_GET_PAGINACAO` table function so that each row comes back with its page and line number.
 */
package techne.control.description;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import techne.DataLib;
import techne.Globals;
import techne.StrLib;
import techne.TechneException;
import techne.control.description.parameter.IQueryDescriptionParameters;
import techne.control.description.response.QueryDescriptionResponse;
import techne.control.impl.Manager;
import techne.data.ConnectionBase;
import techne.library.TechneCollections;

/**
 * Descreve uma página capaz de executar consultas.
 * 
 */
public abstract class QueryDescriptionBase extends ControlJsonDescription<IQueryDescriptionParameters> implements
		IQueryDescription {

	/**
	 * Supplies the field list that `processImageFields` scans for BLOB columns, and the output
	 * format flag passed to the response.
	 */
	private FieldsWrapper fieldsWrapper;
	
	private String application;
	
	/**
	 * Passed as the last, numeric argument of the `HAD_GET_PAGINACAO` call in
	 * `keepSelectionQuery`.
	 */
	private int pageSize;
	
	private boolean allowMany;
	
	/**
	 * Column matched against the requested id in `query` and searched for among the column names
	 * in `keepSelectionQuery`; `query` refuses to run when it is null or empty.
	 */
	private String idField;
	/**
	 * Kept as text and turned into a lock clause by `getSqlForUpdate`; an unparsable value simply
	 * means no lock.
	 */
	private String sqlLockTimeout;
	
	/**
	 * Format arguments: the select, the same select again, the quoted id value and the page size.
	 * Each row's ROWID, as text, is joined to the `RP_ROWID_REG` that the function returns, which
	 * adds `RP_PAGINA_REG` and `RP_LINHA_REG` to every row.
	 */
	protected static final String SELECT_PAGINATION_WRAPPER =
			"SELECT WT.*, PG.RP_PAGINA_REG, PG.RP_LINHA_REG FROM " +
					"(SELECT TG.*, ROWIDTOCHAR (ROWID) ROWIDWRAPPED FROM (%s) TG) WT, " +
					"(SELECT RP_ROWID_REG, RP_PAGINA_REG, RP_LINHA_REG FROM " +
					"TABLE (HAD_GET_PAGINACAO (CURSOR(SELECT ROWIDTOCHAR (ROWID) ROWIDWRAPPED FROM (%s)), '%s', %d ) ) ) PG " +
					"WHERE WT.ROWIDWRAPPED = PG.RP_ROWID_REG";

	/**
	 * Used when the select already exposes the id column. Format arguments: select, id column,
	 * select, quoted id value, page size, id column. Rows are joined on that column instead of on
	 * ROWID.
	 */
	protected static final String SELECT_PAGINATION_VIEW_WRAPPER =
			"SELECT WT.*, PG.RP_PAGINA_REG, PG.RP_LINHA_REG FROM " +
					"(%s) WT, " +
					"(SELECT RP_ROWID_REG, RP_PAGINA_REG, RP_LINHA_REG FROM " +
					"TABLE (HAD_GET_PAGINACAO (CURSOR(SELECT V.%s FROM (%s) V), '%s', %d ) ) ) PG " +
					"WHERE WT.%s = PG.RP_ROWID_REG";

	protected QueryDescriptionBase(String application, int pageSize, boolean allowMany, FieldsWrapper fieldsWrapper) {
		
		this.application = application;
		this.pageSize = pageSize;
		this.allowMany = allowMany;
		this.fieldsWrapper = fieldsWrapper;
	}

	protected QueryDescriptionBase(String application, int pageSize, boolean allowMany, FieldsWrapper fieldsWrapper,
			String idField, String sqlLockTimeout) {

		this(application, pageSize, allowMany, fieldsWrapper);
		this.idField = idField;
		this.sqlLockTimeout = sqlLockTimeout;
	}
	
	/**
	 * Turns each array-valued parameter into its first element and leaves other values as they
	 * are. For example, `{"5"}` becomes `"5"`. Array values must be `String[]` for the cast to
	 * hold.
	 */
	private Object[] plainValue(Object[] values) {
		
		Object[] result = new Object[values.length];

		for (int i = 0; i < result.length; i++)
			result[i] = values[i].getClass().isArray() ? ((String[]) values[i])[0] : values[i];

		return result;
	}
	
	@Override
	protected QueryDescriptionResponse handleRequest(IQueryDescriptionParameters parameters) {
		
		QueryDescriptionResponse response;

		// A single-record lookup yields a list of zero or one rows, and the response always
		// receives 1 as its first argument in this branch.
		if (parameters.isQueryById()) {
			
			Object[] resp = queryById(StrLib.convertToStringArray(plainValue(parameters.getClientParameters())), parameters.getRowId());
			
			List<Object[]> record = new ArrayList<Object[]>();
			
			if (resp != null)
				record.add(resp);
			
			record = processImageFields(record, fieldsWrapper.getFields());
			
			response = new QueryDescriptionResponse(1, record, fieldsWrapper.isInvariantOutputFormat());
			
		} else
			response = fill(parameters);

		return response;
	}

	/**
	 * Only cells whose field's `controleDataType` contains "blob" (in any case) are touched, and
	 * `fields[i]` is assumed to describe column `i` of every record. Each such cell is replaced by
	 * the short name of a file holding its bytes. The records are changed in place and the same
	 * list is returned.
	 */
	protected List<Object[]> processImageFields(List<Object[]> result, Manager.Field[] fields) {

		// Descobre se resultset possui campos de imagem
		boolean hasBlob = false;

		for (Manager.Field f : fields) {
			if (f.getControleDataType() != null && f.getControleDataType().toLowerCase().contains("blob")) {
				hasBlob = true;
				break;
			}
		}

		// Skips the per-cell pass entirely when no field is a BLOB.
		if (!hasBlob)
			return result;

		for (Object[] record : result)
			for (int i = 0; i < fields.length; i++) {
				if (fields[i].getControleDataType() != null && fields[i].getControleDataType().toLowerCase().contains("blob")) {

					byte[] bytes = null;

					if (record[i] instanceof Blob) {

						try {
							// JDBC `Blob` positions start at 1. The length is narrowed to `int`
							// because `getBytes` takes an `int`.
							int length = (int) ((Blob) record[i]).length();
							bytes = ((Blob) record[i]).getBytes(1, length);
						} catch (SQLException e) {
							throw new RuntimeException(e);
						}

					} else if (record[i] instanceof byte[])
						bytes = (byte[]) record[i];

					if (bytes != null) {

						FileOutputStream out = null;

						try {
							UUID uuid = UUID.randomUUID();
							// The full path is `TEMPDIR`, then the platform separator, then
							// `img_<uuid>.img`. Only the short name is sent back to the client.
							String fileName = String.format(Globals.TEMPDIR + "%simg_" + uuid + ".img", File.separator);
							out = new FileOutputStream(fileName);

							for (byte b : bytes)
								out.write(b);

							String shortFileName = "img_" + uuid + ".img";
							record[i] = shortFileName;
						} catch (java.io.IOException e) {
							e.printStackTrace();
							throw new TechneException(e);
						} finally {

							if (out != null)
								try {
									out.close();
								} catch (IOException e) {
									e.printStackTrace();
									throw new TechneException(e);
								}
						}
					}
				}
			}

		return result;
	}

	public FieldsWrapper getFieldsWrapper() {
		return this.fieldsWrapper;
	}
	
	protected String getApplication() {
		return this.application;
	}
	
	protected int getPageSize() {
		return this.pageSize;
	}
	
	protected boolean allowMany() {
		return this.allowMany;
	}

	@Override
	public String getIdField() {
		return this.idField;
	}

	public String getSqlLockTimeout() {
		return this.sqlLockTimeout;
	}

	/**
	 * Builds `SELECT <fields> FROM (<sqlSelect>) t WHERE <idField> = ? <lock>`. `rowId` is bound
	 * as an extra final parameter, so `parameters` and `paramTypes` must cover only the
	 * placeholders inside `sqlSelect`. Returns the first row, in `fields` order.
	 */
	public Object[] query(Connection cn, String sqlSelect, Manager.Field[] fields, Object[] parameters,
			int[] paramTypes, String rowId) throws SQLException {

		if (this.idField == null || this.idField.isEmpty()) {
			throw new RuntimeException("Propriedade 'idField' não informada.");
		}

		// Lista de nome dos campo a serem consultados
		String[] fieldList = TechneCollections.convert(fields, String.class, new StrLib.ItemConverter<Manager.Field, String>() {

			@Override
			public String convert(Manager.Field f) {
				return f.getFieldName();
			}
		});

		// Example: fields NAME and AGE, `idField` ID and lock timeout "5" give `SELECT NAME, AGE
		// FROM (...) t WHERE ID = ? FOR UPDATE WAIT 5`.
		String queryWrapper = "SELECT %s FROM (%s) t WHERE %s = ? %s";
		String sql = String.format(queryWrapper, StrLib.arrayToStr(fieldList, ", "), sqlSelect, this.idField,
				this.getSqlForUpdate());

		ArrayList<Object> listParameters = new ArrayList<Object>(Arrays.asList(parameters));
		listParameters.add(rowId);
		// The SQL type of the appended id is derived from its runtime class, so `rowId` must not
		// be null.
		int[] auxParamTypes = Arrays.copyOf(paramTypes, paramTypes.length + 1);
		auxParamTypes[paramTypes.length] = DataLib.toSqlType(rowId.getClass());

		try {
			return ConnectionBase.queryFirstRow(cn, sql, listParameters.toArray(), auxParamTypes);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public String getSqlForUpdate() {

		// Mapping: "-1" gives `FOR UPDATE`, "0" gives `FOR UPDATE NOWAIT`, any other negative
		// number or non-numeric text gives "", and n > 0 gives `FOR UPDATE WAIT n`. For example,
		// "10" yields `FOR UPDATE WAIT 10`.
		if (this.sqlLockTimeout == null || "".equals(this.sqlLockTimeout)) {
			return "";
		} else {
			try {
				int lockTimeout = Integer.parseInt(this.sqlLockTimeout);

				if (lockTimeout == -1) {
					return "FOR UPDATE";
				} else if (lockTimeout == 0) {
					return "FOR UPDATE NOWAIT";
				} else if (lockTimeout <= 0) {
					return "";
				} else {
					return "FOR UPDATE WAIT " + lockTimeout;
				}
			} catch (NumberFormatException e) {
				return "";
			}
		}
	}

	/**
	 * Chooses the pagination wrapper by whether `idField` appears among `columnNames`, ignoring
	 * case. Passing `ignoreColumns` sends null column names to `paginationQuery` instead of
	 * `columnNames`.
	 */
	protected List<Object[]> keepSelectionQuery(Connection cn, String sqlSelect, String[] columnNames, Object[] values, int[] types,
			String idField, String idFieldValue, boolean ignoreColumns) {

		boolean queryHasROWID = false;

		for (int i = 0; i < columnNames.length; i++) {
			if (idField.equalsIgnoreCase(columnNames[i])) {
				queryHasROWID = true;
				break;
			}
		}

		String paginationSQL;
		// Single quotes are doubled so the value fits inside the quoted literal of the wrapper.
		// For example, `O'B` becomes `O''B`. A null value is formatted as the text `null`.
		String idFieldLiteral = idFieldValue == null ? null : idFieldValue.replace("'", "''");

		if (queryHasROWID) {
			paginationSQL = String.format(SELECT_PAGINATION_VIEW_WRAPPER, sqlSelect, idField, sqlSelect, idFieldLiteral,
					this.getPageSize(), idField);
		} else {
			paginationSQL = String
					.format(SELECT_PAGINATION_WRAPPER, sqlSelect, sqlSelect, idFieldLiteral, this.getPageSize());
		}

		try {
			return ConnectionBase.paginationQuery(cn, paginationSQL, ignoreColumns ? null : columnNames, values, types);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

}
