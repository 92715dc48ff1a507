/*
 * Rich-text editing field built on EditField that keeps its value in a ValueControl and sends
 * event lookup to the base helper.
 */
package techne.control;

import techne.control.description.Controller;
import techne.control.description.Descriptor;
import techne.control.description.IHasEvent;
import techne.control.impl.IValueControl;
import techne.control.impl.ValueControl;
import techne.control2.EditField;

/** Componente de edição de texto rico. */
public class HtmlEditor extends EditField implements IValueControl, IHasEvent {

	private ValueControl valueControl;
	
    public HtmlEditor() { 
    	this( null ); 
    }   
    
    public HtmlEditor( String nome ) {
    	super( nome );
    	// Assigned after the base constructor returns, so getValueControl returns null if called
    	// during that constructor; both constructors reach this line.
    	valueControl = new ValueControl( this );
	}
    
	@Override
	public ValueControl getValueControl() {		
		return valueControl;
	}


	@Override
	public Controller getEventHandler(Descriptor descriptor) {
		return _getEventHandler(descriptor);

	}

}
