/*
 * Reads Oracle data-dictionary views and JDBC result-set metadata over the connection held by
 * ConnectionBase to describe tables, views, synonyms and arbitrary SELECT statements.
 * getTableMetadata wraps a table name in a SELECT and passes it to getSelectMetadata. That method
 * runs the query so that no rows come back, reads the column types, then uses dictionary lookups
 * on the main table to mark each column read-only, primary-key or text-indexed. Names are
 * upper-cased before each dictionary lookup. Most lookups split a dotted name into owner and
 * object and search the all_* views; an undotted name is searched in the user_* views of the
 * connected schema.
 */
package techne.data.db;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

import techne.data.ConnectionBase;
import techne.data.description.AbstractTableDescription;
import techne.data.description.IColumnDescription;
import techne.data.description.ITableDescription;
import techne.data.description.ITypeDescription;

public class OracleDatabaseMetadata extends ConnectionBase implements IDatabaseMetadata {

	// associa a conexão informada
	public OracleDatabaseMetadata(Connection cn) throws NamingException, SQLException {
		super();
		// The inherited prepareStatement, execScalar and query helpers used by every method below
		// run on this connection.
		setConnection(cn);
	}

	// obtem metadados de uma tabela
	@Override
	public ITableDescription getTableMetadata(String tabela) throws SQLException {

		final String sqlSelect = "SELECT * FROM " + tabela;
		String id = tabela;
		// Only the part after the first dot becomes the id. For example, "HR.EMPLOYEES" gives the
		// id "EMPLOYEES", while mainTable keeps "HR.EMPLOYEES", so the dictionary lookups take
		// their owner branch.
		int i = id.indexOf('.');
		if (i >= 0)
			id = id.substring(i + 1);
		final String mainTable = tabela;
		// The cast holds because getSelectMetadata always builds a TableDescription.
		return (TableDescription) getSelectMetadata(id, sqlSelect, mainTable);

	}

	// obtem metadados de uma expressão SELECT
	@Override
	public ITableDescription getSelectMetadata(String id, String sqlSelect, String mainTable) throws SQLException {

		final TableDescription tableDescription = new TableDescription();
		tableDescription.dataTable = mainTable;
		tableDescription.mainTable = mainTable;
		tableDescription.sqlSelect = sqlSelect;

		// With no main table these three stay null. Every column then becomes read-only, none is
		// marked primary-key or text-indexed, and the key check after the loop is skipped.
		final List<String> mainTableColumns = mainTable != null ? getTableColumns(mainTable) : null;
		final List<String> primaryKey = mainTable != null ? getPrimaryKey(mainTable) : null;
		final String textIndexedColumn = mainTable != null ? getTextIndexedColumn(mainTable) : null;

		// obtem as definições das colunas (cursor SQL com nenhum registro)
		List<IColumnDescription> columns = getColumnsMetaData(sqlSelect);
		int pkCount = 0;
		for (IColumnDescription column : columns) {

			tableDescription.addColumn(column);

			String cid = column.getId();

			ColumnDescription c = (ColumnDescription) column;

			// A column is writable only when its name, as reported by the driver, appears exactly
			// (the comparison is case-sensitive) among the main table's dictionary columns.
			// Computed or joined columns become read-only.
			if (mainTableColumns == null || !mainTableColumns.contains(cid))
				c.readOnly = true;

			// pkCount counts how many key columns the select exposes. After the loop it must equal
			// the key size, or an IllegalArgumentException is thrown.
			if (primaryKey != null && primaryKey.contains(cid)) {
				c.primaryKey = true;
				pkCount++;
			}

			if (cid.equals(textIndexedColumn))
				c.indexaTexto = true;

		}

		// valida se todas as colunas da primary key foram informadas no select
		if (primaryKey != null && pkCount != primaryKey.size())
			throw new IllegalArgumentException("Nem todas as colunas da primary key da tabela principal foram informadas no select");

		return tableDescription;
	}

