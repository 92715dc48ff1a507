/*
 * Adds a list of parameter rows, each row an Object array.
 */
package techne.control.description.parameter;

import java.util.List;

public interface IExecMethodParameters extends IDescriptionParameters {
	public List<Object[]> getParametersList();
}
