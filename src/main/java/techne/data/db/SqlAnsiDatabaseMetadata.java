/*
 * Describes the columns of a table or of any SELECT over an open JDBC connection by running the
 * query wrapped in a filter that matches no rows and reading the result set metadata.
 * getTableMetadata builds a SELECT * for a table and passes it to getSelectMetadata.
 * getSelectMetadata merges that column list with catalog lookups (table columns, primary key) made
 * through DatabaseMetadataMiner against the schema captured at construction. Columns that do not
 * belong to the main table are marked read-only, and the resulting TableDescription inherits the
 * insert, update and delete SQL builders. The instance owns the connection and closes it in
 * close().
 */
package techne.data.db;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import techne.data.ConnectionBase;
import techne.data.description.AbstractTableDescription;
import techne.data.description.IColumnDescription;
import techne.data.description.ITableDescription;
import techne.data.description.ITypeDescription;
import techne.data.mining.DatabaseMetadataMiner;
import techne.rest.model.db.Column;
import techne.rest.model.db.PrimaryKey;
import techne.rest.model.db.Synonym;
import techne.rest.model.db.Table;
import techne.rest.model.db.View;

/**
 * Obtém os metadados das colunas de uma tabela ou select através de uma select que não retorna linhas.
 */
public class SqlAnsiDatabaseMetadata implements IDatabaseMetadata, AutoCloseable {
	/**
	 * Owned connection: every query runs on it and close() closes it.
	 */
	private Connection conn;
	private DatabaseMetaData meta;
	private String schema;
	
	public DatabaseMetaData getMeta()	{
		return meta;
	}
	
	public String getSchema()	{
		return schema;
	}
	
	/**
	 * Reads the driver metadata and current schema once; every later catalog lookup (tables,
	 * views, synonyms, columns, primary keys) is scoped to this schema.
	 */
	public SqlAnsiDatabaseMetadata(Connection conn) throws SQLException	{
		this.conn = conn;
		meta = conn.getMetaData();
		schema = ConnectionBase.getCurrentSchema(conn);
	}
		
	@Override
	public ITableDescription getTableMetadata(String tabela) throws SQLException {
		String sqlSelect = "SELECT * FROM " + tabela;
		// For a qualified name the id keeps only the part after the first dot, e.g. "hr.emp" gives
		// "emp"; the full name is still passed on as the main table.
		String id = tabela;
		int i = id.indexOf('.');
		if( i >= 0 )
			id = id.substring(i + 1);
		return (TableDescription) getSelectMetadata(id, sqlSelect, tabela);
	}
	
	@Override
	public ITableDescription getSelectMetadata(String id, String sqlSelect, String mainTable) throws SQLException	{
		// A view given as main table is dropped, so no catalog columns or primary key are loaded
		// and every column ends up read-only.
		if( mainTable != null && isView(mainTable) )
			mainTable = null;
		TableDescription tableDescription = new TableDescription();
		tableDescription.dataTable = mainTable;
		tableDescription.mainTable = mainTable;
		tableDescription.sqlSelect = sqlSelect;
		// The three lookups run only when a main table remains; when it is null, mainTableColumns
		// is null and the loop below marks all columns read-only.
		List<String> mainTableColumns = mainTable != null ? getTableColumns(mainTable) : null;
		List<String> primaryKey = mainTable != null ? getPrimaryKey(mainTable) : null;
		String textIndexedColumn = mainTable != null ? getTextIndexedColumn(mainTable) : null;
		List<IColumnDescription> columns = getColumnsMetaData(sqlSelect);
		int pkCount = 0;
		for( IColumnDescription column : columns )	{
			tableDescription.addColumn(column);
			String cid = column.getId();
			ColumnDescription c = (ColumnDescription) column;
			// Membership is an exact String match between the name reported by the query metadata
			// and the catalog column name, so a column from a join or an expression stays
			// read-only.
			if( mainTableColumns == null || ! mainTableColumns.contains(cid) )
				c.readOnly = true;
			if( primaryKey != null && primaryKey.contains(cid) )	{
				c.primaryKey = true;
				pkCount++;
			}
			if( cid.equals(textIndexedColumn) )
				c.indexaTexto = true;
		}
		// Every primary key column of the main table must appear in the select, e.g. key (a, b)
		// with only a selected gives pkCount 1 against size 2 and throws. A table without a key
		// yields an empty list and passes.
		if( primaryKey != null && pkCount != primaryKey.size() )
			throw new IllegalArgumentException("Nem todas as colunas da primary key da tabela principal foram informadas no select");
		return tableDescription;
	}
		
