package techne;

import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.Array;
import java.nio.charset.Charset;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import oracle.sql.BLOB;
import oracle.sql.CLOB;

import techne.control.description.IPartialList;
import techne.data.ConnectionBase;
import techne.data.IConnectionCustomizer;
import techne.data.description.ApplicationDescription;
import techne.data.description.ITypeDescription;

public class DataLib {

	public static final int ARRAY_NUMBER = 10000;
	public static final int ARRAY_VARCHAR = 10001; 
	public static final int ARRAY_DATE = 10002; 
	
	public static String toCultureJSON(Collection<Object[]> records) {
		return toJSON(records, null, false);
	}

	public static String toInvariantJSON(Collection<Object[]> records) {
		return toJSON(records, null, true);
	}

	public static String toJSON(Collection<Object[]> records, String[] columnNames, boolean useInvariantValues) {
		StringBuilder b = new StringBuilder();
		boolean first = true;
		for (Object[] record : records) {
			if (first) {
				first = false;
			} else {
				b.append(",");
			}
			toJSON(b, record, columnNames, useInvariantValues);
		}
		return "[" + b.toString() + "]";
	}

	public static String toCultureJSON(Object[] array) {
		return toJSON(array, null, false);
	}

	public static String toInvariantJSON(Object[] array) {
		return toJSON(array, null, true);
	}

	private static String toJSON(Object[] array, String[] columnNames, boolean useInvariantValues) {
		StringBuilder b = new StringBuilder();
		toJSON(b, array, columnNames, useInvariantValues);
		return b.toString();
	}
	
	private static void toJSON(StringBuilder b, Object[] array, String[] columnNames, boolean useInvariantValues) {
		if (array == null) {
			b.append("null");
		} else {
			b.append((columnNames == null) ? "[" : "{");
			int count = (columnNames != null) ? Math.min(array.length, columnNames.length) : array.length;
			for (int i = 0; i < count; i++) {
				if (i > 0) b.append(",");
				if (columnNames != null) {
					b.append(columnNames[i] + ":");
				}
				if (useInvariantValues) {
					b.append(toInvariantJSONString(array[i]));
				} else {
					b.append(toCultureJSONString(array[i]));
				}
			}
			b.append((columnNames == null) ? "]" : "}");
		}
	}
	
	
	public static String toCultureJSONString(Object value) {
		return jsonQuote(StrLib.toCultureString(value));
	}

	public static String toInvariantJSONString(Object value) {
		return jsonQuote(StrLib.toInvariantString(value));
	}

	public static String jsonQuote(String s) {
		if (s == null) return "null";
		s = s.replace("\\", "\\\\");
		s = s.replace("\n", "\\n");
		s = s.replace("\r", "\\r");
		s = s.replace("\t", "\\t");
		s = s.replace("'", "\\'");
		return "'" + s + "'";
	}

	public static void print(PrintStream out, IPartialList<?> result) {
		out.printf("TOTAL: %d%n", result.getTotal());
		for (Object r : result) {
			out.printf("  %s%n", JsonLib.toJson(r));
		}		
	}	

	public static int toSqlType(String sqlTypeName) {
		if (sqlTypeName == null) {
			throw new IllegalArgumentException("DataType não informado");
		}
		int index = TYPE_LIST.indexOf(sqlTypeName.toLowerCase());
		if (index < 0) {
			throw new IllegalArgumentException("Tipo não suportado: " + sqlTypeName);
		}
		return TYPE_CODE[index];
	}

	public static int toSqlType(Class<?> c) {
		if (!c.getCanonicalName().equals("byte[]")) {
			while (c.isArray()) {
				c = c.getComponentType();
			}
		}		
		int index = CLASS_LIST.indexOf(c);
		if (index < 0) {
			throw new IllegalArgumentException(String.format("Tipo não suportado: %s", c.getName()));
		}
		return CLASS_CODE[index];
	}

	public static Class<?> toJavaType(String sqlTypeName) {
		int index = TYPE_LIST.indexOf(sqlTypeName.toLowerCase());
		if (index < 0) {
			throw new IllegalArgumentException("Tipo não suportado: " + sqlTypeName);
		}
		return TYPE_CLASS_LIST[index];
	}

