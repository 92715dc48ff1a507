/*
 * Reads database catalog information through JDBC and turns each result row into the REST model
 * objects such as schemas, tables, columns, keys, procedures, triggers and sequences. All methods
 * are static and share no state. Most take a DatabaseMetaData, return an empty list when it is
 * null, read one metadata ResultSet inside try-with-resources, and build a fresh Schema and Table
 * for every row. Procedure lookups accept a "package.name" pattern and pass the package in the
 * catalog slot. Triggers and sequences instead run vendor-specific SQL on a Connection.
 * parseSelect prepares a caller's SELECT only to read its result column metadata.
 */
package techne.data.mining;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import techne.DataLib;
import techne.data.ConnectionBase;
import techne.rest.model.db.Column;
import techne.rest.model.db.ConnectionInformation;
import techne.rest.model.db.ForeignKey;
import techne.rest.model.db.Function;
import techne.rest.model.db.PrimaryKey;
import techne.rest.model.db.Procedure;
import techne.rest.model.db.ProcedureColumn;
import techne.rest.model.db.Schema;
import techne.rest.model.db.Sequence;
import techne.rest.model.db.Synonym;
import techne.rest.model.db.Table;
import techne.rest.model.db.Trigger;
import techne.rest.model.db.View;

public class DatabaseMetadataMiner {
	
	/**
	 * Converts an identifier to the case the database stores unquoted names in, so metadata
	 * lookups match. Oracle is checked first and always gets upper case. Otherwise the driver's
	 * flags decide: "myProc" becomes "myproc" when lower case is stored. The text is returned
	 * unchanged when neither flag is set, as for mixed-case storage.
	 */
	public static String fixIdentifier(DatabaseMetaData meta, String id) throws SQLException {
		if (id == null) {
			return null;
		} else if (ConnectionBase.isOracle(meta.getConnection())) {
			return id.toUpperCase();
		} else {		
			if (meta.storesLowerCaseIdentifiers()) {
				return id.toLowerCase();
			} else if (meta.storesUpperCaseIdentifiers()) {
				return id.toUpperCase();
			} else {
				return id;
			}
		}
	}

	/**
	 * Only TABLE_SCHEM is read, so the returned schemas carry a name but no catalog.
	 */
	public static List<Schema> getSchemas(DatabaseMetaData meta, String catalog, String schemaPattern) throws SQLException {
		final List<Schema> list = new ArrayList<Schema>();
		
		if (meta == null) {
			return list;
		}
		
		try (ResultSet rs = meta.getSchemas(catalog, schemaPattern)) {
			while (rs.next()) {
				Schema s = new Schema();
				s.setName(rs.getString("TABLE_SCHEM"));
				list.add(s);
			}
		}
		return list;
	}

	/**
	 * Lists plain tables only, because the type filter is "TABLE". Views and synonyms have their
	 * own methods.
	 */
	public static List<Table> getTables(DatabaseMetaData meta, String schema, String tableNamePattern) throws SQLException {
		final List<Table> list = new ArrayList<Table>();
		
		if (meta == null) {
			return list;
		}
		
		String catalog = null;
		String[] types = new String[] { "TABLE" };
		
		try (ResultSet rs = meta.getTables(catalog, schema, tableNamePattern, types)) {
			while (rs.next()) {
				Schema s = new Schema();
				s.setCatalog(rs.getString("TABLE_CAT"));
				s.setName(rs.getString("TABLE_SCHEM"));
				
				Table t = new Table();
				t.setSchema(s);
				t.setName(rs.getString("TABLE_NAME"));
				t.setType(rs.getString("TABLE_TYPE"));
				t.setComment(rs.getString("REMARKS"));

				// Rows whose name starts with "BIN$" are left out of the result.
				if (!t.getName().startsWith("BIN$")) {
					list.add(t);
				}
			}
		}
		
		// existsTable depends on this ordering, because it runs a binary search with the same
		// comparator.
		Collections.sort(list, Table.TableNameComparator);
		return list;
	}

