/*
 * Combines a query description with an optional batch insert/update/delete description, reusing
 * the query's application, page size, allowMany setting and fields wrapper. A request carries both
 * parameter sets. A non-query request runs the batch first and runs the query only if the batch
 * succeeded. Filling and the parameter count are delegated to the wrapped query.
 */
package techne.control.description;

import java.sql.Connection;

import techne.control.description.parameter.IBatchIUDParameters;
import techne.control.description.parameter.IQueryDescriptionParameters;
import techne.control.description.parameter.QueryableBatchIUDParameters;
import techne.control.description.response.QueryDescriptionResponse;
import techne.control.description.response.QueryableBatchIUDResponse;
import techne.control.impl.Manager;
import techne.layout.ComponenteTree;

public class QueryableBatchIUDDescription extends QueryDescriptionBase implements IQueryableBatchIUDDescription {
    
    private final QueryDescriptionBase queryDescription;
    private final IBatchIUDDescription batchDescription;
    
    public QueryDescriptionBase getQueryDescription() {
        return queryDescription;
    }

    public QueryableBatchIUDDescription(QueryDescriptionBase queryDescription,
    									IBatchIUDDescription batchDescription) {
    	super(queryDescription.getApplication(),
    		  queryDescription.getPageSize(),
    		  queryDescription.allowMany(),
    		  queryDescription.getFieldsWrapper()
              );
        
        this.queryDescription = queryDescription;
        this.batchDescription = batchDescription;
    }

    @Override
    public QueryableBatchIUDParameters createRequestParameters(DescriptionInput input) {
    	// Query parameters are always built; batch parameters stay null when there is no batch
    	// description.
    	IQueryDescriptionParameters queryParameters = queryDescription.createRequestParameters(input);
        IBatchIUDParameters batchParameters = null;
        
        if (batchDescription != null) {
        	batchParameters = batchDescription.createRequestParameters(input);
        }
        
        return new QueryableBatchIUDParameters(input, batchParameters, queryParameters);
    }

	@Override
	public QueryableBatchIUDResponse handleRequest(IBatchIUDParameters p) {
    	// The object must also be an IQueryDescriptionParameters or the cast throws; it is then
    	// handled by the overload below.
    	IQueryDescriptionParameters parameters = (IQueryDescriptionParameters) p;
    	return handleRequest(parameters);
	}

	@Override
	public QueryableBatchIUDResponse handleRequest(IQueryDescriptionParameters p) {
    	QueryableBatchIUDParameters parameters = (QueryableBatchIUDParameters) p;
        // For a non-query request the batch runs first, and a failed batch response is returned
        // without running the query.
        if (!parameters.isQuery()) {
        	QueryableBatchIUDResponse response = batchDescription.handleRequest(parameters.getBatchParameters());
        	if (!response.getBatchSucess()) {
        		return response;
        	}
        }
    	return new QueryableBatchIUDResponse(queryDescription.handleRequest(parameters.getQueryParameters()));
	}

	@Override
	public int getParameterCount(ComponenteTree componentes) {
		return queryDescription.getParameterCount(componentes);
	}

	@Override
	public QueryDescriptionResponse fill(IQueryDescriptionParameters parameters) {
		// The combined parameters are unwrapped so the wrapped query gets only its own part.
		return queryDescription.fill(((QueryableBatchIUDParameters)parameters).getQueryParameters());
	}

	@Override
	public Object[] queryById(String[] requestParameters, String rowId) {
		throw new UnsupportedOperationException("Opera\u00e7\u00e3o n\u00e3o implementada!");
	}

	@Override
	public Object[] query(Connection cn, Object[] requestRowData, String rowId,
			Manager.Field[] fields) {
		throw new UnsupportedOperationException("Opera\u00e7\u00e3o n\u00e3o implementada!");
	}
            
}
