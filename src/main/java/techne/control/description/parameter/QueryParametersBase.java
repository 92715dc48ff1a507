/*
 * Reads paging, sorting, row-id and client-parameter values from the inherited parameterMap, using
 * only the first value of each key. The constructor fixes how many "_p_" client parameters
 * getClientParameters reads and whether select-all is allowed. getRowId consumes its keys, so
 * after it runs isQueryById reports false.
 */
package techne.control.description.parameter;

import techne.control.description.DescriptionInput;

public abstract class QueryParametersBase extends DescriptionParameters 
											implements IQueryDescriptionParameters {

	private int parameterCount;
	
	private boolean allowSelectAll;
	
	public QueryParametersBase(DescriptionInput input, int parameterCount, boolean allowSelectAll) {
		super(input);
		
		this.parameterCount = parameterCount;
		
		this.allowSelectAll = allowSelectAll;
	}
	
	@Override
	public int getStart() {
		// A missing "start" means row 0; a non-numeric value makes parseInt throw
		// NumberFormatException.
		String[] start = parameterMap.get("start");
		if (start != null)
			return Integer.parseInt(start[0]);
		else
			return 0;
	}
	
	public String getParameter(String key) {
		String[] value = parameterMap.get(key);
		
		if (value != null) 
			return value[0];
		else
			return null;
	}
	
	@Override
	public String getSortControl() {
		String[] sort = parameterMap.get("_sort");
		// An empty "_sort" counts as no sort, the same as a missing key.
		if (sort != null && !"".equals(sort[0]))
			return sort[0];
		else
			return null;
	}

	@Override
	public String getSortDir() {
		String[] dir = parameterMap.get("dir");
		if (dir != null)
			return dir[0];
		else
			return null;
	}

	@Override
	public Object[] getClientParameters() {
		return getClientParameters("_p_", parameterCount, allowSelectAll);
	}

	@Override
	public Object[] getParameterValues() {
		// Not supported on this type; every call throws.
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isQueryById() {
		return parameterMap != null && parameterMap.containsKey("_rowid");
	}

	@Override
	public String getRowId() {
		if (isQueryById()) {
			// Both "_rowid" and "rowid" are removed, so a second call finds no flag and returns
			// null.
			parameterMap.remove("_rowid");
			String rowId = parameterMap.get("rowid")[0];
			parameterMap.remove("rowid");
			return rowId;
		}
		else
			return null;
	}

	@Override
	public boolean ignorePageSize() {
		// new Boolean(String) is true only for "true" in any letter case, so "TRUE" turns this on
		// while "1" or "yes" do not.
		return parameterMap != null && parameterMap.containsKey(
				"_ignorePageSize") && new Boolean(parameterMap.get(
						"_ignorePageSize")[0]);
	}

}