	/**
	 * Loads every table in the schema with a null name pattern, then binary-searches for a probe
	 * Table whose only field set is the name. tableNamePattern is therefore compared as an exact
	 * name under TableNameComparator, not as a LIKE pattern. binarySearch returns a negative
	 * insertion point when the name is absent, so only index >= 0 means found. A null meta yields
	 * an empty list and therefore false.
	 */
	public static boolean existsTable(DatabaseMetaData meta, String schema, String tableNamePattern) throws SQLException {
		List<Table> tables = getTables(meta, schema, null);
		
		Table tabSearched = new Table();
		tabSearched.setName(tableNamePattern);
		int index = Collections.binarySearch(tables, tabSearched, Table.TableNameComparator);
		
		return index >= 0;
	}
	
	/**
	 * Follows the same steps as getTables with type "VIEW". It applies no "BIN$" filter and sorts
	 * with View.NameComparator.
	 */
	public static List<View> getViews(DatabaseMetaData meta, String schema, String viewNamePattern) throws SQLException {
		final List<View> list = new ArrayList<View>();
		
		if (meta == null) {
			return list;
		}
		
		String catalog = null;
		String[] types = new String[] { "VIEW" };
		
		try (ResultSet rs = meta.getTables(catalog, schema, viewNamePattern, types)) {
			while (rs.next()) {
				Schema s = new Schema();
				s.setCatalog(rs.getString("TABLE_CAT"));
				s.setName(rs.getString("TABLE_SCHEM"));
				
				View t = new View();
				t.setSchema(s);
				t.setName(rs.getString("TABLE_NAME"));
				t.setType(rs.getString("TABLE_TYPE"));
				t.setComment(rs.getString("REMARKS"));

				list.add(t);
			}
		}
		
		Collections.sort(list, View.NameComparator);
		return list;
	}
	
	/**
	 * A Table is built for each row, but only its name is copied into the Synonym. Schema, type
	 * and remarks do not reach the result.
	 */
	public static List<Synonym> getSynonyms(DatabaseMetaData meta, String schema, String synonymNamePattern) throws SQLException {
		final List<Synonym> list = new ArrayList<Synonym>();
		
		if (meta == null) {
			return list;
		}
		
		String catalog = null;
		String[] types = new String[] { "SYNONYM" };
		
		try (ResultSet rs = meta.getTables(catalog, schema, synonymNamePattern, types)) {
			while (rs.next()) {
				Schema s = new Schema();
				s.setCatalog(rs.getString("TABLE_CAT"));
				s.setName(rs.getString("TABLE_SCHEM"));
				
				Table t = new Table();
				t.setSchema(s);
				t.setName(rs.getString("TABLE_NAME"));
				t.setType(rs.getString("TABLE_TYPE"));
				t.setComment(rs.getString("REMARKS"));

				Synonym syn = new Synonym();
				syn.setName(t.getName());
				list.add(syn);
			}
		}
		
		Collections.sort(list, Synonym.NameComparator);
		return list;
	}	

	/**
	 * A null column pattern returns every column of the matching tables. The list keeps the
	 * driver's order and is not sorted.
	 */
	public static List<Column> getColumns(DatabaseMetaData meta, String schema, String tableName) throws SQLException {
		final List<Column> list = new ArrayList<Column>();
		
		if (meta == null) {
			return list;
		}
		
		String catalog = null;
		String columnNamePattern = null;
		
		try (ResultSet rs = meta.getColumns(catalog, schema, tableName, columnNamePattern)) {
			while (rs.next()) {
				Schema s = new Schema();
				s.setName(rs.getString("TABLE_SCHEM"));
				s.setCatalog(rs.getString("TABLE_CAT"));
				
				Table t = new Table();
				t.setSchema(s);
				t.setName(rs.getString("TABLE_NAME"));
				
				Column col = new Column();
				col.setTable(t);
				col.setName(rs.getString("COLUMN_NAME"));
				// Table metadata has no aliases, so the label is simply the column name.
				col.setLabel(col.getName());
				col.setType(rs.getInt("DATA_TYPE"));
				col.setTypeName(rs.getString("TYPE_NAME"));
				// Prefixing "" turns a null IS_NULLABLE into "null". A missing value, "NO" and an
				// empty string all map to not nullable; only "YES" gives true.
				col.setNullable(("" + rs.getString("IS_NULLABLE")).equals("YES"));
				// getInt returns 0 for SQL NULL. A character column with no DECIMAL_DIGITS
				// therefore ends up with 0 rather than null.
				col.setColumnSize(rs.getInt("COLUMN_SIZE"));
				col.setDecimalDigits(rs.getInt("DECIMAL_DIGITS"));
				col.setNumericPrecisionRadix(rs.getInt("NUM_PREC_RADIX"));
				col.setOrdinalPosition(rs.getInt("ORDINAL_POSITION"));
				col.setComment(rs.getString("REMARKS"));
				
				list.add(col);
			}
		}
		
		return list;
	}
	
