/*
 * Turns manager request values into typed arguments for a stored procedure. It walks the
 * procedure's input parameters in declared order and matches each by name, ignoring case, to a
 * field target. getParameters builds one full argument row, filling the operation-code and
 * field-list arguments specially and marking unmatched ones as not informed.
 * getTypedVerifiableParameters builds, for update or delete only, the matched field arguments
 * together with their SQL types and fields. All values are parsed in invariant format.
 */
package techne.control.description.parameter;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.slf4j.LoggerFactory;

import techne.StrLib;
import techne.control.description.DescriptionInput;
import techne.control.impl.Manager;
import techne.data.ArgumentMetaData;
import techne.data.StoredProcedureExecuter;
import techne.library.TechneCollections;

public class ManagerRotinaParameters extends ManagerDescriptionParameters {
	private StoredProcedureExecuter procedure;
	private String paramOperacao;
	private String paramParamList;
	private Manager.Field[] fields;

	public ManagerRotinaParameters(DescriptionInput input, 
			Manager.Field[] fields, int queryValueProviderCount,
			StoredProcedureExecuter procedure, 
			String paramOperacao, String paramParamList) {
		super(input, fields.length, queryValueProviderCount);
		this.procedure = procedure;
		this.paramOperacao = paramOperacao;
		this.paramParamList = paramParamList;		
		this.fields = fields;
	}

	/**
	 * "U" reads the original "_o_" row and "D" the proposed "_p_" row; any other code returns null
	 * and leaves both output lists untouched. On success sqlTypes and vFields are appended in step
	 * with the returned array.
	 */
	public Object[] getTypedVerifiableParameters(String op, ArrayList<Integer> sqlTypes, ArrayList<Manager.Field> vFields) {
		String[] values;
		if ("U".equals(op)) {
			values = truncValues(fields, getOValues());
		}
		else if ("D".equals(op)){
			values = truncValues(fields, getPValues());
		}
		else {
			return null;
		}
		
	    Map<Integer, Object[]> valuesMap = new LinkedHashMap<>() ;
	      
		for(ArgumentMetaData argument : procedure.getParameters()) {
			if(!argument.isIn()) continue;
			
			String argumentName = argument.getArgumentName();
			// The operation-code and field-list arguments carry no field value, so they are
			// skipped here.
			if (argumentName.equalsIgnoreCase(paramOperacao) || argumentName.equalsIgnoreCase(paramParamList)) continue;

			int i = TechneCollections.indexOf(fields, new Manager.Field.EqualsFieldTarget(argumentName));
			
			// An argument with no matching field target, or whose field has no name, logs a
			// warning and is left out rather than failing the call.
			if(i < 0) {
				// Manda avisar
				LoggerFactory.getLogger("techne").warn(String.format(
						"'fieldTarget' para parâmetro '%s' não encontrado.", argumentName));
				continue;
			}
			
			String fieldName = fields[i].getFieldName();
			if((fieldName == null) || ("".equals(fieldName))) {
				// Manda avisar
				LoggerFactory.getLogger("techne").warn(String.format(
						"'field' para parâmetro '%s' não informado.", argumentName));
				continue;
			}
			
			Object[] parameter = new Object[3];
			try {
				parameter[0] = StrLib.typeInvariantValue(values[i], argument.getSqlType());
				parameter[1] = argument.getSqlType();
				parameter[2] = fields[i];
			} 
			catch(ParseException e) {
				throw new RuntimeException(String.format("Erro ao tipar o parâmetro %d", i), e);
			}
			// Entries are keyed by field index, so an index matched by two arguments keeps only
			// the later one.
			valuesMap.put(i,parameter) ;
		}
		
		List<Object> listParameters = new ArrayList<Object>();
	    // Sorting by index makes the output follow the fields array rather than the procedure's
	    // argument order; arguments (B, A) with fields [A, B] yield A's value first.
	    SortedSet<Integer> keys = new TreeSet<Integer>(valuesMap.keySet());
	    for(Integer key : keys) { 
	    	Object[] objArray = valuesMap.get(key) ;
	    	listParameters.add(objArray[0]) ; 
	    	sqlTypes.add((Integer)objArray[1]) ; 
	    	vFields.add((Manager.Field)objArray[2]) ;
	    } 
	    
		return listParameters.toArray(new Object[0]);		
	}
	
	public List<Object[]> getParameters() {
		String[] pvalues = truncValues(fields, getPValues());
		
		Map<String, Object> valuesMap = new LinkedHashMap<>();
		for(ArgumentMetaData argument : procedure.getParameters()) {
			if(!argument.isIn()) continue;
			
			String argumentName = argument.getArgumentName();
			Object parameter;
			if(argumentName.equalsIgnoreCase(paramOperacao)) {
				parameter = (Object) getOp();
			}
			else if(argumentName.equalsIgnoreCase(paramParamList)) {
				parameter = Manager.Field.getFieldTargetNames(fields);		
			}
			else {
				// Unmatched arguments get NOT_INFORMED, so every input argument keeps its slot.
				int i = TechneCollections.indexOf(fields, new Manager.Field.EqualsFieldTarget(argumentName));
				if(i < 0) {
					parameter = StoredProcedureExecuter.NOT_INFORMED;					
				} 
				else {
					try {
						parameter = StrLib.typeInvariantValue(pvalues[i], argument.getSqlType());
					} 
					catch(ParseException e) {
						throw new RuntimeException(String.format("Erro ao tipar o parâmetro %d", i), e);
					}
				}
			}
			valuesMap.put(argumentName, parameter);
		}
		
		List<Object[]> listParameters = new ArrayList<Object[]>();
		// The returned list always holds exactly one row, in the procedure's input-argument order.
		Object[] nvalues = valuesMap.values().toArray();

		listParameters.add(nvalues);

		return listParameters;
	}

}
