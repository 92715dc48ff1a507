/*
 * Prepares the argument list for a fill method from client values and server references. When the
 * method asks for it, a QueryAttributes object carrying sort and paging is added to that list. The
 * values and their name map are computed lazily on the first getParameterValues or getParameters
 * call and reused after that. Parameter types come from the reflected method, derived from the
 * client reference SQL types when it declares fewer, or from the parsed signature when there is no
 * method. The named map skips the QueryAttributes slot and blank names.
 */
package techne.control.description.parameter;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import techne.ArrayLib;
import techne.DataLib;
import techne.Globals;
import techne.StrLib;
import techne.ValueList;
import techne.control.description.DescriptionInput;
import techne.control.description.FieldsWrapper;
import techne.control.description.MethodSignatureParser;
import techne.control.description.QueryAttributes;
import techne.wrapper.IClientReference;
import techne.wrapper.IServerReference;
import techne.wrapper.ReferenceInfo;

public class QueryObjectDescriptionParameters extends QueryParametersBase {

	private Method method;
	private MethodSignatureParser fillMethod;
	private ReferenceInfo referenceInfo;
	private IClientReference[] clientReferences;
	private FieldsWrapper fieldsWrapper;
	private int pageSize;
	private Object[] parametersValues;


	public QueryObjectDescriptionParameters(DescriptionInput input,
			Method method, MethodSignatureParser fillMethod,
			ReferenceInfo referenceInfo, IClientReference[] clientReferences, 
			FieldsWrapper fieldsWrapper, int pageSize, boolean allowSelectAll) {
		super(input, clientReferences.length, allowSelectAll);
		this.method = method;
		this.fillMethod = fillMethod;
		this.referenceInfo = referenceInfo;
		this.clientReferences = clientReferences;
		this.fieldsWrapper = fieldsWrapper;
		this.pageSize = pageSize;
	}

	@Override
	public Object[] getParameterValues() {
		// init fills both fields together, so checking either one is enough.
		if(parameters == null) {
			init();
		}
		return parametersValues;
	}
	
	private Map<String, Object> parameters = null;
	public Map<String, Object> getParameters() {
		if(parameters == null) {
			init();
		}
		return parameters;
	}
	
	@Override
	public boolean isQueryById() {
		return false;
	}

	private void init() {
		parametersValues  = createParametersValues();
		parameters = zipParameters(fillMethod.getParameterNames(), parametersValues);
	}

	protected Object[] createParametersValues() {

		int[] clientReferencesTypes = ValueList.getDataTypes(clientReferences);
		Class<?>[] fillMethodParameterTypes;
		if (method != null) {
			fillMethodParameterTypes = method.getParameterTypes();
			// When the method declares fewer parameters than there are client references, the
			// types are derived from each reference's SQL type instead. For example, three
			// references and a two-argument method give three derived types.
			if(fillMethodParameterTypes.length < clientReferencesTypes.length) {
				Class<?>[] types = new Class<?>[clientReferencesTypes.length];
				for(int i = 0; i < clientReferencesTypes.length; i++) {
					types[i] = DataLib.toJavaType(DataLib.fromSqlType(clientReferencesTypes[i]));
				}
				fillMethodParameterTypes = types;
			}
		} else {
			// Without a reflected method or a parsed signature there is nothing to call, so null
			// is returned.
			if (fillMethod == null) {
				return null;
			} 
			fillMethodParameterTypes = fillMethod.getParameterTypes(); 
		}
		
		Object[] clientParameters = getClientParameters();
		Object[] parameters = truncValues(clientReferences, clientParameters);
		Class<?>[] clientReferenceJavaTypes = DataLib.toJavaType(clientReferencesTypes);
		// Values the client did not send are replaced according to each reference's Java type.
		parameters = Globals.replaceNotInformedValues(parameters, clientReferenceJavaTypes);
		
		
		int indexQA = ArrayLib.indexOf(fillMethodParameterTypes,
				QueryAttributes.class);

		// The QueryAttributes reference is inserted into this joined result rather than into
		// referenceInfo.
		ReferenceInfo tempRef = new ReferenceInfo(new ArrayList<>());
		tempRef = tempRef.join(referenceInfo);
		if (indexQA >= 0) {
			String sortField = this.getSortField(fieldsWrapper, getSortControl());
			// A page size of 0 is passed when ignorePageSize is set.
			final QueryAttributes qa = new QueryAttributes(sortField, getSortDir(),
					getStart(), ignorePageSize() ? 0 : pageSize); 
			IServerReference queryAttributesReference = new IServerReference() {
				public Object getValue() {
					return qa;
				}
			};
			tempRef.insertReferenceAt(queryAttributesReference, indexQA);
		}
		
		Object[] clientValues;
		try {
			clientValues = StrLib.typeInvariantValue(parameters, clientReferencesTypes);
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}

		// The server references and the typed client values are merged into one argument list,
		// then coerced to the fill method's parameter types.
		Object[] typedParameters = ValueList.interpolate(tempRef, clientValues);
		typedParameters = DataLib.fixTypes(typedParameters, fillMethodParameterTypes);
		
		return typedParameters;
	}

	private static String getSortField(FieldsWrapper fieldsWrapper, String sortControl) {
		// ignoramos qualquer coisa depois do . (indicando campo de referência
		// ou campo de fórmula em relação ao esperado pela query) ...
		// não faz sentido o cliente mandar outra coisa além do id
		// em casos de refêrencia
		String sortField = fieldsWrapper.getSortField(sortControl);
		if (sortField == null)
			return null;
		// For example "client.name" becomes "client", and a name without a dot is returned
		// unchanged.
		int p = sortField.indexOf(".");
		if (p < 0)
			return sortField;
		return sortField.substring(0, p);
	}

	/**
	 * Names pair with values in order, and the QueryAttributes value is stepped over, so there is
	 * one name for every value but that one. For example, names [a, b] with values [x, qa, y] give
	 * {a=x, b=y}. A blank name consumes its value without adding an entry. A count mismatch throws
	 * before any pairing.
	 */
	private static Map<String, Object> zipParameters(String[] parameterNames,
			Object[] parameterValues) {
		int len = parameterValues.length;
		if (indexOfClass(parameterValues, QueryAttributes.class) >= 0) {
			len--;
		}
		if (parameterNames.length != len) {
			throw new IllegalStateException(
					String.format("Quantidade de parâmetros nomeados [%d] é diferente da quantidade de valores informada [%d]\nVerifique a propriedade fillMethodParams.",
							parameterNames.length, len));
		}
		LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
		int j = 0;
		for (int i = 0; i < len; i++) {
			if (parameterValues[j] instanceof QueryAttributes)
				j++;
			if (parameterNames[i] == null || parameterNames[i].trim().isEmpty()) {
				j++;
				continue;
			}
			map.put(parameterNames[i], parameterValues[j++]);
		}
		return map;
	}

	/**
	 * Returns the index of the first non-null element that is an instance of clazz, or -1.
	 */
	private static int indexOfClass(Object[] array, Class<?> clazz) {
		for (int i = 0; i < array.length; i++) {
			if (array[i] != null && clazz.isAssignableFrom(array[i].getClass())) {
				return i;
			}
		}
		return -1;
	}
}
