/*
 * Control with no visible part that only carries a value through its ValueControl.
 */
package techne.control;

import java.util.LinkedHashMap;
import java.util.Map;

import techne.control.base.Componente;
import techne.control.impl.IValueControl;
import techne.control.impl.ValueControl;

public class HiddenControl extends Componente implements IValueControl {

	private ValueControl valueControl = new ValueControl( this );
	/**
	 * Returns a new empty map on each call, so it exposes no attributes and changes made by
	 * callers are not kept.
	 */
	public Map<String, String> getAttributes(){ return new LinkedHashMap<String, String>();}

	public HiddenControl() { this( null ); }

	public HiddenControl( String nome ) {
    	super( nome );
	}

	@Override
	public ValueControl getValueControl() {
		return valueControl;
	}
}