	public static Class<?> toJavaType(int sqlType) {
		return toJavaType(fromSqlType(sqlType));
	}

	public static Class<?>[] toJavaType(int[] sqlTypes) {
		Class<?>[] javaTypes = new Class[sqlTypes.length];
		for (int i = 0; i < sqlTypes.length; i++) { 
			javaTypes[i] = toJavaType(sqlTypes[i]);
		}
		return javaTypes;
	}

	public static String javaTypeToString(int javaType) {
		switch (javaType) {
		case Types.VARCHAR: return "VARCHAR";
		case Types.NUMERIC: return "NUMERIC";
		case Types.TIMESTAMP: return "TIMESTAMP";
		default: return Integer.toString(javaType);
		}
	}

	public static String toCronosType(Class<?> javaTypeName) {
		int i = 0;
		for (Class<?> c : TYPE_CLASS_LIST) {
			if (c == javaTypeName) {
				return TYPE_LIST.get(i);
			}
			i++;
		}
		if (javaTypeName == Integer.class || javaTypeName == Long.class) {
			return "number";
		} else {
			throw new IllegalArgumentException("Tipo não suportado: " + javaTypeName);
		}
	}

	public static String fromSqlType(int sqlType) {
		String sqlTypeName;
		switch (sqlType) {
		case Types.CLOB:
		case Types.VARCHAR: sqlTypeName = "VARCHAR"; break; 
		case Types.NUMERIC: 
		case Types.FLOAT: sqlTypeName = "NUMBER"; break; 
		case Types.TIMESTAMP: sqlTypeName = "DATE"; break;
		case ARRAY_NUMBER: sqlTypeName = "ARRAY_NUMBER"; break;
		case ARRAY_VARCHAR:
		case Types.ARRAY: sqlTypeName = "ARRAY_VARCHAR"; break; 
		case ARRAY_DATE: sqlTypeName = "ARRAY_DATE"; break; 
		default: throw new UnsupportedOperationException();
		}
		return sqlTypeName;
	}

	public static String fromCronosType(int cronosType) {
		String sqlTypeName;
		switch(cronosType) {
		case 8: sqlTypeName = "numeric"; break;
		case 9: sqlTypeName = "datetime"; break;
		case 10: sqlTypeName = "varchar"; break;
		case 11: sqlTypeName = "char"; break;
		case 12:
		case 13:
		case 15: sqlTypeName = "text"; break;
		default: throw new UnsupportedOperationException();
		}
		return sqlTypeName;
	}

	public static int toCronosType(String sqlTypeName) {
		if ("numeric".equals(sqlTypeName)) {
			return 8;
		} else if ("datetime".equals(sqlTypeName)) {
			return 9;
		} else if ("varchar".equals(sqlTypeName)) {
			return 10;
		} else if ("char".equals(sqlTypeName)) {
			return 11;
		} else if ("text".equals(sqlTypeName)) {
			return 15;
		} else {
			throw new UnsupportedOperationException();
		}
	}

	public static Object[] fixTypes(Object[] values, Class<?>[] types) {
		Object[] result = new Object[values.length];
		for (int i = 0; i < values.length; i++) {
			if (values[i] == null || values[i].getClass() == types[i] || types[i] == Object.class) {
				result[i] = values[i];
			} else {
				if (types[i].isArray()) {
					result[i] = fixTypeArray(values[i], types[i]);
				} else if (values[i].getClass().isArray()) {
					result[i] = fixType(((Object[])values[i])[0], types[i]);
				} else {
					result[i] = fixType(values[i], types[i]);
				}
			}
		}
		return result;
	}
	
	private static <T> T[] fixTypeArray(Object value, Class<T> type) {
		Object[] values = (Object[])value;
		Object[] params = (Object[]) Array.newInstance(type.getComponentType(), values.length);
		for (int i = 0; i < values.length; i++) {
			if (type.getComponentType() == String.class) {
				// tratar elementos nulos em array de String
				if (values[i] != null) {
					params[i] = values[i].toString();
				}
			} else {
				params[i] = fixType(values[i], type.getComponentType());
			}
		}
		return (T[]) params;
	}

