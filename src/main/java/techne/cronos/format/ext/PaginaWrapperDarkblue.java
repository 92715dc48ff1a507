/*
 * Subclasses the base darkblue page wrapper without adding or overriding behaviour.
 */
package techne.cronos.format.ext;

public class PaginaWrapperDarkblue extends techne.format.ext.PaginaWrapperDarkblue {

}
