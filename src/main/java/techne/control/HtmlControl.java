/*
 * Bare named component with no behaviour beyond its base class.
 */
package techne.control;

import techne.control.base.Componente;

/** Controle Html do X-Techne. */
public class HtmlControl extends Componente {

	public HtmlControl() { this( null ); }

	public HtmlControl( String nome ) {
    	super( nome );
	}
}
