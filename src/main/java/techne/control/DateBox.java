/*
 * Date input control that delegates value handling to a ValueControl bound to this instance. Its
 * inherent data type is TIMESTAMP with precision and scale 0, independent of any descriptor. Event
 * handling goes through the inherited _getEventHandler.
 */
package techne.control;

import java.sql.Types;

import techne.control.base.Controle;
import techne.control.description.Controller;
import techne.control.description.Descriptor;
import techne.control.description.IHasEvent;
import techne.control.impl.IInherentDataType;
import techne.control.impl.IValueControl;
import techne.control.impl.ValueControl;
import techne.data.description.ITypeDescription;

public class DateBox extends Controle implements IValueControl, IInherentDataType, IHasEvent {

    /**
     * One ValueControl per date box, created with a reference back to this control.
     */
    private ValueControl valueControl = new ValueControl(this);

    /**
     * Builds a new anonymous type description on each call; the descriptor argument is not
     * consulted.
     */
    @Override
    public ITypeDescription inherentDataType(Descriptor descriptor) {
        return new ITypeDescription() {

            @Override
            public int getType() {
                return Types.TIMESTAMP;
            }

            @Override
            public int getPrecision() {
                return 0;
            }

            @Override
            public int getScale() {
                return 0;
            }

        };
    }

    public DateBox() {
        this(null);
    }

    public DateBox(String nome) {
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
