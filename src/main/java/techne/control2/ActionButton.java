/*
 * Declares a form-panel field rendered with the xtype "actionbutton" that exposes controller and
 * event hooks and builds an ExecMethod from a Descriptor. The nested Converter supplies an
 * ItemConverter that turns each ActionButton into a FormPanelDescription.ActionButtonInfo. Each
 * info pairs the button with a freshly initialised ExecMethod, the application name and the
 * descriptor.
 */
package techne.control2;

import techne.StrLib;
import techne.control.description.Controller;
import techne.control.description.Descriptor;
import techne.control.description.FormPanelDescription;
import techne.control.description.IHasController;
import techne.control.description.IHasEvent;
import techne.control.impl.ExecMethod;
import techne.layout.ComponenteTree;

public class ActionButton 
        extends FormPanelField
        implements IHasController, IHasEvent {

    /**
     * The no-argument constructor passes a null name on to the named constructor.
     */
    public ActionButton() {
        this(null);
    }

    public ActionButton(String nome) {
        super(nome);
    }
    
    @Override
    public String getXType(ComponenteTree componentes) {
        return "actionbutton";
    }

    /**
     * A new ExecMethod is created on every call and nothing is cached, so two calls with the same
     * descriptor return separate objects.
     */
    public ExecMethod getExecMethod (Descriptor descriptor) {
        ExecMethod execMethod = new ExecMethod(this);
        // init runs with the descriptor before the object is returned, so callers always receive
        // an initialised ExecMethod.
        execMethod.init(descriptor);
        return execMethod;
    }

    /*
     * overrides do IHasController
     * Repasse para a implementação na classe base.
     */
    @Override
    public Controller getControllerBefore(Descriptor descriptor) {
        // Each of the three hook methods forwards to the matching underscore-prefixed method
        // inherited from the base class.
        return _getControllerBefore(descriptor);
    }
    @Override
    public Controller getControllerAfter(Descriptor descriptor) {
        return _getControllerAfter(descriptor);
    }
    @Override
    public Controller getEventHandler (Descriptor descriptor) {
        return _getEventHandler(descriptor);
    }

    public static class Converter {

        /**
         * applicationName and descriptor are captured by the anonymous converter, so every button
         * converted by one converter shares the same application and descriptor.
         */
        public static StrLib.ItemConverter<ActionButton, 
                FormPanelDescription.ActionButtonInfo> toActionButtonInfo(
                        String applicationName, Descriptor descriptor) {
            return new StrLib.ItemConverter<ActionButton,
                    FormPanelDescription.ActionButtonInfo> () {
                @Override
                public FormPanelDescription.ActionButtonInfo convert(
                        final ActionButton actionButton) {
                    ExecMethod execMethod = actionButton.getExecMethod(
                            descriptor);
                    return new  FormPanelDescription.ActionButtonInfo(
                            actionButton, 
                            applicationName, execMethod, descriptor);
                }
            };
        }
    }
}
