/*
 * Turns the values a form panel submits into the arguments of its action button. The result is
 * either a Java object, a POJO or an IDataMap built from the fields, or a one-row list of
 * stored-procedure arguments. getArguments reads the client parameters as strings and trims them
 * against the fields with truncValues. It then takes the Java path when the button has a parser
 * and the routine path when it has a routine name. The static helpers are also called by
 * FormPanelQueryParameters and FormPanelSelectParameters, and they share getTypedObject to turn
 * each string into the target type.
 */
package techne.control.description.parameter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Types;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import techne.ArrayLib;
import techne.ClassLib;
import techne.DataLib;
import techne.HashDataMap;
import techne.IDataMap;
import techne.StrLib;
import techne.TechneException;
import techne.control.description.DescriptionInput;
import techne.control.description.FormPanelDescription;
import techne.control.impl.Manager;
import techne.data.ArgumentMetaData;
import techne.data.StoredProcedureExecuter;
import techne.data.description.ApplicationDescription;
import techne.data.description.ClassDescription;

public class FormPanelParameters extends QueryParametersBase {
	private boolean isSubmit;
	private Manager.Field[] fields;
	private String paramParamList;
	private boolean invariantInput;
	private FormPanelDescription.ActionButtonInfo actionButtonInfo;

	public FormPanelParameters(DescriptionInput input, boolean isSubmit, FormPanelDescription.ActionButtonInfo actionButtonInfo, Manager.Field[] fields, String paramParamList, boolean invariantInput) {
		// The expected client parameter count is the number of fields, so fields must not be null.
		// The third argument is the one FormPanelSelectParameters fills from allowSelectAll, and
		// it is false here.
		super(input, fields.length, false);
		this.isSubmit = isSubmit;
		this.actionButtonInfo = actionButtonInfo;
		this.fields = fields;
		this.paramParamList = paramParamList;
		this.invariantInput = invariantInput;
	}

	public boolean isSubmit() {
		return isSubmit;
	}

	public boolean isJava() {
		return actionButtonInfo.parser != null;
	}

	public boolean isRotina() {
		return actionButtonInfo.rotina != null;
	}

	public FormPanelDescription.ActionButtonInfo getActionButtonInfo() {
		return actionButtonInfo;
	}

	public Object getArguments() {
		String[] clientParameters = StrLib.convertToStringArray(getClientParameters());
		clientParameters = truncValues(fields, clientParameters);
		// isJava is tested before isRotina, so a button with both a parser and a routine name
		// takes the Java path.
		if (isJava()) {
			return getJavaParams(clientParameters, actionButtonInfo.actionRotina, fields, actionButtonInfo.classDescription, actionButtonInfo.appDescription, invariantInput);
		} else if (isRotina()) {
			return getRotinaParams(clientParameters, actionButtonInfo.procedureParams, fields, paramParamList, actionButtonInfo.formPanelApplication);
		} else
			throw new IllegalStateException();
	}

	public static Object getJavaParams(String[] params, Method actionRotina, Manager.Field[] fields, ClassDescription classDescription, ApplicationDescription appDescription, boolean invariantInput)
	{
		Object parameters;
		// A method whose first parameter is an IDataMap gets a map. Otherwise it gets a POJO of
		// the class description's type, or of the method's first parameter type when there is no
		// class description, so actionRotina and classDescription must not both be null.
		if (actionRotina != null && isParameterMap(actionRotina))
			parameters = mapFromValues((Class<? extends IDataMap>)actionRotina.getParameterTypes()[0], params, fields, invariantInput);
		else {
			Class<?> c = classDescription != null ? classDescription.getPojoClass() : actionRotina.getParameterTypes()[0];
			parameters = pojoFromValues(params, c, appDescription, fields, invariantInput);
		}
		return parameters;
	}
	
	public static List<Object[]> getRotinaParams(String[] params, ArgumentMetaData[] procedureParams, Manager.Field[] fields, String paramParamList, String applicationName) {
		Map<String, Object> valuesMap = new LinkedHashMap<>();
		// Only input arguments produce values, in the procedure's declared order. The
		// LinkedHashMap keeps that order all the way into the returned array.
		for (ArgumentMetaData argument: procedureParams) {
			if (argument.isIn()) {
				String argumentName = argument.getArgumentName();
				Object parameter;
				String[] fieldTargets = Manager.Field.getFieldTargets(fields);
				// The argument whose name matches paramParamList, ignoring case, receives the
				// whole array of field targets instead of a single value.
				if (argumentName.equalsIgnoreCase(paramParamList)) {
					parameter = fieldTargets;
				} else {
					boolean ignoreCase = true;
					// The value for an argument is params at the index of its field target, so
					// params and fields must line up. Example: with targets {ID, NOME}, argument
					// NOME gives i = 1, and params[1] is typed with the argument's SQL type. An
					// argument with no matching field gets NOT_INFORMED.
					int i = ArrayLib.find(argumentName, fieldTargets, true);
					if (i < 0)
						parameter = StoredProcedureExecuter.NOT_INFORMED;
					else
						try {
							parameter = StrLib.typeInvariantValue(params[i], argument.getSqlType());
						} catch (ParseException e) {
							throw new RuntimeException(String.format("Erro ao tipar o parâmetro %d", ((Integer)i)), e);
						}
				}
				// A repeated argument name overwrites the earlier value but keeps its first
				// position in the map.
				valuesMap.put(argumentName, parameter);
			}
		}
		// The result is a list holding a single row of values.
		List<Object[]> listParameters = new ArrayList<>();
		Object[] values = valuesMap.values().toArray();
		listParameters.add(values);
		return listParameters;
	}