	/**
	 * The driver returns one row per key column. A two-column key yields two PrimaryKey entries
	 * with the same PK_NAME, told apart by KEY_SEQ (for example "1" and "2").
	 */
	public static List<PrimaryKey> getPrimaryKeys(DatabaseMetaData meta, String schema, String tableName) throws SQLException {
		final List<PrimaryKey> list = new ArrayList<PrimaryKey>();
		
		if (meta == null) {
			return list;
		}
		
		String catalog = null;

		try (ResultSet rs = meta.getPrimaryKeys(catalog, schema, tableName)) {
			while (rs.next()) {
				Schema s = new Schema();
				s.setName(rs.getString("TABLE_SCHEM"));
				s.setCatalog(rs.getString("TABLE_CAT"));
				
				Table t = new Table();
				t.setSchema(s);
				t.setName(rs.getString("TABLE_NAME"));
				
				PrimaryKey pk = new PrimaryKey();
				pk.setTable(t);
				pk.setColumnName(rs.getString("COLUMN_NAME"));
				pk.setKeySequence(rs.getString("KEY_SEQ"));
				pk.setName(rs.getString("PK_NAME"));

				list.add(pk);
			}
		}		
		
		return list;
	}

	/**
	 * Uses exported keys, so the result lists foreign keys in other tables that point at this
	 * table's primary key, not keys declared on the table itself.
	 */
	public static List<ForeignKey> getForeignKeys(DatabaseMetaData meta, String schema, String tableName) throws SQLException {
		final List<ForeignKey> list = new ArrayList<ForeignKey>();

		if (meta == null) {
			return list;
		}
		
		String catalog = null;
		
		try (ResultSet rs = meta.getExportedKeys(catalog, schema, tableName)) {
			while (rs.next()) {
				Schema spk = new Schema();
				spk.setName(rs.getString("PKTABLE_SCHEM"));
				spk.setCatalog(rs.getString("PKTABLE_CAT"));
				
				Table tpk = new Table();
				tpk.setSchema(spk);
				tpk.setName(rs.getString("PKTABLE_NAME"));
				
				PrimaryKey pk = new PrimaryKey();
				pk.setTable(tpk);
				pk.setColumnName(rs.getString("PKCOLUMN_NAME"));
				pk.setName(rs.getString("PK_NAME"));

				Schema sfk = new Schema();
				sfk.setName(rs.getString("FKTABLE_SCHEM"));
				sfk.setCatalog(rs.getString("FKTABLE_CAT"));
				
				Table tfk = new Table();
				tfk.setSchema(sfk);
				tfk.setName(rs.getString("FKTABLE_NAME"));
				
				Column cfk = new Column();
				cfk.setName(rs.getString("FKCOLUMN_NAME"));
				cfk.setTable(tfk);

				ForeignKey fk = new ForeignKey();
				fk.setName(rs.getString("FK_NAME"));
				fk.setPk(pk);
				fk.setFk(cfk);

				// Duplicate rows are dropped according to ForeignKey's own equality. The check is
				// a linear scan of the list for each row.
				if (!list.contains(fk)) {
					list.add(fk);		
				}
			}
		}
		
		return list;
	}	
	
	/**
	 * Unlike the list methods, a null meta gives null here rather than an empty object.
	 */
	public static ConnectionInformation infoConnection(DatabaseMetaData meta) throws SQLException {
		if (meta == null) {
			return null;
		}
		
		ConnectionInformation c = new ConnectionInformation();
		c.setUsername(meta.getUserName());
		c.setDataBaseProductName(meta.getDatabaseProductName());
		c.setDataBaseProductVersion(meta.getDatabaseProductVersion());
		c.setDataBaseMinorVersion(meta.getDatabaseMinorVersion());
		c.setDataBaseMajorVersion(meta.getDatabaseMajorVersion());
		c.setDriverName(meta.getDriverName());
		c.setDriverVersion(meta.getDriverVersion());
		c.setDriverMinorVersion(meta.getDriverMinorVersion());
		c.setDriverMajorVersion(meta.getDriverMajorVersion());
		
		return c;
	}

