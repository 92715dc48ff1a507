/*
 * Adds batch data to the base parameters: an operation array plus lists of PValues and OValues
 * rows.
 */
package techne.control.description.parameter;

import java.util.List;

public interface IBatchIUDParameters extends IDescriptionParameters {
	public Object[] getOp();
	public List<String[]> getPValues();
	public List<String[]> getOValues();

}
