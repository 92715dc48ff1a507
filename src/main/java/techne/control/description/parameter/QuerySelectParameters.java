package techne.control.description.parameter;

import java.text.ParseException;
import java.util.List;

import techne.ArrayLib;
import techne.StrLib;
import techne.ValueList;
import techne.control.description.DescriptionInput;
import techne.control.impl.Manager;
import techne.wrapper.IClientReference;
import techne.wrapper.IReference;
import techne.wrapper.ReferenceInfo;

public class QuerySelectParameters extends QueryParametersBase {
	
	private String sqlSelect;
	
	private String sqlParameters;
	
	private String orderBy;
	
	private ReferenceInfo referenceInfo;
	
	private IClientReference[] clientReferences;

	private int[] clientReferencesTypes;	

	private Manager.Field[] fields;
	
	public QuerySelectParameters(DescriptionInput input, int parameterCount,
								boolean allowSelectAll, String sqlSelect,
								String sqlParameters, String orderBy,
								ReferenceInfo referenceInfo, 
								IClientReference[] clientReferences,
								Manager.Field[] fields) {
		super(input, parameterCount, allowSelectAll);
		
		this.sqlSelect = sqlSelect;
		
		this.sqlParameters = sqlParameters;
		
		this.orderBy = orderBy;
		
		this.referenceInfo = referenceInfo;
		
		this.clientReferences = clientReferences;
		
		this.clientReferencesTypes = ValueList.getDataTypes(clientReferences);
		
		this.fields = fields;
	}
	
	public String getSqlSelect() {
		String sqlSelect;

		String sortControl = getSortControl();
		
		Manager.Field sortFieldInfo = sortControl != null && !sortControl.trim().isEmpty()
				? Manager.Field.find(fields, sortControl) : null;
		
		if (sortFieldInfo != null) {	
			String sort, 
					sortField = sortFieldInfo.getFieldName(),
						sortDir = getSortDir();
			
			// only a plain sort direction may go into the SQL text
			if (sortDir != null && !sortDir.trim().equalsIgnoreCase("ASC")
					&& !sortDir.trim().equalsIgnoreCase("DESC"))
				sortDir = null;
			
			if (sortDir != null && !sortDir.trim().isEmpty()) {
				if (orderBy == null)
					sort = String.format("%s %s", sortField, sortDir);
				else
					sort = String.format("%s %s %s %s", sortField, sortDir, ",", orderBy);
			}
			else
				sort = sortField;
			
			sqlSelect = String.format("SELECT * FROM (%s) \" aux \" ORDER BY %s", this.sqlSelect, sort);
		}
		else
			sqlSelect = this.sqlSelect;
		
		return sqlSelect;
	}
	
	public Object[] getParameters() {
		List<IReference> sqlParams = referenceInfo.getReferences();
		Object[] currentQueryParams = truncValues(clientReferences, getClientParameters());
		
		if (sqlParameters == null || sqlParameters.split(",").length + 1 == currentQueryParams.length) {
			for (int i = 0; i < currentQueryParams.length; i++) {
				if (currentQueryParams[i] instanceof Object[]) {
					Object[] param = (Object[]) currentQueryParams[i];
					currentQueryParams[i] = ArrayLib.replace(param, "\u0001\u0002", null);					
				}
				else if (currentQueryParams[i] != null && currentQueryParams[i].equals("\u0001\u0002"))
					currentQueryParams[i] = null;
			}
		}
		else {
			Object[] clientValues;
			try {
				clientValues = StrLib.typeInvariantValue(currentQueryParams, clientReferencesTypes);
			} catch (ParseException e) {
				throw new RuntimeException(e);
			}
			
			currentQueryParams = ValueList.interpolate(referenceInfo, clientValues);
			if (currentQueryParams == null) 
				throw new IllegalStateException("GridPanelSelect: Aguardado " + 
												sqlParams.size() + " parametro" + 
												(sqlParams.size() > 1 ? "s" : "") + 
												" e nenhum foi recebido.");

			for (int i = 0; i < currentQueryParams.length; i++) {
				if (currentQueryParams[i] instanceof Object[]) {
					Object[] param = (Object[]) currentQueryParams[i];
					currentQueryParams[i] = ArrayLib.replace(param, "\u0001\u0002", null);					
				}
				else if (currentQueryParams[i] != null && currentQueryParams[i].equals("\u0001\u0002"))
					currentQueryParams[i] = null;
			}
		}
		
		return currentQueryParams;
	}

}