	@SuppressWarnings("unchecked")
	public static <T> T fixType(Object value, Class<T> type) {
		if (value == null) {
			return null;
		} else if (type.isAssignableFrom(value.getClass())) {
			return (T) value;
		} else if (type == String.class) {
			if (value instanceof Character) {
				return (T)((Character) value).toString();
			} else if (value instanceof CLOB) {
				return (T)extractClob((CLOB)value);
			} else if (value instanceof BLOB) {
				return (T)extractBlob((BLOB)value, Charset.defaultCharset());
			} else if (value instanceof java.math.BigDecimal) {
				return (T)((java.math.BigDecimal)value).toPlainString();
			}
		} else if (type == Character.class) {
			if (value instanceof String) {
				int length = ((String)value).length();
				if (length == 0 || "\u0001\u0002\u0003".equals(value)) {
					return null;
				} else if (length == 1) {
					return (T)(Character)((String)value).charAt(0);
				} else {
					throw new IllegalArgumentException("DataLib.fixType(): Strings com mais de 1 caractere não podem ser convertidos para java.lang.Character");
				}
			}
		} else if (type == Integer.class) {
			if (value instanceof java.math.BigDecimal) {
				return (T)(Integer)((java.math.BigDecimal)value).intValueExact();
			} else if (value instanceof Long) {
				return (T)(Integer)Math.toIntExact((Long)value);
			}
		} else if (type == java.math.BigDecimal.class) {
			if (value instanceof Integer) {
				return (T)new java.math.BigDecimal((Integer)value);
			} else if (value instanceof Long) {
				return (T)new java.math.BigDecimal((Long)value);
			} else if (value instanceof Double) {
				return (T)java.math.BigDecimal.valueOf((Double)value);
			} else if (value instanceof Byte) {
				return (T)new java.math.BigDecimal((Byte)value);
			}
		} else if (type == java.lang.Long.class) {
			if (value instanceof java.math.BigDecimal) {
				return (T)(Long)((java.math.BigDecimal)value).longValue();
			} else if (value instanceof java.lang.Integer) {
				return (T)(Long)((java.lang.Integer)value).longValue();
			}
		} else if (type == java.lang.Double.class) {
			if (value instanceof java.math.BigDecimal) {
				return (T)(Double)((java.math.BigDecimal)value).doubleValue();
			}
		} else if (type == java.lang.Short.class) {
			if (value instanceof java.math.BigDecimal) {
				return (T)(Short)((java.math.BigDecimal)value).shortValue();
			} else if (value instanceof java.lang.Integer) {
				return (T)(Short)((java.lang.Integer)value).shortValue();
			}
		} else if (type == java.lang.Byte.class) {
			if (value instanceof java.math.BigDecimal) {
				return (T)(Byte)((java.math.BigDecimal)value).byteValue();
			}
		} else if (type == java.lang.Boolean.class) {
			String boolValue = (String)value;
			if (boolValue.equalsIgnoreCase("true") || boolValue.equalsIgnoreCase("false")) {
				return (T)Boolean.valueOf((String)value);
			} else if (("").equals(boolValue)) {
				return null;
			} else {
				throw new IllegalArgumentException(String.format("DataLib.fixType(): não foi possível efetuar o parse para valor booleano: '%s' não é um valor válido", boolValue));
			}
		} else if (type == java.util.Date.class) {
			if (value instanceof oracle.sql.TIMESTAMP) {
				try {
					return (T)((oracle.sql.TIMESTAMP)value).timestampValue();
				} catch (SQLException e) {
					throw new RuntimeException(e);
				}
			}
		} else if (type == UUID.class) {
			if (value instanceof String) {
				return (T) UUID.fromString((String) value);
			}
		}
		if (value instanceof String) {
			throw new IllegalArgumentException("DataLib.fixType(): parse de strings não permitido");
		} else {
			throw new UnsupportedOperationException(String.format("DataLib.fixType(): incluir a conversão de %s para %s", value.getClass().getName(), type.getName()));
		}
	}