	public static List<Column> parseSelect(Connection conn, String sql) throws SQLException {
		final List<Column> list = new ArrayList<Column>();

		// Every call echoes the SQL to standard output.
		System.out.format("sql:%s%n", sql);

		// Both a null reference and the literal text "null" are treated as no query and give an
		// empty list.
		if (sql == null || sql.equals("null")) {
			return list;
		}

		// The prefix check runs after lower-casing and trimming, so "  Select x from t" passes. A
		// query starting with anything else, such as a WITH clause, is rejected.
		if (!sql.toLowerCase().trim().startsWith("select")) {
			throw new RuntimeException("Apenas SELECT &eacute; permitido!");
		}
		// Any lower-cased " as " with spaces on both sides, or any double quote, rejects the
		// query. This includes "SELECT a AS b" and a literal such as 'x as y'.
		if (sql.toLowerCase().contains(" as ") || sql.contains("\"")) {
			throw new RuntimeException("Colunas com apelido n&atilde;o s&atilde;o permitidas! Simplifique ex: SELECT col1, col2 FROM table");
		}

		// These settings are applied to the caller's connection and are not restored. The
		// connection stays read-only and out of auto-commit after the method returns.
		conn.setReadOnly(true);
		conn.setAutoCommit(false);

		String safeSql = sql;

		try (PreparedStatement ps = conn.prepareStatement(safeSql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)) {
			// Parametros recebem 0 apenas para permitir a execucao da consulta
			ParameterMetaData pmd = ps.getParameterMetaData();
			// For example, "SELECT a FROM t WHERE id = ? AND b = ?" gets 0 bound to both markers.
			// getParameterCount is called again on each loop pass.
			for (int i = 1; i <= pmd.getParameterCount(); i++) {
				System.out.println("Parameter number " + i);
				ps.setObject(i, 0);
			}

			// The query is executed, but no rows are fetched.
			try (ResultSet rs = ps.executeQuery()) {
				// As colunas sao lidas dos metadados do statement, sem percorrer o resultado
				ResultSetMetaData rsmd = ps.getMetaData();
				int numberOfColumns = rsmd.getColumnCount();
				for (int i = 1; i <= numberOfColumns; i++) {
					Schema s = new Schema();
					s.setCatalog(rsmd.getCatalogName(i));
					s.setName(rsmd.getSchemaName(i));

					Table t = new Table();
					t.setSchema(s);
					t.setName(rsmd.getTableName(i));

					Column col = new Column();
					col.setTable(t);
					col.setLabel(rsmd.getColumnLabel(i));
					col.setName(rsmd.getColumnName(i));
					col.setType(rsmd.getColumnType(i));
					col.setTypeName(rsmd.getColumnTypeName(i));
					col.setDecimalDigits(rsmd.getPrecision(i));
					col.setAutoIncrement(rsmd.isAutoIncrement(i));
					// Only columnNoNulls counts as not nullable. columnNullableUnknown is reported
					// as nullable.
					col.setNullable(rsmd.isNullable(i) != ResultSetMetaData.columnNoNulls);
					// The ordinal is the 1-based position in the select list, matching the JDBC
					// column index.
					col.setOrdinalPosition(i);

					list.add(col);
				}
			}
		}

		return list;
	}	
	
	/**
	 * Results keep the driver's order, unlike tables and views.
	 */
	public static List<Function> getFunctions(DatabaseMetaData meta, String schemaPattern, String functionNamePattern) throws SQLException {
		final List<Function> list = new ArrayList<Function>();
		
		if (meta == null) {
			return list;
		}
		
		String catalog = null;
		
		try (ResultSet rs = meta.getFunctions(catalog, schemaPattern, functionNamePattern)) {
			while (rs.next()) {
				Schema s = new Schema();
				s.setCatalog(rs.getString("FUNCTION_CAT"));
				s.setName(rs.getString("FUNCTION_SCHEM"));
				
				Function f = new Function();
				f.setSchema(s);
				f.setName(rs.getString("FUNCTION_NAME"));
				f.setSpecificName(rs.getString("SPECIFIC_NAME"));
				f.setComment(rs.getString("REMARKS"));
				
				list.add(f);
			}
		}
		
		return list;
	}
	
