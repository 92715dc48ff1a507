/*
 * Builds the object a manager operation acts on from request text. Insert and update get a
 * proposed object from the "_p_" row, update gets its original from the "_o_" row, and delete gets
 * its original from the "_p_" row. With no class description the object is an IDataMap of the type
 * declared by the insert, update or delete method's parameters, keyed by field target; otherwise
 * it is a new pojo filled field by field. Each text value is converted to the Java type the map
 * field or setter expects, using invariant or culture-dependent parsing as chosen at construction.
 */
package techne.control.description.parameter;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Types;
import java.text.ParseException;
import java.util.Date;

import techne.ClassLib;
import techne.DataLib;
import techne.IDataMap;
import techne.StrLib;
import techne.TechneException;
import techne.control.description.DescriptionInput;
import techne.control.description.FieldsWrapper;
import techne.control.impl.Manager;
import techne.data.description.ClassDescription;

public class ManagerObjectParameters extends ManagerDescriptionParameters {
	private ClassDescription classDescription;
	private Method methodInsert;
	private Method methodUpdate;
	private Method methodDelete;
	/**
	 * Position i in every value row belongs to valueProviderFields[i], and this array's length is
	 * the row size passed to the base.
	 */
	private Manager.Field[] valueProviderFields; 
	private FieldsWrapper fieldsWrapper;
	/**
	 * When true, numbers and dates use StrLib's invariant parsers; otherwise the culture-dependent
	 * ones.
	 */
	private boolean invariantInputFormat;

	public ManagerObjectParameters(DescriptionInput input,
			Manager.Field[] valueProviderFields,
			int queryValueProviderCount, 
			ClassDescription classDescription,
			Method methodInsert, 
			Method methodUpdate, Method methodDelete
			, FieldsWrapper fieldsWrapper
			, boolean invariantInputFormat) {
		super(input, valueProviderFields.length, queryValueProviderCount);
		this.classDescription = classDescription;
		this.methodInsert = methodInsert;
		this.methodUpdate = methodUpdate;
		this.methodDelete = methodDelete;
		this.valueProviderFields = valueProviderFields;
		this.fieldsWrapper = fieldsWrapper;
		this.invariantInputFormat = invariantInputFormat;
	}

	/**
	 * Only "I" and "U" have a proposed object; any other code, including "D", throws.
	 */
	public Object getProposed() {
		String op  = getOp();
		if ("I".equals(op)) return getInsertProposed();
		if ("U".equals(op)) return getUpdateProposed();
		
		throw new IllegalStateException("A operação Delete não possui proposed");
	}

	/**
	 * "I" throws and "U" reads the "_o_" row; every other code is treated as a delete.
	 */
	public Object getOriginal() {
		String op = getOp();
		if ("I".equals(op)) throw new IllegalStateException("A operação Insert não possui original");
		if ("U".equals(op)) return getUpdateOriginal();
		
		return getDeleteOriginal();
	}
	
	private Object getInsertProposed() {
		String[] newValues = truncValues(valueProviderFields, getPValues());
		
		Object newObject;
		// With no class description, the insert method's first parameter must be an IDataMap
		// subtype; that type is instantiated and filled, otherwise a RuntimeException is thrown.
		if (classDescription == null) {
			Class<?> parameterType = methodInsert.getParameterTypes()[0];
			if (!IDataMap.class.isAssignableFrom(parameterType))
				throw new RuntimeException();
	
			newObject = mapFromValues( 
					(Class<? extends IDataMap>) parameterType, newValues);
		}
		else {
			newObject = pojoFromValues(newValues);
		}
		
		return newObject; 
	}

	private Object getUpdateProposed() {
		String[] values = truncValues(valueProviderFields, getPValues());
		
		Object newObject;
		if (classDescription == null) {
			int i = 0;
			// An update method with two or more parameters is read as (old, new), so index 0 must
			// be an IDataMap and the new value goes to index 1. For example, update(MapA old, MapB
			// new) leaves i at 1 and builds a MapB.
			if(methodUpdate.getParameterTypes().length > 1) {
				Class<?> parameterOldType = methodUpdate.getParameterTypes()[i];
				if (!IDataMap.class.isAssignableFrom(parameterOldType))
					throw new RuntimeException();
				i++;
			}

			Class<?> parameterType = methodUpdate.getParameterTypes()[i];
			if (!IDataMap.class.isAssignableFrom(parameterType))
				throw new RuntimeException();
	
			newObject = mapFromValues( 
					(Class<? extends IDataMap>) parameterType, values);
		}
		else {
			newObject = pojoFromValues(values);
		}
		
		return newObject;
	}
	
