/*
 * Pairs one batch parameter set with one query parameter set for the same request and forwards
 * each getter to the set that owns it. Whether the request is a query is decided once, in the
 * constructor, by the absence of an "_op_0" key. getOp, getOValues and getPValues go to
 * batchIUDParameters, and the paging, sorting and row-id getters go to queryParameters.
 * ignorePageSize alone reads this object's own parameterMap.
 */
package techne.control.description.parameter;

import java.util.List;

import techne.control.description.DescriptionInput;

public class QueryableBatchIUDParameters extends DescriptionParameters implements IQueryableBatchIUDParameters {
	
	private final IBatchIUDParameters batchIUDParameters;
	
	private final IQueryDescriptionParameters queryParameters;
	
	private final boolean isQuery;	

	public IBatchIUDParameters getBatchParameters() {
		return batchIUDParameters;
	}

	public IQueryDescriptionParameters getQueryParameters() {
		return queryParameters;
	}
	
	public boolean isQuery() {
		return isQuery;
	}
	
	public QueryableBatchIUDParameters(DescriptionInput input, 
										IBatchIUDParameters batchIUDParameters,
										IQueryDescriptionParameters queryParameters) {
		super(input);
		
		// Computed once from the map at construction, so a request that carries "_op_0" gives
		// isQuery false for this object's whole lifetime.
		this.isQuery = !parameterMap.containsKey("_op_0");
		
		this.batchIUDParameters = batchIUDParameters;
		
		this.queryParameters = queryParameters;
	}

	public List<String[]> getOValues() {
		return batchIUDParameters.getOValues();
	}

	public Object[] getOp() {
		return batchIUDParameters.getOp();
	}

	public List<String[]> getPValues() {
		return batchIUDParameters.getPValues();
	}

	public Object[] getParameterValues() {
		return queryParameters.getParameterValues();
	}

	public Object[] getClientParameters() {
		return queryParameters.getClientParameters();
	}

	public String getSortControl() {
		return queryParameters.getSortControl();
	}

	public String getSortDir() {
		return queryParameters.getSortDir();
	}

	public int getStart() {
		return queryParameters.getStart();
	}

	public boolean isQueryById() {
		return queryParameters.isQueryById();
	}

	public String getRowId() {
		// Forwarded, so the row-id keys are removed from the query parameters' own map rather than
		// from this object's map.
		return queryParameters.getRowId();
	}

	@Override
	public boolean ignorePageSize() {
		// Reads this object's own map rather than asking queryParameters; only the text "true", in
		// any letter case, turns it on.
		return parameterMap != null && parameterMap.containsKey(
				"_ignorePageSize") && new Boolean(parameterMap.get(
						"_ignorePageSize")[0]);
	}

}