	public static Object fixType(Object value, int toDataType) {
		if (value == null) return null;
		Class<?> valueType = value.getClass(); 
		switch (toDataType) {
		case Types.NUMERIC: 
			if (valueType == String.class) { 
				throw new FixTypeException();
			} else {
				return fixType(value, java.math.BigDecimal.class);
			}	
		case Types.VARCHAR: 
			if (valueType != String.class) {
				throw new FixTypeException();
			} else {
				return value;
			}
		case Types.TIMESTAMP: 
			if (valueType == String.class) {
				throw new FixTypeException();
			} else {
				return fixType(value, java.util.Date.class);
			}
		default: 
			throw new UnsupportedOperationException();
		}
	}

	public static class FixTypeException extends RuntimeException {
		private static final long serialVersionUID = 540945143088820386L;
	}
	
	private static final List<String> TYPE_LIST = Arrays.asList(new String[] { "varchar", "varchar2", "char", "text", "number", "numeric", "decimal", "date", "datetime", "float", "blob", "varray", "clob", "long raw", "array_number", "array_varchar", "array_date", "long", "integer" });
	private static final int[] TYPE_CODE = {	Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.NUMERIC, Types.NUMERIC, Types.NUMERIC, Types.TIMESTAMP, Types.TIMESTAMP, Types.FLOAT, Types.BLOB, Types.ARRAY, Types.CLOB, Types.LONGVARBINARY, ARRAY_NUMBER, ARRAY_VARCHAR, ARRAY_DATE, Types.LONGVARCHAR, Types.INTEGER };
	private static final Class<?>[] TYPE_CLASS_LIST = { String.class, String.class, Character.class, String.class, java.math.BigDecimal.class, java.math.BigDecimal.class, java.math.BigDecimal.class, java.util.Date.class, java.util.Date.class, java.lang.Double.class, byte[].class, String[].class, String.class, byte[].class, String[].class, String[].class, String[].class, String.class, Integer.class };
	private static final List<Class<?>> CLASS_LIST = Arrays.asList(new Class<?>[] { Boolean.class, String.class, Character.class, Byte.class, Short.class, Integer.class, Long.class, java.math.BigDecimal.class, java.util.Date.class,  java.sql.Date.class,  java.sql.Timestamp.class, Double.class, Float.class, byte[].class, String.class, java.sql.Blob.class, String.class, Integer.class, Object.class });
	private static final int[] CLASS_CODE = { Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.NUMERIC, Types.NUMERIC, Types.NUMERIC, Types.NUMERIC, Types.NUMERIC, Types.TIMESTAMP, Types.TIMESTAMP, Types.TIMESTAMP, Types.NUMERIC, Types.NUMERIC, Types.LONGVARBINARY, Types.CLOB, Types.BLOB, Types.LONGVARCHAR, Types.INTEGER, Types.JAVA_OBJECT };

	public static IConnectionCustomizer createConnectionCustomizer(String className) {
		try {
			Class<?> c = Globals.classLoader.loadClass(className);
			return (IConnectionCustomizer)ClassLib.newInstance(c);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException("Classe de customização de conexão não encontrada", e);
		}
	}

	public static Object[] getMetaData(String application, String sqlSelect, int paramCount, int[] paramTypes) throws SQLException {
		
		boolean openAnonymousConnection = !Globals.requestConnectionIsOpen(application);
		
		Connection cn;
		
		if (openAnonymousConnection) {
			ApplicationDescription applicationDescription = ApplicationDescription.getApplication(application);
			cn = ConnectionBase.openAnonymousConnection(applicationDescription.getJndiName());
		} else {
			cn = Globals.getRequestConnection(application);
		}
		
		try {
			return getMetaData(cn, sqlSelect, paramCount, paramTypes);
		} finally {
			if (openAnonymousConnection) {
				cn.close();
			}
		}
	}
	