	/**
	 * Reads only the first matching procedure row. When nothing matches, an empty Procedure is
	 * returned rather than null. A null meta, however, returns null.
	 */
	public static Procedure getProcedure(DatabaseMetaData meta, String schemaPattern, String procedureNamePattern, boolean showCols) throws SQLException {
		final Procedure p = new Procedure();
		
		if (meta == null) {
			return null;
		}

		// "PKG.PROC" gives package "PKG", used as the catalog, and name "PROC". Prefixing ""
		// avoids a null-pointer exception, since "null" has no dot. indexOf > 0 means a leading
		// dot, as in ".PROC", is not split. In "A.B.C" the part after the second dot is discarded.
		String packageName = ("" + procedureNamePattern).indexOf(".") > 0 ? procedureNamePattern.split("\\.")[0] : null;
		String procedureName = ("" + procedureNamePattern).indexOf(".") > 0 ? procedureNamePattern.split("\\.")[1] : procedureNamePattern;
		// Only the procedure name is case-adjusted; the package part is passed as given.
		procedureName = fixIdentifier(meta, procedureName);
		
		try (ResultSet rs = meta.getProcedures(packageName, schemaPattern, procedureName)) {
			if (rs.next()) {
				Schema s = new Schema();
				s.setCatalog(rs.getString("PROCEDURE_CAT"));
				s.setName(rs.getString("PROCEDURE_SCHEM"));
				
				p.setSchema(s);
				p.setName(rs.getString("PROCEDURE_NAME"));
				p.setSpecificName(rs.getString("SPECIFIC_NAME"));
				p.setType(rs.getInt("PROCEDURE_TYPE"));
				p.setComment(rs.getString("REMARKS"));
				
				// Parameters are loaded, and showCols set, only for the procedureNoResult type.
				// The lookup uses the schema and name returned by the driver, without the package
				// prefix.
				if (p.getType() == DatabaseMetaData.procedureNoResult) {
					p.setColumns(getProcedureColumns(meta, s.getName(), p.getName(), null));
					p.setShowCols(showCols);
				}				
			}
		}
		
		return p;
	}
	
	/**
	 * Unlike getProcedure, the name is not case-adjusted here, and the list contains only
	 * procedureNoResult procedures. Each one costs an extra getProcedureColumns metadata query.
	 */
	public static List<Procedure> getProcedures(DatabaseMetaData meta, String schemaPattern, String procedureNamePattern, boolean showCols) throws SQLException {
		final List<Procedure> list = new ArrayList<Procedure>();
		
		if (meta == null) {
			return list;
		}
		
		// The package split works the same way as in getProcedure: "PKG.PROC" becomes catalog
		// "PKG" and name "PROC".
		String packageName = ("" + procedureNamePattern).indexOf(".") > 0 ? procedureNamePattern.split("\\.")[0] : null;
		String procedureName = ("" + procedureNamePattern).indexOf(".") > 0 ? procedureNamePattern.split("\\.")[1] : procedureNamePattern;
		
		try (ResultSet rs = meta.getProcedures(packageName, schemaPattern, procedureName)) {
			while (rs.next()) {
				Schema s = new Schema();
				s.setCatalog(rs.getString("PROCEDURE_CAT"));
				s.setName(rs.getString("PROCEDURE_SCHEM"));
				
				Procedure p = new Procedure();
				p.setSchema(s);
				p.setName(rs.getString("PROCEDURE_NAME"));
				p.setSpecificName(rs.getString("SPECIFIC_NAME"));
				p.setType(rs.getInt("PROCEDURE_TYPE"));
				p.setComment(rs.getString("REMARKS"));
				
				if (p.getType() == DatabaseMetaData.procedureNoResult) {
					p.setColumns(getProcedureColumns(meta, s.getName(), p.getName(), null));
					p.setShowCols(showCols);
					list.add(p);
				}
			}
		}
		
		return list;
	}
	
