/*
 * Basic input control: it owns a ValueControl bound to itself and hands the event-handler lookup
 * to the base class unchanged.
 */
package techne.control;

import techne.control.base.Controle;
import techne.control.description.Controller;
import techne.control.description.Descriptor;
import techne.control.description.IHasEvent;
import techne.control.impl.IValueControl;
import techne.control.impl.ValueControl;

public class TextBox extends Controle implements IValueControl, IHasEvent {
	/**
	 * Created once per instance and returned by getValueControl, so callers share the same object.
	 */
	private ValueControl valueControl = new ValueControl(this);

	public TextBox() {
		this(null);
	}

	public TextBox(String nome) {
		super(nome);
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
