/*
 * Turns a batch request of operation codes and text value rows into typed objects split by
 * operation. getParameters reads the codes, the current rows and the original rows, then validate
 * sorts the rows into insert, update and delete. It checks the request principal's permissions and
 * builds one object per row. With a ClassDescription each row becomes a POJO filled through its
 * setters; without one, each row becomes an IDataMap of the target method's parameter type.
 * getTypedObject converts each text value, and invariantInputFormat chooses invariant or culture
 * parsing. recordIndex links every built object back to its row position in the request.
 */
package techne.control.description.parameter;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import techne.ClassLib;
import techne.DataLib;
import techne.Globals;
import techne.IDataMap;
import techne.StrLib;
import techne.TechneException;
import techne.control.description.DescriptionInput;
import techne.control.description.FieldsWrapper;
import techne.control.description.MethodSignatureParser;
import techne.control.impl.Manager;
import techne.data.description.ClassDescription;
import techne.security.ModifyPermissions;

public class BatchObjectParameters extends BatchIUDParameters {

	/**
	 * Field names in the same order as the values in each row; the array's length sets the
	 * expected row width passed to the parent.
	 */
	private String[] valueProviderFields;
	/**
	 * When true, numbers and dates are parsed with the invariant format; otherwise the culture
	 * format is used.
	 */
	private boolean invariantInputFormat;
	private ClassDescription classDescription;
	/**
	 * These parsers are only null-checked in validate: a null one forbids that operation for the
	 * whole batch.
	 */
	private MethodSignatureParser insertMethod = null;
	private MethodSignatureParser updateMethod = null;
	private MethodSignatureParser deleteMethod = null;
	/**
	 * Reflected target methods whose parameter types decide the IDataMap class built per
	 * operation, and whether update receives an original.
	 */
	private Method methodi,methodu, methodd;
	/**
	 * Supplies the per-column dataType and fieldTarget used when rows become maps.
	 */
	private FieldsWrapper fieldsWrapper;
	
	public BatchObjectParameters(DescriptionInput descriptionInput, ClassDescription classDescription,
			MethodSignatureParser insertMethod, MethodSignatureParser updateMethod, 
			MethodSignatureParser deleteMethod,	Method methodi, Method methodu, Method methodd, 
			FieldsWrapper fw,
			String[] valueProviderFields, boolean invariantInputFormat) {
		super(descriptionInput, valueProviderFields.length);
		this.classDescription = classDescription;
		this.fieldsWrapper = fw;
		this.valueProviderFields = valueProviderFields;
		this.invariantInputFormat = invariantInputFormat;		
		this.insertMethod = insertMethod;
		this.updateMethod = updateMethod;
		this.deleteMethod = deleteMethod;
		this.methodi = methodi;
		this.methodu = methodu;
		this.methodd = methodd;
	}

	/**
	 * Builds one POJO from a row: the value at position i goes to field valueProviderFields[i],
	 * converted to the type of that field's setter parameter.
	 */
	@SuppressWarnings("deprecation")
	private Object pojoFromValues(String[] values) {
		if (valueProviderFields.length == 0) {
			throw new TechneException("Não foi informado nenhum campo para o manager");
		}
		// Example: with fields {"a","b"}, a row of three values is rejected instead of being
		// truncated.
		if (values.length != valueProviderFields.length) {			
			throw new TechneException(String.format(
					"São esperados valores para %d colunas (%s). Foram informados %d.",
					valueProviderFields.length,
					StrLib.arrayToStr(valueProviderFields),
					values.length
				));
		}
				
		Object pojo = ClassLib.newInstance(classDescription.getPojoClass());		
		ClassLib.TechneEL el = new ClassLib.TechneEL();
		for (int i = 0; i < valueProviderFields.length; i++) {
			Method setMethod = classDescription.getPojoSetMethod(valueProviderFields[i]);
			if (setMethod == null) {
				throw new TechneException(String.format("Campo não encontrado: %s", valueProviderFields[i]));
			}
			// The setter's first parameter type drives the conversion, so a setter taking int gets
			// Integer values from getTypedObject.
			Class<?> type = setMethod.getParameterTypes()[0];
			Object valueObj = getTypedObject(type, values[i]);
			// The converted value is handed to TechneEL with the POJO's class name, the field name
			// and the value.
			el.setValorEmbebbed(pojo.getClass().getName(), pojo, valueProviderFields[i], valueObj);					
		}
		
		return pojo;		
	}
	
