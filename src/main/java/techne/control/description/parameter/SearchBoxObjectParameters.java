package techne.control.description.parameter;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import techne.ArrayLib;
import techne.DataLib;
import techne.StrLib;
import techne.ValueList;
import techne.control.description.DescriptionInput;
import techne.control.description.QueryAttributes;
import techne.wrapper.IClientReference;
import techne.wrapper.IReference;
import techne.wrapper.IServerReference;
import techne.wrapper.ReferenceInfo;

public class SearchBoxObjectParameters extends ListDescriptionParametersBase {

	private int[] clientReferencesTypes;

	private ReferenceInfo referenceInfo;

	private int pageSize;
	
	private Method getMethod;

	private Method searchMethod;

	private int valueType;

	public SearchBoxObjectParameters(DescriptionInput input, 
								IClientReference[] clientReferences, 
								ReferenceInfo referenceInfo, int pageSize, 
								Method getMethod, Method searchMethod,
								int valueType) {
		super(input, clientReferences);

		this.clientReferencesTypes = ValueList.getDataTypes(clientReferences);

		this.referenceInfo = referenceInfo;

		this.pageSize = pageSize;

		this.getMethod = getMethod;

		this.searchMethod = searchMethod;

		this.valueType = valueType;
	}
	
	public Object[] getParameters() {
		final Object value;
		
		Object[] typedParameters;
		
		if (findValue()) {
			try {
				value = StrLib.typeInvariantValue(getQueryString(), valueType);
			} catch (ParseException e) {
				throw new RuntimeException(e);
			}
		}
		else
			value = getQueryString();
		
		
		List<IReference> methodParams = new ArrayList<>();
		methodParams.add(new IServerReference() {

			public Object getValue() {
				return value;
			}
		});
		
		Object[] p = getClientParameters();
		String[] parameters = ArrayLib.replace((String[]) (String[]) p, 
												"\u0001\u0002", null);
		Object[] clientValues;
		try {
			clientValues = StrLib.typeInvariantValue(parameters, 
															clientReferencesTypes);
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
		
		ReferenceInfo tempRef = new ReferenceInfo(methodParams);
		
		tempRef = tempRef.join(referenceInfo);
		
		final Class<?>[] parameterTypes;
		if (findValue())
			parameterTypes = getMethod.getParameterTypes();
		else
			parameterTypes = searchMethod.getParameterTypes(); 

		int indexQA = ArrayLib.indexOf(parameterTypes, QueryAttributes.class); 
		if (indexQA > -1) {
			final QueryAttributes qa = new QueryAttributes();
			qa.setStart(getStart());
			qa.setCount(pageSize);
			
			IServerReference queryAttributesReference = new IServerReference() {
				
				public Object getValue() {
					return qa;
				}
			};
			
			tempRef.insertReferenceAt(queryAttributesReference, indexQA);
		}
		
		typedParameters = ValueList.interpolate(tempRef, clientValues);

		typedParameters = DataLib.fixTypes(typedParameters, parameterTypes);
		
		return typedParameters;
	}	

}