	private List<IColumnDescription> getColumnsMetaData(String sqlSelect) throws SQLException {
		// Wrapping the query in WHERE 1 = 0 lets the database prepare and describe it while
		// returning no rows; sqlSelect must therefore be valid as a derived table.
		try( PreparedStatement st = conn.prepareStatement("SELECT * FROM (" + sqlSelect + ") t WHERE 1 = 0") )	{
			try( ResultSet rs = st.executeQuery() )	{
				ArrayList<IColumnDescription> columns = new ArrayList<IColumnDescription>();
				ResultSetMetaData meta = rs.getMetaData();
				int count = meta.getColumnCount();
				// JDBC metadata indexes start at 1, hence i + 1.
				for (int i = 0; i < count; i++) {
					final ColumnDescription columnDescription = new ColumnDescription();
					String id = meta.getColumnName(i + 1);
					columnDescription.id = id;
					int type = meta.getColumnType(i + 1);
					// DATE is reported as TIMESTAMP and CHAR as VARCHAR; other type codes pass
					// through unchanged.
					final int ftype = type == Types.DATE ? Types.TIMESTAMP : type == Types.CHAR ? Types.VARCHAR : type;
					final int scale = meta.getScale(i + 1);
					final int precision = meta.getPrecision(i + 1);
					// A zero precision becomes 22 only for NUMERIC, e.g. NUMERIC with precision 0
					// and scale 0 is described as (22,0); other types keep 0.
					final int fprecision = precision == 0 ? ( type == Types.NUMERIC ? 22 : 0 ) : precision;
					// The type object captures the final locals, so its values are fixed at the
					// moment the column is read.
					columnDescription.type = new ITypeDescription() {
						@Override
						public int getPrecision() {
							return fprecision;
						}
						@Override
						public int getScale() {
							return scale;
						}
						@Override
						public int getType() {
							return ftype;
						}
					};
					columns.add(columnDescription);
				}
				return columns;
			}
		}
	}
	
	@Override
	public boolean isTable(String tableName) throws SQLException	{
		// True when the miner returns at least one match for the name in the stored schema; isView
		// and isSynonym follow the same pattern.
		List<Table> tables = DatabaseMetadataMiner.getTables(meta, schema, tableName);
		return tables.size() > 0;
	}

	@Override
	public boolean isView(String viewName) throws SQLException	{
		List<View> views = DatabaseMetadataMiner.getViews(meta, schema, viewName);
		return views.size() > 0;
	}
	
	@Override
	public boolean isSynonym(String synonymName) throws SQLException	{
		List<Synonym> synonyms = DatabaseMetadataMiner.getSynonyms(meta, schema, synonymName);
		return synonyms.size() > 0;
	}
	
	@Override
	public String translateSynonym(String synonymName) throws SQLException	{
		return null;
	}

	/**
	 * Column names in the order the miner lists them; used only for the read-only test in
	 * getSelectMetadata.
	 */
	private List<String> getTableColumns(String tableName) throws SQLException	{
		List<String> columnsName = new ArrayList<String>();
		List<Column> columns = DatabaseMetadataMiner.getColumns(meta, schema, tableName);
		for (Column c: columns)	{
			columnsName.add(c.getName());
		}
		return columnsName;
	}
	
	/**
	 * Primary key column names of the table; an empty list means the table has no key.
	 */
	private List<String> getPrimaryKey(String tableName) throws SQLException	{
		List<String> lpks = new ArrayList<String>();
		List<PrimaryKey> pks = DatabaseMetadataMiner.getPrimaryKeys(meta, schema, tableName);
		for (PrimaryKey pk: pks) 	{
			lpks.add(pk.getColumnName());
		}
		return lpks;		
	}
	
	/**
	 * Returns null, so the cid.equals check never matches and no column gets indexaTexto set.
	 */
	private String getTextIndexedColumn(String tableName) throws SQLException	{
	   return null;
	}
	
	/**
	 * Column map for one table or select; getSelectMetadata fills its fields directly, and
	 * tableName stays null until setTableName is called.
	 */
	private static class TableDescription extends AbstractTableDescription	{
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
		
		/**
		 * Keyed by lower-cased id so getColumn is case-insensitive, while the LinkedHashMap keeps
		 * select order. Two ids differing only in case share one key: the later description
		 * replaces the earlier one at the first position.
		 */
		private Map<String, IColumnDescription> columnDescriptions = new LinkedHashMap<String, IColumnDescription>();
		
		public void addColumn(IColumnDescription columnDescription)	{
			columnDescriptions.put(columnDescription.getId().toLowerCase(), columnDescription);
		}
		
		@Override
		public IColumnDescription getColumn(String columnName) {
			return columnDescriptions.get(columnName.toLowerCase());
		}

		/**
		 * Built on the first call and cached; columns added afterwards do not appear in it.
		 */
		private String[] columnNames = null;
		@Override
		public String[] getColumnNames() {
			if( columnNames == null )	{
				ArrayList<String> list = new ArrayList<String>();
				for( IColumnDescription columnDescription : columnDescriptions.values() )
					list.add(columnDescription.getId());
				columnNames = list.toArray(new String[0]);
			}
			return columnNames;
		}
	}
	
	/**
	 * Mutable column record filled by getColumnsMetaData and getSelectMetadata; name and caption
	 * stay null until their setters are called.
	 */
	private static class ColumnDescription implements IColumnDescription	{
		private String columnCaption;
		private String id;
		private String name;
		private ITypeDescription type;
		private boolean indexaTexto;
		private boolean primaryKey;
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

	/**
	 * Closes the connection given to the constructor; a null connection is skipped.
	 */
	@Override
	public void close() throws SQLException {
		if( conn != null )
			conn.close();
	}
	
	

}
