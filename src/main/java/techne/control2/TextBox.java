/*
 * Editable text input that reports the client type "textfield" and exposes the event handler from
 * the inherited _getEventHandler.
 */
package techne.control2;

import techne.control.description.Controller;
import techne.control.description.Descriptor;
import techne.control.description.IHasEvent;
import techne.layout.ComponenteTree;

public class TextBox extends EditField implements IHasEvent {

	public TextBox() {
		this(null);
	}

	public TextBox(String nome) {
		super(nome);
	}

	@Override
	public String getXType(ComponenteTree componentes) {
		return "textfield";
	}

	@Override
	public Controller getEventHandler(Descriptor descriptor) {
		return _getEventHandler(descriptor);
	}

}
