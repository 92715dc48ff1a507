package techne.format.ext.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Inclui uma lista de classes como "required" em uma classe Java.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface ExtRequire {
   /**
    * Nome das classes a serem adicionadas como "required"
    */
   String[] classes();
}
