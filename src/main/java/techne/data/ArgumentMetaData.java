/*
 * Reads the arguments of an Oracle stored procedure, standalone or inside a package, from the data
 * dictionary and turns each row into a read-only record of name, SQL type, direction and array
 * type. Both query overloads first resolve the object id, following a same-named synonym when no
 * own object matches. They then run one shared row mapper with positional parameters. Rows come
 * back in declared position order and cover only top-level arguments, those with data_level 0.
 */
package techne.data;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import techne.DataLib;

public final class ArgumentMetaData {
	
	public String getArgumentName() {
		return argumentName;
	}
	public int getSqlType() {
		return sqlType;
	}
	public boolean isIn() {
		return in;
	}
	public boolean isOut() {
		return out;
	}
	public OracleSpecific.VArray_Types getTypeName() {
		return typeName;
	}

	private String argumentName;
	private int sqlType;
	private boolean in;
	private boolean out;
	private OracleSpecific.VArray_Types typeName;
		
	public static List<ArgumentMetaData> query(Connection cn, String storedProcedureName) throws SQLException {
		// Non-Oracle connections are rejected with an unchecked exception before any query runs.
		if (!ConnectionBase.isOracle(cn)) {
			throw new RuntimeException("Atualmente o Cronos suporta apenas StoredProcedures do Banco de Oracle");
		}
		Object objectId = queryObjectId(cn, "PROCEDURE", storedProcedureName);
			
		return executeQuery(cn, "SELECT argument_name, data_type, in_out, type_name FROM all_arguments WHERE object_id = ? AND data_level = ? ORDER BY position", objectId, 0);		
	}
	
	public static List<ArgumentMetaData> query(Connection cn, String packageName, String procedureName) throws SQLException {
		// Both names are uppercased to match how the dictionary stores them; the procedure name
		// filters all_arguments by object_name within the package id.
		Object objectId = queryObjectId(cn, "PACKAGE", packageName.toUpperCase());
		return executeQuery(cn, "SELECT argument_name, data_type, in_out, type_name FROM all_arguments WHERE object_id = ? AND object_name = ? AND data_level = ? ORDER BY position", objectId, procedureName.toUpperCase(), 0);
	}
	
	/**
	 * Looks the name up among the current user's objects of the given type; if absent, reads the
	 * owner and name behind a same-named synonym and looks those up in all_objects. Returns null
	 * when neither lookup matches.
	 */
	private static Object queryObjectId(Connection cn, String objectType, String objectName) throws SQLException {
		Object objectId = ConnectionBase.execScalar(cn, "SELECT object_id FROM user_objects WHERE object_name = ? AND object_type = ?", new Object[]{objectName.toUpperCase(), objectType});
		if (objectId == null) {
			// Verifica se não é um SYNONYM
			Object[] recSyn = ConnectionBase.queryFirstRow(cn, "SELECT table_owner, table_name FROM user_synonyms WHERE synonym_name = ?", new Object[]{objectName.toUpperCase()});
			if (recSyn!= null) {
				objectId = ConnectionBase.execScalar(cn, "SELECT object_id FROM all_objects WHERE owner = ? AND object_name = ? AND object_type = ?", new Object[]{recSyn[0], recSyn[1], objectType});
			}
		}
				
		return objectId;
	}
	
	/**
	 * Parameters are bound in order from index 1, as JDBC numbering requires, and each row is
	 * filled through the private constructor.
	 */
	private static List<ArgumentMetaData> executeQuery(Connection cn, String sql, Object... parameters) throws SQLException {		List<ArgumentMetaData> list;

		try (PreparedStatement st = cn.prepareStatement(sql)) {
			for (int i = 0; i < parameters.length; i++) {
				st.setObject(i + 1, parameters[i]);
			}
			try (ResultSet rs = st.executeQuery()) {
				list = new ArrayList<ArgumentMetaData>();
				
				while (rs.next()) {
					ArgumentMetaData meta = new ArgumentMetaData();
					meta.argumentName = rs.getString(1);
					meta.sqlType = DataLib.toSqlType(rs.getString(2));
					String inOut = rs.getString(3);
					// Direction text other than IN, OUT or IN/OUT leaves both flags false.
					if ("IN".equalsIgnoreCase(inOut)) {
						meta.in = true;
						meta.out = false;
					} else if ("OUT".equalsIgnoreCase(inOut)) {
						meta.in = false;
						meta.out = true;
					} else if ("IN/OUT".equalsIgnoreCase(inOut)) {
						meta.in = true;
						meta.out = true;
					}
					// A non-null type name must match one of the three known array type names
					// exactly, or getEnum throws; a null type name stays null.
					meta.typeName = rs.getString(4) != null? OracleSpecific.VArray_Types.getEnum(rs.getString(4)) : null;
					
					list.add(meta); 
				}
			}
		}
		
		return list;
	}

	private ArgumentMetaData() {	
	}
	
	public ArgumentMetaData(String argumentName, int sqlType, boolean in, boolean out, String typeName){
		this.argumentName = argumentName;
		this.sqlType = sqlType;
		this.in = in;
		this.out = out;
		// valueOf needs a constant name such as VARCHAR, not the database type name that getEnum
		// matches; null or unknown names throw.
		this.typeName = OracleSpecific.VArray_Types.valueOf(typeName);
	}

}