	private static Object[] getMetaData(Connection cn, String sqlSelect, int paramCount, int[] paramTypes) throws SQLException {
		if (sqlSelect == null || "".equals(sqlSelect)) {
			return null;
		} else {
			// ATENÇÃO se houver order by não sera possível executar um select envolto em outro select devido à sintaxe do SQLServer:
			// SQL Server does not allow ORDER BY clauses in subqueries 
			String newSqlSelect  = "SELECT * FROM (" + sqlSelect + ") \" _aux_ \" WHERE 0 = 1";
			String[] columnNames = null;
			ITypeDescription[] typeDescriptions = null;
			try {
				try (PreparedStatement st = ConnectionBase.createPreparedStatement(cn, newSqlSelect, new Object[paramCount], paramTypes)) {
					st.execute();
					ResultSetMetaData meta = st.getMetaData();
					columnNames = new String[meta.getColumnCount()];
					typeDescriptions = new ITypeDescription[meta.getColumnCount()];
					for (int i = 0; i < columnNames.length; i++) {
						columnNames[i] = meta.getColumnName(i + 1).toLowerCase();
						if (!allowedColumnName(columnNames[i])) {
							throw new IllegalStateException("A coluna do select não possui nome: " + columnNames[i]);
						}
						final int dataType, precision, scale;
						try {
							dataType = toSqlType(meta.getColumnTypeName(i + 1));
						} catch (Exception ex) {
							ex.printStackTrace(); // ignora colunas de tipo não suportado
							continue;
						}
						precision = meta.getPrecision(i + 1);
						scale = meta.getScale(i + 1);
						if (dataType == Types.VARCHAR) {
							int displaySize = meta.getColumnDisplaySize(i + 1);
							typeDescriptions[i] = new ITypeDescription() {
								@Override public int getType() { return dataType; }
								@Override public int getPrecision() { return displaySize; }
								@Override public int getScale() { return (scale < 0) ? 0 : scale; }
							};						
						} else {
							typeDescriptions[i] = new ITypeDescription() {
								@Override public int getType() { return dataType; }
								@Override public int getPrecision() { return precision; }
								@Override public int getScale() { return (scale < 0) ? 0 : scale; }
							};
						}
					}
					if (repetitionExists(columnNames) >= 0) {
						System.err.println("*** ATENÇÃO: existem colunas com o mesmo nome na consulta informada: " + sqlSelect);				
					}
				} 
			} catch (SQLException e) {
			    throw new RuntimeException(e.getMessage(), e);
			}
			return (columnNames == null || typeDescriptions == null) ? null : new Object[] { columnNames, typeDescriptions };
		}
	}

    public static String extractBlob(Blob blob, Charset charset) {
        try {
			return new String(blob.getBytes(1, (int)blob.length()), charset);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
    }
    
    public static String extractClob(Clob clob) {
		try {
			try (Reader clobReader = clob.getCharacterStream()) {
				char[] buffer = new char[512000];
				int read = 0;
				// retorna apenas até 512000 * 2 bytes
				int bufflen = buffer.length;
				String part = "";
				int total = 0;
				while (total < bufflen && (read = clobReader.read(buffer, total, bufflen - total)) > 0) {
					total += read;
				}
				if (total > 0) {
					part = new String(buffer, 0, total);
				}
				if ((read = clobReader.read(buffer, 0, bufflen)) > 0) {
						part += "..."; // trunca
				}
				return part;
			}
		} catch (IOException | SQLException e) {
			throw new RuntimeException(e);
		}
    }

	private static <T> int repetitionExists(T[] array) {
		for (int i = 0; i < array.length - 1; i++) {
			for (int j = i + 1; j < array.length; j++) {
				if (array[i].equals(array[j])) {
					return i;
				}
			}
		}
		return -1;
	}
	
    private static final int[] NOT_ALLOWED_COLUMNNAME_CHARS = { ' ', '|', '+' };
	
	private static boolean allowedColumnName(String columnName) {
		for (int i : NOT_ALLOWED_COLUMNNAME_CHARS) {
			if (columnName.indexOf(i) >= 0) {
				return false;
			}
		}
		return true;
	}
}