	// obtem os metadados das colunas
	private List<IColumnDescription> getColumnsMetaData(String sqlSelect) throws SQLException {

		// Wrapping the statement as a derived table with WHERE 1 = 0 makes the database return no
		// rows, while the result set still carries full column metadata. The try-with-resources
		// blocks close the result set and the statement on every path.
		try (PreparedStatement st = prepareStatement("SELECT * FROM (" + sqlSelect + ") t WHERE 1 = 0")) {
			try (ResultSet rs = st.executeQuery()) {

				List<IColumnDescription> list = new ArrayList<IColumnDescription>();

				ResultSetMetaData meta = rs.getMetaData();
				int count = meta.getColumnCount();
				// i is zero-based, so every metadata call passes i + 1, because JDBC numbers
				// columns from 1.
				for (int i = 0; i < count; i++) {

					ColumnDescription columnDescription = new ColumnDescription();

					// nome da coluna
					String id = meta.getColumnName(i + 1);
					columnDescription.id = id;

					// tipo e tamanho da coluna
					int type = meta.getColumnType(i + 1);
					String typeName = meta.getColumnTypeName(i + 1);
					// DATE is mapped to TIMESTAMP, CHAR to VARCHAR, and any type whose name is
					// LONG (in any case) to VARCHAR. Every other type code passes through
					// unchanged.
					final int ftype;

					// correção para o tipo DATE
					if (type == Types.DATE)
						ftype = Types.TIMESTAMP;
					else if (type == Types.CHAR)
						ftype = Types.VARCHAR;
					else if (typeName.equalsIgnoreCase("LONG"))
						ftype = Types.VARCHAR;
					else
						ftype = type;

					final int scale = meta.getScale(i + 1);
					// The scale is kept as reported. The precision stays mutable only for the
					// NUMERIC fix below, where a reported precision of 0 becomes 22.
					int p = meta.getPrecision(i + 1);

					// correção para o tipo Oracle NUMBER
					if (p == 0 && type == Types.NUMERIC)
						p = 22;

					final int fprecision = p;

					// The type is an anonymous class over the final copies ftype, scale and
					// fprecision. It is fixed once built, and ColumnDescription has no setter for
					// it.
					columnDescription.type = new ITypeDescription() {
						@Override
						public int getType() {
							return ftype;
						}

						@Override
						public int getScale() {
							return scale;
						}

						@Override
						public int getPrecision() {
							return fprecision;
						}
					};

					list.add(columnDescription);

				}

				return list;
			}
		}

	}

	// verifica se é uma tabela
	@Override
	public boolean isTable(String tableName) throws SQLException {

		// A name such as "hr.emp" is searched as owner HR and table EMP in all_tables. A name such
		// as "emp" is searched in user_tables of the connected schema.
		tableName = tableName.toUpperCase();
		int i = tableName.indexOf('.');
		if (i < 0) {
			// The count is cast to BigDecimal, and any value above zero means the table exists.
			BigDecimal count = (BigDecimal) this.execScalar("SELECT COUNT(*) FROM user_tables WHERE table_name = ?", tableName);
			return count.intValue() > 0;
		} else {
			BigDecimal count = (BigDecimal) this.execScalar("SELECT COUNT(*) FROM all_tables WHERE owner = ? AND table_name = ?", tableName.substring(0, i),
					tableName.substring(i + 1));
			return count.intValue() > 0;
		}

	}

	// verifica se é uma view
	@Override
	public boolean isView(String viewName) throws SQLException {

		// Uses the same upper-casing and owner split as isTable, against user_views or all_views.
		viewName = viewName.toUpperCase();
		int i = viewName.indexOf('.');
		if (i < 0) {
			BigDecimal count = (BigDecimal) this.execScalar("SELECT COUNT(*) FROM user_views WHERE view_name = ?", viewName);
			return count.intValue() > 0;
		} else {
			BigDecimal count = (BigDecimal) this.execScalar("SELECT COUNT(*) FROM all_views WHERE owner = ? AND view_name = ?", viewName.substring(0, i), viewName.substring(i + 1));
			return count.intValue() > 0;
		}

	}

