/*
 * An editable checkbox field that keeps its own ValueControl and reports its inherent data type as
 * a one-character VARCHAR with scale zero; event handling forwards to the inherited
 * implementation.
 */
package techne.control2;

import techne.control.description.Controller;
import techne.control.description.Descriptor;
import techne.control.description.IHasEvent;
import techne.control.impl.IValueControl;
import techne.control.impl.ValueControl;
import techne.data.description.ITypeDescription;

public class CheckBox extends EditField implements IValueControl, IHasEvent {

    /**
     * This instance is separate from the private ValueControl created in EditField;
     * getValueControl here returns this one.
     */
    private ValueControl valueControl = new ValueControl(this);

    public ITypeDescription inherentDataType () {
        // A new anonymous description is built on each call, always with type
        // java.sql.Types.VARCHAR and precision 1.
        return new ITypeDescription() {
            public int getType() { return java.sql.Types.VARCHAR; }
            public int getPrecision() { return 1; }
            public int getScale() { return 0; }
        };
    }
    
    public CheckBox() { this(null); }

    public CheckBox(String nome) {
        super(nome);
    }

    public ValueControl getValueControl() {
        return valueControl;
    }
    
    /*
     * overrides do IHasEvent
     * Repasse para a implementação na classe base.
     */
    public Controller getEventHandler (Descriptor descriptor) {
        return _getEventHandler(descriptor);
    }
}