	public static List<ProcedureColumn> getProcedureColumns(DatabaseMetaData meta, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
		final List<ProcedureColumn> list = new ArrayList<ProcedureColumn>();
		
		if (meta == null) {
			return list;
		}
		
		// Applies the same package split and case fix as getProcedure, so "pkg.proc" on Oracle
		// searches catalog "pkg" for procedure "PROC".
		String packageName = ("" + procedureNamePattern).indexOf(".") > 0 ? procedureNamePattern.split("\\.")[0] : null;
		String procedureName = ("" + procedureNamePattern).indexOf(".") > 0 ? procedureNamePattern.split("\\.")[1] : procedureNamePattern;
		procedureName = fixIdentifier(meta, procedureName);
		
		try (ResultSet rs = meta.getProcedureColumns(packageName, schemaPattern, procedureName, columnNamePattern)) {
			while (rs.next()) {
				Schema s = new Schema();
				s.setCatalog(rs.getString("PROCEDURE_CAT"));
				s.setName(rs.getString("PROCEDURE_SCHEM"));
				
				Procedure p = new Procedure();
				p.setSchema(s);
				p.setName(rs.getString("PROCEDURE_NAME"));
				p.setSpecificName(rs.getString("SPECIFIC_NAME"));
				
				ProcedureColumn pc = new ProcedureColumn();
				pc.setProcedure(p);
				pc.setName(rs.getString("COLUMN_NAME"));
				pc.setTypeName(rs.getString("TYPE_NAME"));
				
				// Tipos OTHER sao convertidos a partir do nome do tipo
				int dataType = rs.getInt("DATA_TYPE"); 
				if (dataType == java.sql.Types.OTHER) {
					dataType = DataLib.toSqlType(pc.getTypeName());
				}
				pc.setType(dataType);
				
				// COLUMN_TYPE holds the parameter's role code from DatabaseMetaData, such as in,
				// out or return value, as opposed to its SQL data type.
				int columnType = rs.getInt("COLUMN_TYPE");
				pc.setColType(columnType);
				
				// As for table columns, only "YES" marks a parameter as nullable.
				pc.setNullable(("" + rs.getString("IS_NULLABLE")).equals("YES"));
				pc.setDefaultValue(rs.getString("COLUMN_DEF"));
				pc.setOrdinalPosition(rs.getInt("ORDINAL_POSITION"));
				pc.setComment(rs.getString("REMARKS"));
				pc.setByteLength(rs.getInt("LENGTH"));
				pc.setPrecision(rs.getInt("PRECISION"));
				// getShort returns 0 for a NULL SCALE or RADIX.
				pc.setScale(rs.getShort("SCALE"));
				pc.setRadix(rs.getShort("RADIX"));
				
				list.add(pc);
			}
		}
		
		return list;
	}
	