	// verifica se é um sinônimo
	@Override
	public boolean isSynonym(String synonymName) throws SQLException {

		// There is no owner split here. The schema's own synonyms are counted first, and public
		// synonyms are checked only when none matches.
		BigDecimal count = (BigDecimal) this.execScalar("SELECT COUNT(*) FROM user_synonyms WHERE synonym_name = ?", synonymName.toUpperCase());
		if (count.intValue() == 0)
			count = (BigDecimal) this.execScalar("SELECT COUNT(*) FROM all_synonyms WHERE synonym_name = ? AND owner = 'PUBLIC'", synonymName.toUpperCase());
		return count.intValue() > 0;

	}

	// obtem o nome original da tabela / view de um sinônimo
	@Override
	public String translateSynonym(String synonymName) throws SQLException {

		// The concatenation yields "OWNER.TABLE". isTable, isView and getTableMetadata route such
		// a dotted name to their owner branch. When the private lookup gives null or an empty
		// string, the public synonym is tried instead.
		String synonym = (String) this.execScalar("SELECT table_owner || '.' || table_name FROM user_synonyms WHERE synonym_name = ?",
				synonymName.toUpperCase());
		if (synonym == null || synonym.equals(""))
			synonym = (String) this.execScalar("SELECT table_owner || '.' || table_name FROM all_synonyms WHERE synonym_name = ? AND owner = 'PUBLIC'",
					synonymName.toUpperCase());
		return synonym;

	}

	// colunas de uma tabela
	private List<String> getTableColumns(String tableName) throws SQLException {

		// Callers use this list only for membership tests, so the order of the names does not
		// matter.
		tableName = tableName.toUpperCase();
		List<Object[]> rows;
		int p = tableName.indexOf('.');
		if (p < 0)
			rows = this.query("SELECT column_name FROM user_tab_columns WHERE table_name = ?", tableName);
		else
			rows = this.query("SELECT column_name FROM all_tab_columns WHERE owner = ? AND table_name = ?", tableName.substring(0, p), tableName.substring(p + 1));
		return getFirstColumn(rows);

	}

	// colunas de primary key de uma tabela
	private List<String> getPrimaryKey(String tableName) throws SQLException {

		tableName = tableName.toUpperCase();
		int p = tableName.indexOf('.');
		if (p < 0) {

			// The name of the table's 'P' constraint filters the column query. ORDER BY position
			// returns the key columns in key order.
			String constraintName = (String) this.execScalar("SELECT constraint_name FROM user_constraints WHERE table_name = ? AND constraint_type = ?", tableName, "P");
			List<Object[]> rows = this.query("SELECT column_name FROM user_cons_columns WHERE constraint_name = ? AND table_name = ? ORDER BY position", constraintName,
					tableName);
			return getFirstColumn(rows);

		} else {

			// Filtering on owner, constraint and table keeps same-named constraints from other
			// schemas out of the result.
			String constraintName = (String) this.execScalar("SELECT constraint_name FROM all_constraints WHERE owner = ? AND table_name = ? AND constraint_type = ?",
					tableName.substring(0, p), tableName.substring(p + 1), "P");
			List<Object[]> rows = this.query("SELECT column_name FROM all_cons_columns WHERE owner = ? AND constraint_name = ? AND table_name = ? ORDER BY position",
					tableName.substring(0, p), constraintName, tableName.substring(p + 1));
			return getFirstColumn(rows);

		}

	}

	// retorna a coluna de uma tabela indexada por Oracle Text
	private String getTextIndexedColumn(String tableName) throws SQLException {

		tableName = tableName.toUpperCase();
		int p = tableName.indexOf('.');
		if (p < 0) {
			// Finds a column of the table that is covered by an index of type CONTEXT. The single
			// result is compared with each column id in getSelectMetadata, so a column is flagged
			// only when the two names are equal.
			return (String) this.execScalar(
					"SELECT c.column_name " + "FROM user_indexes i " + "INNER JOIN user_ind_columns c ON c.table_name = i.table_name " + "AND c.index_name = i.index_name "
							+ "WHERE i.table_name = ? " + "AND i.ityp_name = ?",
					tableName, "CONTEXT");
		} else {
			// The join also matches index_owner to the index owner, so columns of a same-named
			// index in another schema are not mixed in.
			return (String) this.execScalar(
					"SELECT c.column_name " + "FROM all_indexes i " + "INNER JOIN all_ind_columns c ON c.table_name = i.table_name " + "AND c.index_name = i.index_name "
							+ "AND c.index_owner = i.owner "
							+ "WHERE i.owner = ? " + "AND i.table_name = ? " + "AND i.ityp_name = ?",
					tableName.substring(0, p), tableName.substring(p + 1), "CONTEXT");
		}

	}