	private Object getUpdateOriginal() {
		String[] originals = getOValues();
		Object originalObject = null;
		if(classDescription == null){
			int i = 0;
			if(methodUpdate.getParameterTypes().length > 1) {
				final int OLD_VALUE = 0;
				Class<?> parameterOldType = methodUpdate.getParameterTypes()[OLD_VALUE];
				if (!IDataMap.class.isAssignableFrom(parameterOldType))
					throw new RuntimeException();
				// The original map is built from the "_o_" row into the old-value parameter's
				// type.
				originalObject = mapFromValues( 
						(Class<? extends IDataMap>)parameterOldType, originals);
				i++;
			}
			
			// The new-value parameter is checked as in getUpdateProposed, so a signature rejected
			// there is also rejected here.
			Class<?> parameterType = methodUpdate.getParameterTypes()[i];
			if (!IDataMap.class.isAssignableFrom(parameterType))
				throw new RuntimeException();
				
		}
		else{
			// For pojos an original is built only when the update method takes more than one
			// parameter; otherwise null is returned.
			if(methodUpdate != null){
				if(methodUpdate.getParameterTypes().length > 1){
					originalObject = pojoFromValues(originals);
				}
			}
		}
		
		return originalObject;
	}
	
	
	private Object getDeleteOriginal() {
		// Delete takes its current values from the "_p_" row, not from "_o_".
		String[] originalValues = getPValues();
		
		Object originalObject;
		if (classDescription == null) {
			Class<?> parameterType = methodDelete.getParameterTypes()[0];
			if (!IDataMap.class.isAssignableFrom(parameterType))
				throw new RuntimeException();
	
			originalObject = mapFromValues( 
					(Class<? extends IDataMap>) parameterType, originalValues);
		}
		else {
			originalObject = pojoFromValues(originalValues);
		}
		
		return originalObject;
	}
	
	private Object pojoFromValues(String[] values) {		
		// At least one field is required and exactly one value per field; for example, three
		// fields with two values throws.
		if(valueProviderFields.length == 0) throw new RuntimeException("Não foi informado nenhum campo para o manager");
		if (values.length != valueProviderFields.length) {
			throw new RuntimeException(String.format(
					"São esperados valores para %d colunas (%s). Foram informados %d.", 
					valueProviderFields.length, StrLib.arrayToStr(valueProviderFields), values.length)); 
		}
		
		Object pojo = ClassLib.newInstance(classDescription.getPojoClass());
		ClassLib.TechneEL techneEL = new ClassLib.TechneEL();		
		
		for (int i = 0; i < valueProviderFields.length; i++) {
			String fieldName = valueProviderFields[i].getFieldName();
			Method setMethod = classDescription.getPojoSetMethod(fieldName);
			if (setMethod == null)
				throw new RuntimeException(String.format("Campo não encontrado: %s", fieldName));
			
			// The setter's single parameter type decides the conversion, so setAge(int) with "42"
			// goes through the int branch and yields Integer 42.
			Class<?> fieldType = setMethod.getParameterTypes()[0];
			Object valueObj = getTypedObject(fieldType, values[i]);
			
			// The value is assigned by field name through TechneEL; setMethod only supplies the
			// type and proves the field exists.
			techneEL.setValorEmbebbed(pojo.getClass().getName(), pojo, fieldName, valueObj);
		}
		
		return pojo;
	}
	
	private IDataMap mapFromValues(Class<? extends IDataMap> parameterType, String[] values) {
		// For each value-provider field, the wrapped field found from the provider's field target
		// supplies the dataType that drives conversion. Fields with an empty target are skipped,
		// so the map can hold fewer entries than there are values.
		Manager.Field[] fields = this.fieldsWrapper.getFields();		
		IDataMap map;
		try {
			// Class.newInstance needs an accessible no-argument constructor, and its checked
			// failures are rethrown unchecked.
			map = parameterType.newInstance();
		} 
		catch (InstantiationException ie) {
			throw new RuntimeException(ie);
		}
		catch (IllegalAccessException iae) {
			throw new RuntimeException(iae);
		}
		
		for(int i = 0; i < valueProviderFields.length; i++){
			Manager.Field field = Manager.Field.findByFieldName(fields, valueProviderFields[i].getFieldTarget());
			
			String controleDataType = field.getControleDataType();
			if(controleDataType == null || controleDataType.trim().length() == 0)
				throw new RuntimeException("Propriedade 'dataType' não informada");
			
			Class<?> dataType = DataLib.toJavaType(controleDataType);
			String fieldTarget = field.getFieldTarget();
			if (!StrLib.isEmpty(fieldTarget))
				map.put(fieldTarget, getTypedObject(dataType, values[i]));
		}
		
		return map;
	}

