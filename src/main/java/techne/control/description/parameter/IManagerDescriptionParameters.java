/*
 * Single-operation variant: one op string with PValues, OValues and QValues arrays.
 */
package techne.control.description.parameter;

public interface IManagerDescriptionParameters extends IDescriptionParameters {
	public String getOp();
	public String[] getPValues();
	public String[] getOValues();
	public Object[] getQValues();
}
