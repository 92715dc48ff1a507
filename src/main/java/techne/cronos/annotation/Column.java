/*
 * Describes how one value maps to a table column: name, type, table, DDL, comment, key and
 * constraint flags, and sizes. It is used as an element of FillMethodColumn.columns.
 */
package techne.cronos.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Documented
public @interface Column {
	String name();
	ColumnType type();
	String table() default "";
	String columnDefinition() default "";
	String comment() default "";
	boolean id() default false;	
	boolean unique() default false;
	boolean nullable() default true;
	boolean insertable() default true;
	boolean updatable() default true;
	int scale() default 0;
	int precision() default 0;
	int length() default 0;
}