	/**
	 * Builds an IDataMap for one row, keyed by each field's fieldTarget and typed by its dataType.
	 */
	@SuppressWarnings("deprecation")
	private IDataMap mapFromValues(Class<? extends IDataMap> parameterType, String[] values) {
		Manager.Field[] fields = fieldsWrapper.getFields();
		IDataMap map;
		try {
			// The map class needs an accessible no-argument constructor; reflection failures are
			// wrapped as unchecked exceptions.
			map = parameterType.newInstance();
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		
		// Only the shorter of the row and the field list is used. Example: 5 values and 3 fields
		// give 3 entries, and the last 2 values are ignored.
		int limit = values.length <= fields.length ? values.length : fields.length;
		for(int i=0; i<limit; i++) {
			
			// Both dataType and fieldTarget must be non-blank for every column used, or the whole
			// batch fails.
			String controleDataType = fields[i].getControleDataType();
			if (controleDataType==null || controleDataType.trim().length()==0) {
				throw new TechneException("Propriedade 'dataType' não informada");
			}
			
			Class<?> dataType = DataLib.toJavaType(controleDataType);
			
			String fieldTarget = fields[i].getFieldTarget();
			if (fieldTarget==null || fieldTarget.trim().length()==0) {
				throw new TechneException("Propriedade 'fieldTarget' não informada");
			}
							
			map.put(fieldTarget, getTypedObject(dataType, values[i]));			
		}		
		
		return map;
	}
	
	/**
	 * Converts one text value to the requested type. A null text gives null for any type, and a
	 * type with no branch throws.
	 */
	private Object getTypedObject(Class<?> type, String text) {
		
		if (text==null) return null; 
		
		if (type==String.class) {
			return text;
		}
		else if (type==Character.class || type==Character.TYPE) {
			// Text that is not exactly one character is refused.
			if (text.length()!=1) {
				throw new TechneException("Caractere esperado");
			}
			return text.charAt(0);
		}
		else if (type==Short.TYPE || type==Short.class) {
			try {
				Object value;			
				if (invariantInputFormat)
					value = StrLib.typeInvariantValue(text, 2);
				else 
					value = StrLib.typeCultureValue(text, 2);
				return DataLib.fixType(value, Short.class);
			} catch (NumberFormatException e) {
				throw new TechneException("Número esperado");
			} catch (ParseException e) {
				throw new TechneException("Número esperado");
			}			
		}
		else if (type==Byte.TYPE || type==Byte.class) {
			try {
				Object value;			
				if (invariantInputFormat)
					value = StrLib.typeInvariantValue(text, 2);
				else 
					value = StrLib.typeCultureValue(text, 2);
				return DataLib.fixType(value, Byte.class);
			} catch (NumberFormatException e) {
				throw new TechneException("Número esperado");
			} catch (ParseException e) {
				throw new TechneException("Número esperado");
			}			
		}
		else if (type==Integer.TYPE || type==Integer.class) {
			try {
				Object value;			
				if (invariantInputFormat)
					value = StrLib.typeInvariantValue(text, 2);
				else 
					value = StrLib.typeCultureValue(text, 2);
				return DataLib.fixType(value, Integer.class);
			} catch (NumberFormatException e) {
				throw new TechneException("Número esperado");
			} catch (ParseException e) {
				throw new TechneException("Número esperado");
			}			
		}
		else if (type==Long.TYPE || type==Long.class) {
			try {
				Object value;			
				if (invariantInputFormat)
					value = StrLib.typeInvariantValue(text, 2);
				else 
					value = StrLib.typeCultureValue(text, 2);
				return DataLib.fixType(value, Long.class);
			} catch (NumberFormatException e) {
				throw new TechneException("Número esperado");
			} catch (ParseException e) {
				throw new TechneException("Número esperado");
			}			
		}
		else if (type==Double.TYPE || type==Double.class) {
			try {
				Object value;			
				if (invariantInputFormat)
					value = StrLib.typeInvariantValue(text, 2);
				else 
					value = StrLib.typeCultureValue(text, 2);
				return DataLib.fixType(value, Double.class);
			} catch (NumberFormatException e) {
				throw new TechneException("Número esperado");
			} catch (ParseException e) {
				throw new TechneException("Número esperado");
			}			
		}
		else if (type==BigDecimal.class) {
			try {
				Object value;
				if (invariantInputFormat)
					value = StrLib.typeInvariantValue(text, 2);
				else 
					value = StrLib.typeCultureValue(text, 2);
				return DataLib.fixType(value, BigDecimal.class);
			} catch (NumberFormatException e) {
				throw new TechneException("Número esperado");
			} catch (ParseException e) {
				throw new TechneException("Número esperado");
			}						
		}
		else if (type==Date.class) {
			// A parser result of null is treated as an invalid date.
			Date data;
			if (invariantInputFormat)
				data = StrLib.parseInvariantDate(text);
			else 
				data = StrLib.parseCultureDate(text);
			if (data==null) throw new TechneException("Data esperada");
			return data;
		}
		else if (type==Boolean.class) {
			Boolean bool = text.equalsIgnoreCase("S")?true:false;
			return bool;
		}
		else {
			throw new TechneException("Tipo não tratado: " + type.getName());
		}
		
		
	}
	
	/**
	 * Each op entry is a String[], and only its first element is kept; a non-String[] element
	 * throws ClassCastException.
	 */
	private String[] opObjToopString(Object[] opObj) {
		String[] result = new String[opObj.length];
		for(int i=0;i<opObj.length;i++) {
			result[i] = ((String[])opObj[i])[0];
		}
		return result;
	}
	
	/**
	 * Reads the operation codes, current rows and original rows in that order, then hands them to
	 * validate. The two value getters throw if no rows came in.
	 */
	public BatchParams getParameters() {
		
		String[] op = opObjToopString(getOp());

		List<String[]> pParam = getPValues();
		List<String[]> oParam = getOValues();
		
		return validate(pParam, oParam, op);
		
	}
	
	/**
	 * Walks op and records in step, so records must have at least op.length rows. An update row
	 * also needs original.get(i) at the same index.
	 */
	private BatchParams validate(List<String[]> records, 
			List<String[]> original,
			String[] op) {
		
		List<String[]> insertValues = new ArrayList<String[]>(op.length);
		List<String[]> updateValues = new ArrayList<String[]>(op.length);
		List<String[]> deleteValues = new ArrayList<String[]>(op.length);
		List<String[]> originalValues = new ArrayList<String[]>(op.length);
		// String[] keys compare by identity, so every row maps to its own index even when two rows
		// hold equal text.
		Map<String[], Integer> recordIndexValues = new HashMap<String[], Integer>();
		List<Object> insert = new ArrayList<Object>(op.length);
		List<Object> update = new ArrayList<Object>(op.length);
		List<Object> delete = new ArrayList<Object>(op.length);
		List<Object> origin = new ArrayList<Object>(op.length);		
		// Identity keys keep equal POJOs or maps from different rows apart in the index.
		Map<Object, Integer> recordIndex = new IdentityHashMap<Object, Integer>();
		int i;
		
		for(i=0;i<op.length;i++) {
			
			String[] record = records.get(i); 
			recordIndexValues.put(record, i);
			
			// Example: op {"U","I"} puts row 0 in updateValues with original row 0, and row 1 in
			// insertValues. Any code other than I, U or D stops the batch.
			if ("I".equals(op[i])) {
				insertValues.add(record);
			}
			else if ("U".equals(op[i])) {
				updateValues.add(record);
				originalValues.add(original.get(i));
			}
			else if ("D".equals(op[i])) {
				deleteValues.add(record);
			}
			else {
				throw new RuntimeException("Operação (" + op[i] +") não permitida");
			}
		}
		
		try {
			// Permissions come from the current request's principal for the request's transaction
			// and system. Only the first failing category is reported, checked in the order
			// insert, update, delete.
			ModifyPermissions permissions = Globals.getRequestPrincipal().getPermissions(
					Globals.getRequestTransacao().getTransacao(),
					Globals.getRequestTransacao().getSistema());
			if (!insertValues.isEmpty() && (insertMethod==null || !permissions.canInsert())) {
				throw new TechneException("Cadastramento não permitido");
			}
			else if (!updateValues.isEmpty() && (updateMethod==null || !permissions.canUpdate())) {
				throw new TechneException("Alteração não permitida");
			}
			else if (!deleteValues.isEmpty() && (deleteMethod==null || !permissions.canDelete())) {
				throw new TechneException("Remoção não permitida");
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		
		// An update method with more than one parameter receives the original record as well;
		// otherwise originals are stored as null placeholders.
		boolean twoParams = this.methodu!=null && this.methodu.getParameterTypes().length>1;
		
		// A non-null ClassDescription selects POJOs; otherwise rows become IDataMaps built from
		// the target methods' parameter types.
		if (classDescription != null) {							
			for (String[] values : insertValues) {
				Object o = pojoFromValues(values);
				recordIndex.put(o, recordIndexValues.get(values));
				insert.add(o);
			}
			for (String[] values : updateValues) {
				Object o = pojoFromValues(values);
				recordIndex.put(o, recordIndexValues.get(values));
				update.add(o);
			}
			for (String[] values : deleteValues) {
				Object o = pojoFromValues(values);
				recordIndex.put(o, recordIndexValues.get(values));
				delete.add(o);
			}
			// One origin entry is added per update row, so origin stays aligned index by index
			// with update.
			for (String[] values : originalValues) {				
				if (twoParams) {
					origin.add(pojoFromValues(values));
				}
				else {
					origin.add(null);
				}					
			}
			return new BatchParams(records, insert, update, delete, origin, recordIndex);
		} else {
			
			// A method's parameter type is read only when its list is non-empty, so a null method
			// for an unused operation is never touched.
			Class<?> insertParameterType=null, deleteParameterType=null,
					updateParameterType=null,
					originalParameterType=null;
		
			if (!insertValues.isEmpty()) {
				insertParameterType = this.methodi.getParameterTypes()[0];
				for (String[] values : insertValues) {
					Object o = mapFromValues((Class<? extends IDataMap>)insertParameterType, values);
					recordIndex.put(o, recordIndexValues.get(values));
					insert.add(o);
				}
			}
			
			if (!updateValues.isEmpty()) {
				// With two parameters, the first is the original record's type and the second the
				// updated record's type.
				if (twoParams) {
					originalParameterType = this.methodu.getParameterTypes()[0];
					updateParameterType = this.methodu.getParameterTypes()[1];
				} else {
					updateParameterType = this.methodu.getParameterTypes()[0];
				}
				
				for (String[] values : updateValues) {
					Object o = mapFromValues((Class<? extends IDataMap>)updateParameterType, values);
					recordIndex.put(o, recordIndexValues.get(values));
					update.add(o);
				}
				// As in the POJO branch, origin gets one entry per update row, null when the
				// method takes one parameter.
				for (String[] values : originalValues) {
					if (twoParams) {
						origin.add(mapFromValues((Class<? extends IDataMap>)originalParameterType, values));
					}
					else {
						origin.add(null);
					}					
				}
			}
			
			if (!deleteValues.isEmpty()) {			
				deleteParameterType = this.methodd.getParameterTypes()[0];
				
				for (String[] values : deleteValues) {
					Object o = mapFromValues((Class<? extends IDataMap>)deleteParameterType, values);
					recordIndex.put(o, recordIndexValues.get(values));
					delete.add(o);
				}
			}			
			
			return new BatchParams(records, insert, update, delete, origin, recordIndex);
			
		}
		
	}

	/**
	 * Result holder for a batch: typed objects per operation, the originals aligned with update,
	 * and the raw rows.
	 */
	public static class BatchParams {
		
		public final List<Object> insert;
		public final List<Object> update;
		public final List<Object> delete;
		public final List<Object> original;
		/**
		 * Maps each built object, by identity, to its row position in values.
		 */
		public final Map<Object, Integer> recordIndex;
		public final List<String[]> values;
		
		public BatchParams(List<String[]> values, List<Object> insert, List<Object> update, List<Object> delete, List<Object> original,
				Map<Object, Integer> recordIndex) {
			this.values = values;
			this.insert = insert;
			this.update = update;
			this.delete = delete;
			this.original = original;
			this.recordIndex = recordIndex;
		}
		
	}
	
}
