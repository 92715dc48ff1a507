package techne.cronos.annotation;

/**
 * SQL type of a {@link Column}: the type names that ReflectionWrapper.javaTypeToSQl gives.
 */
public enum ColumnType {
	BIGINT, BIT, DECIMAL, DOUBLE, DATE, INTEGER, TIMESTAMP, TIME, BINARY, BLOB, CLOB, VARCHAR
}