	// retorna a listas das primeiras colunas
	private <T> List<T> getFirstColumn(List<Object[]> rows) {

		List<T> list = new ArrayList<T>();
		// The cast is unchecked. T is chosen by the caller (String here), so a wrong element type
		// would fail only where an element is used.
		for (Object[] r : rows)
			list.add((T) r[0]);
		return list;

	}

	/**
	 * Describes one table or SELECT. getSelectMetadata fills the private fields directly, while
	 * tableName stays null until setTableName is called.
	 */
	private static class TableDescription extends AbstractTableDescription {

		private String dataTable;

		private String sqlSelect;

		private String mainTable;

		private String tableName;

		@Override
		public String getDataTable() {
			return dataTable;
		}

		@Override
		public String getSqlSelect() {
			return sqlSelect;
		}

		@Override
		public String getMainTable() {
			return mainTable;
		}

		@Override
		public String getTableName() {
			return tableName;
		}

		@Override
		public void setTableName(String tableName) {
			this.tableName = tableName;
		}

		private Map<String, IColumnDescription> columnDescriptions = new LinkedHashMap<String, IColumnDescription>();

		public void addColumn(IColumnDescription columnDescription) {
			// Columns are keyed by their lower-cased id, so getColumn is case-insensitive. The
			// LinkedHashMap keeps select order, and a repeated name replaces the earlier entry but
			// keeps its position.
			columnDescriptions.put(columnDescription.getId().toLowerCase(), columnDescription);
		}

		@Override
		public IColumnDescription getColumn(String columnName) {
			return columnDescriptions.get(columnName.toLowerCase());
		}

		private String[] columnNames = null;

		@Override
		public String[] getColumnNames() {
			// cria o array de nomes das colunas de forma lazy
			if (columnNames == null) {
				List<String> list = new ArrayList<String>();
				for (IColumnDescription columnDescription : columnDescriptions.values())
					list.add(columnDescription.getId());
				// The array is built on the first call and then reused, so columns added after
				// that call are not listed.
				columnNames = list.toArray(new String[0]);
			}
			return columnNames;
		}

	}

	/**
	 * Mutable column record. getColumnsMetaData sets id and type, and getSelectMetadata sets the
	 * readOnly, primaryKey and indexaTexto flags. Caption and name are set only through their
	 * setters.
	 */
	private static class ColumnDescription implements IColumnDescription {

		// título (caption) da coluna
		private String columnCaption;

		// nome interno da coluna
		private String id;

		// nome lógico da coluna
		private String name;

		// descrição do tipo da coluna
		private ITypeDescription type;

		// indica se coluna está indexada por Oracle Text
		private boolean indexaTexto;

		// indica se coluna faz parte da chave primária
		private boolean primaryKey;

		// indica se a coluna é acessível apenas para consulta
		private boolean readOnly;

		@Override
		public String getColumnCaption() {
			return columnCaption;
		}

		@Override
		public void setColumnCaption(String columnCaption) {
			this.columnCaption = columnCaption;
		}

		@Override
		public String getId() {
			return id;
		}

		@Override
		public void setId(String id) {
			this.id = id;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public void setName(String name) {
			this.name = name;
		}

		@Override
		public ITypeDescription getType() {
			return type;
		}

		@Override
		public boolean indexaTexto() {
			return indexaTexto;
		}

		@Override
		public boolean isPrimaryKey() {
			return primaryKey;
		}

		@Override
		public boolean isReadOnly() {
			return readOnly;
		}

	}

}
