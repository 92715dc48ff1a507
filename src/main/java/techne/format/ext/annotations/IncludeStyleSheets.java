/*
 * Runtime-visible annotation for types that carries a list of style sheet names in its styleSheets
 * element.
 */
package techne.format.ext.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface IncludeStyleSheets {
   String[] styleSheets();
}
