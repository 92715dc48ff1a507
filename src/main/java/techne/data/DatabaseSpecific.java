/*
 * Abstracts database-dependent array conversion and callable-statement parameter binding; create
 * returns the Oracle implementation.
 */
package techne.data;

import java.sql.Array;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

public abstract class DatabaseSpecific {
	
	public abstract Array toSqlArray(Connection cn, Object array, int sqlType) throws SQLException;
	
	public abstract void setObject(CallableStatement statement, int i, int sqlType, OracleSpecific.VArray_Types typeName, Object value) throws SQLException;
	
	public static DatabaseSpecific create() {
		return new OracleSpecific();
	}
}
