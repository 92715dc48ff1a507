package techne.control.description.parameter;

import techne.ArrayLib;
import techne.StrLib;
import techne.ValueList;
import techne.control.description.DescriptionInput;
import techne.wrapper.IClientReference;

public class SearchBoxSelectParameters extends ListDescriptionParameters {

	private int[] clientReferencesTypes;
	
	public SearchBoxSelectParameters(DescriptionInput input,
			IClientReference[] clientReferences, int valueType) {		
		super(input, clientReferences, valueType);
		
		this.clientReferencesTypes = ValueList.getDataTypes(clientReferences);
	}
	
	public Object[] getParameters() {
		Object[] parameterValues = fillSelectParameterValues();
		parameterValues = ArrayLib.replace(parameterValues, "\u0001\u0002", null);
		return parameterValues;
	}

	private Object[] fillSelectParameterValues() {
		Object[] clientParameters = getClientParameters();		
		Object[] result = new Object[clientParameters.length];
		for (int i = 0; i < clientParameters.length; i++) {
			if (clientReferencesTypes[i] == java.sql.Types.DATE ||
				clientReferencesTypes[i] == java.sql.Types.TIMESTAMP ) {
				
				result[i] = StrLib.parseInvariantDate((String) clientParameters[i]);
			}
			else
				result[i] = clientParameters[i];
		}
		return result;
	}

}