	/**
	 * Chooses the trigger query by vendor. Any database other than Oracle, SQL Server or H2 raises
	 * IllegalArgumentException naming the product.
	 */
	public static List<Trigger> getTriggers(Connection conn, String schema, String tableName) throws SQLException {
		final List<Trigger> list = new ArrayList<Trigger>();
		
		if (conn == null) {
			return list;
		}
		
		// In each query, "LIKE ? OR ? IS NULL" lets a null schema return triggers for all schemas.
		// A pattern such as "HR%" limits the match by owner.
		String DML_TRIGGERS_ORACLE =
			"SELECT TRIGGER_NAME, TABLE_NAME, TABLE_OWNER AS TABLE_SCHEM" +
			" FROM USER_TRIGGERS" +
			" WHERE TABLE_OWNER LIKE ?" +
			" OR ? IS NULL";

		String DML_TRIGGERS_SQLSERVER =
			"SELECT NAME AS TRIGGER_NAME," +
			" OBJECT_NAME(PARENT_OBJ) AS TABLE_NAME," +
			" USER_NAME(UID) AS TABLE_SCHEM" +
			" FROM SYSOBJECTS" +
			" WHERE TYPE = 'TR'" +
			" AND (USER_NAME(UID) LIKE ?" +
			" OR ? IS NULL)";

		String DML_TRIGGERS_H2 =
			"SELECT TRIGGER_NAME, TABLE_NAME, TABLE_SCHEMA AS TABLE_SCHEM" +
			" FROM INFORMATION_SCHEMA.TRIGGERS" +
			" WHERE TABLE_SCHEMA LIKE ?" +
			" OR ? IS NULL";

		String sql = null;
		if (ConnectionBase.isOracle(conn)) {
			sql = DML_TRIGGERS_ORACLE;
		} else if (ConnectionBase.isSqlServer(conn)) {
			sql = DML_TRIGGERS_SQLSERVER;
		} else if (ConnectionBase.isH2(conn)) {
			sql = DML_TRIGGERS_H2;
		} else {
			throw new IllegalArgumentException(String.format("Banco [%s] n\u00e3o suportado!", conn.getMetaData().getDatabaseProductName()));
		}
		
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			// The same schema value fills both markers, the LIKE filter and the IS NULL test.
			ps.setString(1, schema);
			ps.setString(2, schema);
			
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// Apenas os triggers da tabela informada (todos quando nula)
					if (tableName != null && !tableName.equals(rs.getString("TABLE_NAME"))) {
						continue;
					}
					Schema s = new Schema();
					s.setName(rs.getString("TABLE_SCHEM"));
					
					Table t = new Table();
					t.setSchema(s);
					t.setName(rs.getString("TABLE_NAME"));
					
					Trigger trg = new Trigger();
					trg.setTable(t);
					trg.setName(rs.getString("TRIGGER_NAME"));

					list.add(trg);
				}
			}
		}
		
		return list;
	}	
	
	/**
	 * Selects sequences per vendor, then filters their names in Java with a regular expression.
	 * Unsupported databases raise IllegalArgumentException.
	 */
	public static List<Sequence> getSequences(Connection conn, String schema, String sequenceNameRegex) throws SQLException {
		final List<Sequence> list = new ArrayList<Sequence>();
		
		if (conn == null) {
			return list;
		}
		
		// The Oracle and H2 queries compare the schema with "=", so, unlike triggers, a null
		// schema does not mean all schemas.
		String DML_SEQUENCES_ORACLE =
			"SELECT OWNER AS SCHEMA_NAME, OBJECT_NAME AS SEQUENCE_NAME" +
			" FROM ALL_OBJECTS" +
			" WHERE OWNER = ?" +
			" AND OBJECT_TYPE = 'SEQUENCE'";

		// This query reads no catalog table, so it never lists real sequences.
		String DML_SEQUENCES_SQLSERVER =
			"SELECT NULL AS SCHEMA_NAME, NULL AS SEQUENCE_NAME" +
			" WHERE ? IS NULL";

		String DML_SEQUENCES_H2 =
			"SELECT SEQUENCE_SCHEMA AS SCHEMA_NAME, SEQUENCE_NAME" +
			" FROM INFORMATION_SCHEMA.SEQUENCES" +
			" WHERE SEQUENCE_SCHEMA = ?";

		String sql = null;
		if (ConnectionBase.isOracle(conn)) {
			sql = DML_SEQUENCES_ORACLE;
		} else if (ConnectionBase.isSqlServer(conn)) {
			sql = DML_SEQUENCES_SQLSERVER;
		} else if (ConnectionBase.isH2(conn)) {
			sql = DML_SEQUENCES_H2;
		} else {
			throw new IllegalArgumentException(String.format("Banco [%s] n\u00e3o suportado!", conn.getMetaData().getDatabaseProductName()));
		}
		
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			// Each of the three queries has exactly one marker, so only the schema is bound.
			ps.setString(1, schema);
			
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// String.matches requires the whole name to match. "SEQ_.*" accepts
					// "SEQ_ORDERS" but not "MY_SEQ_ORDERS". The regex must not be null.
					if (rs.getString("SEQUENCE_NAME").matches(sequenceNameRegex)) {
						Schema s = new Schema();
						s.setName(rs.getString("SCHEMA_NAME"));
						
						Sequence t = new Sequence();
						t.setSchema(s);
						t.setName(rs.getString("SEQUENCE_NAME"));

						list.add(t);
					}
				}
			}
		}
		
		return list;
	}	
}
