package techne.control.description.parameter;

/**
 * Satisfies the parameter interface with no behaviour: both getters always return null and both
 * setters ignore their arguments.
 */
public class CalendarioDescriptionParameter implements IDescriptionParameters {

	@Override
	public Object getAttribute(String name) {
		return null;
	}

	@Override
	public void setAttribute(String name, Object value) {
		
	}

	@Override
	public Object[] getControllerParameters() {
		return null;
	}

	@Override
	public void setControllerParameters(Object[] controllerParameters) {
		
	}

}
