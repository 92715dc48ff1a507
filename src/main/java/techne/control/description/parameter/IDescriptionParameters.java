/*
 * Base contract for request parameters: named attributes and a controller parameter array, each
 * readable and replaceable.
 */
package techne.control.description.parameter;

public interface IDescriptionParameters {
	public Object getAttribute(String name);
	public void setAttribute(String name, Object value);
	public Object[] getControllerParameters();
	public void setControllerParameters(Object[] c);
	
}
