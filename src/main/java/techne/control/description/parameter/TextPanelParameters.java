/*
 * Turns the "_p_" client parameters of a text panel into typed values, adds one extra item, and
 * merges the result into the reference list through ValueList.interpolate.
 */
package techne.control.description.parameter;

import java.text.ParseException;

import techne.ArrayLib;
import techne.StrLib;
import techne.ValueList;
import techne.control.description.DescriptionInput;
import techne.wrapper.ReferenceInfo;

public class TextPanelParameters extends DescriptionParameters {

	private int[] parameterTypes;
	
	private ReferenceInfo referenceInfo;

	public TextPanelParameters(final DescriptionInput input, 
			final int[] parameterTypes, final ReferenceInfo referenceInfo) {
		super(input);
		
		this.parameterTypes = parameterTypes;
		
		this.referenceInfo = referenceInfo;
	}

	public Object[] getValues() {
		Object[] clientValues;
		// With no types, no client parameters are read, and only the inserted item reaches
		// interpolate.
		if (parameterTypes == null)
			clientValues = new Object[0];
		else {
			String[] clientParameters = StrLib.convertToStringArray(
					getClientParameters("_p_", parameterTypes.length, true));
			try {
				clientValues = StrLib.typeInvariantValue(clientParameters, parameterTypes);
			} catch (ParseException e) {
				// A value that fails to parse is reported as a RuntimeException with a fixed
				// message.
				throw new RuntimeException("Os parâmetros passados são inválidos");
			}
		}

		clientValues = ArrayLib.insertItem(clientValues, -1, String.class.getName());

		return ValueList.interpolate(referenceInfo, clientValues);

	}

}
