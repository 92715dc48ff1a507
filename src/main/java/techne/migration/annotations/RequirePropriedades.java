/*
 * Declares a runtime-retained type annotation that lists property names, such as the "onChanged"
 * key named on GridOnChangeMigration.
 */
package techne.migration.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RequirePropriedades {
	public String[] propriedades();
}
