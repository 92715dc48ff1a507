/*
 * Marks methods with three boolean flags, all false by default, kept at runtime so reflection can
 * read them.
 */
package techne;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EP {
	boolean pre() default false;
	boolean pos() default false;
	boolean substitui() default false;
}
