/*
 * Declares a runtime-retained type annotation with no members, so only its presence carries
 * information.
 */
package techne.migration.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ClasseControleNotNull {
}
