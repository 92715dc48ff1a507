package techne.format.ext.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Acrescenta diretivas de includes de javascripts externos
 * na montagem da página de um application do ExtJS.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface IncludeExternalScripts {
   /**
    * Lista de scripts externos a serem incluídos.  
    */
   String[] externalScripts();
}
