/*
 * Joins the query and batch insert-update-delete contracts, narrows createRequestParameters to
 * QueryableBatchIUDParameters, and handles a raw input directly.
 */
package techne.control.description;

import techne.control.description.parameter.QueryableBatchIUDParameters;
import techne.control.description.response.DescriptionResponse;

public interface IQueryableBatchIUDDescription extends IQueryDescription, IBatchIUDDescription
{
    public QueryableBatchIUDParameters createRequestParameters(DescriptionInput input);
    public DescriptionResponse handleRequest(DescriptionInput input);
}