	/**
	 * The POJO's declared fields serve only as a count: index i pairs with fields[i]. j advances
	 * only over form fields with a non-blank target, so values need one entry per targeted field.
	 * Example: with 3 declared fields, targets {id, "", nome} and values {7, Ana}, id gets 7, the
	 * blank target is skipped, and nome gets Ana. Form fields past the declared-field count are
	 * never read.
	 */
	public static Object pojoFromValues(String[] values, Class<?> pojoClass, ApplicationDescription appDescription, Manager.Field[] fields, boolean invariantInput) {
		Object pojo = ClassLib.newInstance(pojoClass);
		ClassDescription classDescription = (ClassDescription) appDescription.getTable(pojoClass.getName());
		Field[] fieldsTypes = pojoClass.getDeclaredFields();
		Object value;
		ClassLib.TechneEL techneEL = new ClassLib.TechneEL();
		for (int i = 0, j = 0; i < fieldsTypes.length; i++) {
			String fieldName = null;
			if (i < fields.length)
				fieldName = fields[i].getFieldTarget();
			if (fieldName != null && !"".equals(fieldName.trim())) {
				Method setMethod = classDescription.getPojoSetMethod(fieldName);
				// Every non-blank target needs a setter in the class description, and this check
				// comes before the values-exhausted check, so a missing setter throws even after
				// the values run out.
				if (setMethod == null)
					throw new RuntimeException(String.format("Campo não encontrado: %s", (Object)fieldName));
				Class<?> dataType = setMethod.getParameterTypes()[0];
				if (j >= values.length)
					break;
				value = getTypedObject(dataType, values[j++], invariantInput);
				// A null conversion leaves the POJO's own default, and the value is set through
				// TechneEL by field name.
				if (value != null)
					techneEL.setValorEmbebbed(pojo.getClass().getName(), pojo, fieldName, value);
			}
		}
		return pojo;
	}

	public static IDataMap mapFromValues(Class<? extends IDataMap> parameterType, String[] values, Manager.Field[] fields, boolean invariantInput) {
		IDataMap map = new HashDataMap();
		// The loop stops once the values run out, so values[j] stays in range. Every field needs a
		// data type, even one with a blank target, or this throws.
		for (int i = 0, j = 0; i < fields.length; i++) {
			if (j >= values.length)
				break;
			Class<?> dataType = DataLib.toJavaType(fields[i].getControleDataType());
			if (dataType == null)
				throw new RuntimeException("Propriedade 'dataType' não informada");
			String fieldName = fields[i].getFieldTarget();
			if (fieldName != null && !"".equals(fieldName.trim())) {
				Object value = getTypedObject(dataType, values[j++], invariantInput);
				// Values that convert to null, such as "__ALL__" for a number or an empty string
				// for a character, are left out of the map rather than stored as null.
				if (value != null)
					map.put(fieldName, value);
			}
		}
		return map;
	}

	/**
	 * Chooses a converter by target type. For Boolean, only "S" in any case gives true and
	 * anything else gives false. Types not listed, such as float or primitive boolean, give null,
	 * which callers treat as no value.
	 */
	private static Object getTypedObject(Class<?> t, String value, boolean invariantInput) {
		if (t == String.class)
            return value;
		else if (t == Character.class || t == char.class)
            return getCharacterObj(value);
		else if (isNumeric(t))            
            return getNumericObj(t, value, invariantInput);
		else if (t == Date.class)
            return getDateObj(value, invariantInput);
        else if (t == Boolean.class)
        	return value.equalsIgnoreCase("S");
        return null;
	}

	public static boolean isParameterMap(Method method) {
		if (method == null)
			return false;
		Class<?>[] types = method.getParameterTypes();
		if (types.length <= 0)
			return false;
		// Only the first parameter decides, and any subtype of IDataMap counts.
		if (IDataMap.class.isAssignableFrom(types[0]))
			return true;
		return false;
	}
	
	private static boolean isNumeric(Class<?> t) {
    	if (t == short.class || t == Short.class ||
			t == byte.class || t == Byte.class ||
			t == int.class || t == Integer.class ||
			t == long.class || t == Long.class ||
			t == double.class || t == Double.class || t == BigDecimal.class
		)
    		return true;
    	return false;
    }

    private static Object getNumericObj(Class<?> t, String value, boolean invariantInput) {
    	try {
    		// "__ALL__" in any case means no value and returns null before any parsing.
    		if ("__ALL__".equalsIgnoreCase(value))
    			return null;
    		// invariantInput chooses the invariant number format over the culture-dependent one.
    		// The parsed value is then passed to DataLib.fixType with the requested class.
    		Object response = invariantInput
    			? StrLib.typeInvariantValue(value, Types.NUMERIC)
    			: StrLib.typeCultureValue(value, Types.NUMERIC);
    		return DataLib.fixType(response, t);
    	} catch (NumberFormatException e) {
    		throw new TechneException("Formato de numero invalido: " + value);
    	} catch (ParseException e) {
    		throw new TechneException("O parametro nao e do tipo numerico: " + value);
    	}
    }

    private static Object getCharacterObj(String value) {
        if (value == null || value.length() == 0)
            return null;
        // Exactly one character is accepted: empty or null input gives null, and longer input
        // throws.
        if (value.length() > 1)
            throw new TechneException("Caractere esperado");
        return value.charAt(0);
    }

    private static Object getDateObj(String value, boolean invariantInput) {
    	if (value == null)
    		return null;
    	// The same invariant-or-culture choice as for numbers applies to dates.
    	return invariantInput
    		? StrLib.parseInvariantDate(value)
    		: StrLib.parseCultureDate(value);
    }

}