	/**
	 * Null text stays null for every type, and String targets receive the text unchanged.
	 */
	private Object getTypedObject(Class<?> type, String text) {
		if (text == null)
			return null;
		if (type == String.class)
			return text;
		
		// Regras somente para caracter
		if ((type == Character.class) || (type == char.class)) {
			// Anything other than exactly one character is rejected.
			if (text.length() != 1)
				throw new TechneException("Caractere esperado");
			return text.charAt(0);
		}
		// Each numeric branch parses the text as NUMERIC and then narrows it with DataLib.fixType
		// to the boxed target. Primitive and boxed types share a branch, and either parse failure
		// becomes TechneException "Número esperado".
		if ((type == Short.class) || (type == short.class)) {
			try {
				Object value;
				if (invariantInputFormat) {
					value = StrLib.typeInvariantValue(text, Types.NUMERIC);	
				}
				else {
					value = StrLib.typeCultureValue(text, Types.NUMERIC);
				}
				return DataLib.fixType(value, Short.class);
			}
			catch (NumberFormatException nfe) {
				throw new TechneException("Número esperado");
			}
			catch (ParseException pe) {
				throw new TechneException("Número esperado");
			}
		}
		if ((type == Byte.class) || (type == byte.class)) {
			try {
				Object value;
				if (invariantInputFormat) {
					value = StrLib.typeInvariantValue(text, Types.NUMERIC);	
				}
				else {
					value = StrLib.typeCultureValue(text, Types.NUMERIC);
				}
				return DataLib.fixType(value, Byte.class);
			}
			catch (NumberFormatException nfe) {
				throw new TechneException("Número esperado");
			}
			catch (ParseException pe) {
				throw new TechneException("Número esperado");
			}
		}
		if ((type == Integer.class) || (type == int.class)) {
			try {
				Object value;
				if (invariantInputFormat) {
					value = StrLib.typeInvariantValue(text, Types.NUMERIC);	
				}
				else {
					value = StrLib.typeCultureValue(text, Types.NUMERIC);
				}
				return DataLib.fixType(value, Integer.class);
			}
			catch (NumberFormatException nfe) {
				throw new TechneException("Número esperado");
			}
			catch (ParseException pe) {
				throw new TechneException("Número esperado");
			}
		}
		if ((type == Long.class) || (type == long.class)) {
			try {
				Object value;
				if (invariantInputFormat) {
					value = StrLib.typeInvariantValue(text, Types.NUMERIC);	
				}
				else {
					value = StrLib.typeCultureValue(text, Types.NUMERIC);
				}
				return DataLib.fixType(value, Long.class);
			}
			catch (NumberFormatException nfe) {
				throw new TechneException("Número esperado");
			}
			catch (ParseException pe) {
				throw new TechneException("Número esperado");
			}
		}
		if ((type == Double.class) || (type == double.class)) {
			try {
				Object value;
				if (invariantInputFormat) {
					value = StrLib.typeInvariantValue(text, Types.NUMERIC);	
				}
				else {
					value = StrLib.typeCultureValue(text, Types.NUMERIC);
				}
				return DataLib.fixType(value, Double.class);
			}
			catch (NumberFormatException nfe) {
				throw new TechneException("Número esperado");
			}
			catch (ParseException pe) {
				throw new TechneException("Número esperado");
			}
		}
		if (type == BigDecimal.class) {
			try {
				Object value;
				if (invariantInputFormat) {
					value = StrLib.typeInvariantValue(text, Types.NUMERIC);	
				}
				else {
					value = StrLib.typeCultureValue(text, Types.NUMERIC);
				}
				return DataLib.fixType(value, BigDecimal.class);
			}
			catch (NumberFormatException nfe) {
				throw new TechneException("Número esperado");
			}
			catch (ParseException pe) {
				throw new TechneException("Número esperado");
			}
		}
					
		if (type == Date.class) {
			Date data;
			if (invariantInputFormat) {
				data = StrLib.parseInvariantDate(text);	
			}
			else {
				data = StrLib.parseCultureDate(text);
			}
			
			// The date parsers signal failure by returning null, which is turned into a
			// TechneException here.
			if (data == null)
				throw new TechneException("Data esperada");

			return data;
		}		
		if (type == Boolean.class) {
			// "S" or "s" gives true, and any other text, including "N" or "true", gives false;
			// only the boxed Boolean type is matched here.
			Boolean bool = text.equalsIgnoreCase("S");
			return bool;
		}
		
		// Types not matched above, such as Float or primitive boolean, throw
		// UnsupportedOperationException.
		throw new UnsupportedOperationException("Tipo não tratado: " + type.getName());
	}
	

}
