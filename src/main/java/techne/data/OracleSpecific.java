/*
 * Binds Oracle-specific parameter kinds: CLOB text, arrays of three named collection types, blobs
 * and dates. Tomcat DBCP wrappers are unwrapped by reflection before Oracle-only steps, so the
 * casts and descriptor calls get the driver's own connection or statement. VArray_Types links each
 * database collection type name to a java.sql.Types code and to DataLib array codes.
 */
package techne.data;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.channels.UnsupportedAddressTypeException;
import java.sql.Array;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OraclePreparedStatement;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;

import techne.DataLib;
import techne.TechneException;

public class OracleSpecific extends DatabaseSpecific {
	
	protected OracleSpecific() {
	}

	@Override
	public Array toSqlArray(Connection cn, Object array, int type) throws SQLException {
		cn = getInnermost(cn,"org.apache.tomcat.dbcp.dbcp.DelegatingConnection");
		ArrayDescriptor arrayDescriptor;
		
		// Only VARCHAR, DATE and NUMERIC codes map to a collection type; any other code throws
		// UnsupportedOperationException.
		if (type == Types.VARCHAR) {
			arrayDescriptor = ArrayDescriptor.createDescriptor(VArray_Types.VARCHAR.getVArray_Types(), cn);
		} else if (type == Types.DATE) {
			arrayDescriptor = ArrayDescriptor.createDescriptor(VArray_Types.DATE.getVArray_Types(), cn);
		} else if (type == Types.NUMERIC) {
			arrayDescriptor = ArrayDescriptor.createDescriptor(VArray_Types.NUMERIC.getVArray_Types(), cn);
		} else {
			throw new UnsupportedOperationException();
		}
		
		Array oracleArray = new ARRAY(arrayDescriptor, cn, array);
		return oracleArray;
	}
	
	@Override
	public void setObject(CallableStatement st, int parameterIndex, int sqlType, VArray_Types typeName, Object value) throws SQLException {
		// The value must be a String and the unwrapped statement an Oracle wrapper, or a
		// RuntimeException without a message is thrown.
		if (sqlType == Types.CLOB) {
			st = getInnermost(st, "org.apache.tomcat.dbcp.dbcp.DelegatingCallableStatement");
			if (!isOracleStatement(st)) {
				throw new RuntimeException();
			}
			if (!(value instanceof String)) {
				throw new RuntimeException();
			}
			((OracleCallableStatement)st).setStringForClob(parameterIndex, (String)value);
		} else if (sqlType == Types.ARRAY) {
	        // typeName must be non-null here; its getType picks the collection type in toSqlArray.
	        st.setObject(parameterIndex, toSqlArray(st.getConnection(), value, typeName.getType()));
		} else if (sqlType == Types.BLOB && value instanceof java.sql.Blob) {
			st.setBlob(parameterIndex, (java.sql.Blob)value);
		} else {
			// java.util.Date values are bound as Timestamp
			if (value instanceof java.util.Date) {
				value = new java.sql.Timestamp(((java.util.Date)value).getTime());
			}
			st.setObject(parameterIndex, value);
		}
	}

	/**
	 * Walks the object's class chain for the named wrapper class; if found, calls its
	 * getInnermostDelegate reflectively, otherwise returns the object unchanged. A null delegate
	 * means the pool does not expose the underlying object, and the exception text points to the
	 * DBCP setting.
	 */
	private static <T> T getInnermost(T outter, String className) {

		Class<?> c = getDelegatingClass(outter.getClass(), className);
		if (c == null) {
			return outter;
		}
		Method m;
		try {
			m = c.getMethod("getInnermostDelegate");
		} catch (SecurityException e) {
			throw new RuntimeException(e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
		if (m == null) {
			throw new RuntimeException();
		}
		T inner;
		try {
			@SuppressWarnings("unchecked")
			T t = (T)m.invoke(outter);
			inner = t;
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		}
		if (inner == null) {
			throw new RuntimeException("Verificar se a opção accessToUnderlyingConnectionAllowed do DBCP está habilitada");
		}
		return inner;
	}

	/**
	 * Compares full class names, so a subclass of the wrapper also matches; returns null once the
	 * chain passes Object.
	 */
	private static Class<?> getDelegatingClass(Class<?> c, String className) {
		while (true) {
			if (className.equals(c.getName())) {
				return c;
			}
			c = c.getSuperclass();
			if (c == null) {
				return null;
			}
		}
	}

	/**
	 * Checks only the simple class name, so a class with that name in any package passes.
	 */
	private static boolean isOracleStatement(CallableStatement st) {		
        if ("OracleCallableStatementWrapper".equals(st.getClass().getSimpleName())){
            return true;
        }
        
        return false;
    }

	/**
	 * dataLibType selects the collection type name passed as the SQL type name of the null.
	 */
	public static void setNull(PreparedStatement statement, int i, int sqlType, int dataLibType) throws SQLException {
		statement.setNull(i, sqlType, VArray_Types.getType(dataLibType));
	}
	
	/**
	 * The descriptor needs the unwrapped connection, and the OraclePreparedStatement cast needs
	 * the unwrapped statement.
	 */
	public static void setArray(PreparedStatement statement, int i, Object values, int dataLibType) throws SQLException {
		Connection connection = statement.getConnection();
		connection = getInnermost(connection,"org.apache.tomcat.dbcp.dbcp.DelegatingConnection");
		ArrayDescriptor arraydesc = ArrayDescriptor.createDescriptor(VArray_Types.getType(dataLibType), connection);
		ARRAY array = new ARRAY(arraydesc, connection, values);
		statement = getInnermost(statement, "org.apache.tomcat.dbcp.dbcp.DelegatingPreparedStatement");
		((OraclePreparedStatement)statement).setARRAY(i, array);	        
	}
	
	/**
	 * Each constant carries a database collection type name, returned by getVArray_Types, and the
	 * java.sql.Types code of its elements, returned by getType.
	 */
	public enum VArray_Types{
		VARCHAR("HAD_TYP_ARRAY_VARCHAR2"){
			@Override
			public int getType() {
				return Types.VARCHAR;
			}
		},NUMERIC("HAD_TYP_ARRAY_NUMBER"){
			@Override
			public int getType() {
				return Types.NUMERIC;
			}
		},DATE("HAD_TYP_ARRAY_DATE"){
			@Override
			public int getType() {
				return Types.DATE;
			}
		};
		
		private final String type;
		
		private VArray_Types(String type){
			this.type = type;
		}
		
		/**
		 * Matches the database type name exactly and case-sensitively; any other name throws
		 * UnsupportedAddressTypeException.
		 */
		public static VArray_Types getEnum(String varray){
			if (varray.equals(DATE.getVArray_Types())){
				return DATE;
			} else 	if (varray.equals(VARCHAR.getVArray_Types())) {
				return VARCHAR;
			} else if (varray.equals(NUMERIC.getVArray_Types())){
				return NUMERIC;
			} else {
				throw new UnsupportedAddressTypeException();
			}
		}
		
		public String getVArray_Types(){
			return this.type;
		}
		
		public abstract int getType();
	
		/**
		 * 2003 is also accepted as a VARCHAR array, and unknown codes throw TechneException.
		 */
		public static String getType(int dataLibType){
			switch (dataLibType) {
			case DataLib.ARRAY_NUMBER:
				return NUMERIC.getVArray_Types();
			case 2003:
			case DataLib.ARRAY_VARCHAR:
				return VARCHAR.getVArray_Types();
			case DataLib.ARRAY_DATE:
				return DATE.getVArray_Types();
			}
			throw new TechneException("Tipo desconhecido");
		}
	}
	
}
