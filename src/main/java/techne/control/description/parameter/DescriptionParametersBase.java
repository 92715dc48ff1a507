/*
 * Reads and writes attributes through the session attributes of the DescriptionInput's attributes
 * handler, and keeps controller parameters in a plain field. Without an input, as after the
 * no-argument constructor, both attribute methods throw UnsupportedOperationException. Controller
 * parameters are null until setControllerParameters is called.
 */
package techne.control.description.parameter;

import techne.control.description.DescriptionInput;

/**
 * Encapsula os parâmetros passados pelo cliente.
 * 
 */
public abstract class DescriptionParametersBase implements IDescriptionParameters {
    public DescriptionParametersBase() {
        this(null);
    }
    
    public DescriptionParametersBase(DescriptionInput input) {
        descriptionInput = input;
    }  

    /**
     * Field initializers run before the constructor body, so this null is set first and the
     * constructor's assignment is not overwritten.
     */
    private DescriptionInput descriptionInput = null;
    private Object[] controllerParameters;    
   
    
    @Override
    public Object getAttribute(String name) {
            if(descriptionInput == null)
                    throw new UnsupportedOperationException();
            return descriptionInput.getAttributesHandler().getSessionAttribute(name);
    }

    @Override
    public void setAttribute(String name, Object value) {
            if(descriptionInput == null)
                    throw new UnsupportedOperationException();
            descriptionInput.getAttributesHandler().setSessionAttribute(name, value);
    }
    

    @Override
    public Object[] getControllerParameters() {
        return controllerParameters;
    }

    @Override
    public void setControllerParameters(Object[] controllerParameters) {
        // The array is kept by reference, so later changes to it by the caller are seen by
        // getControllerParameters.
        this.controllerParameters = controllerParameters;
    }
}
