/*
 * Adds a value-type code to the list-parameter base. The code is set once at construction and only
 * exposed through its getter.
 */
package techne.control.description.parameter;

import techne.control.description.DescriptionInput;
import techne.wrapper.IClientReference;

public abstract class ListDescriptionParameters extends ListDescriptionParametersBase {
	private int valueType;

	protected ListDescriptionParameters(DescriptionInput input, IClientReference[] clientReferences, int valueType
			) {
		super(input, clientReferences);
		this.valueType = valueType;
	}
	
	public int getValueType() {
		return valueType;
	}
}
