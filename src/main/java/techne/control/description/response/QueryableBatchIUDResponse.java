/*
 * Adds a batch success flag to a query response. Each constructor fixes the flag: true for rows or
 * a copied response, false together with a BatchError raised as the query exception, or the value
 * passed in.
 */
package techne.control.description.response;

import java.util.Collections;
import java.util.List;

public class QueryableBatchIUDResponse extends QueryDescriptionResponse {
    /**
     * A batch success flag kept apart from the inherited query success flag.
     */
    private final boolean batchSucess;

    public QueryableBatchIUDResponse(int count, List<Object[]> records,
            boolean invariantFormat) {
        super(count, records, invariantFormat);
        batchSucess = true;
    }

    public QueryableBatchIUDResponse(BatchError error) {
        // The empty row list keeps the parent's limit check from firing before the error is
        // raised.
        super(0, Collections.<Object[]> emptyList(), true);
        raiseException(error);
        batchSucess = false;
    }

    public QueryableBatchIUDResponse(boolean batchSucess) {
        super(0, Collections.<Object[]> emptyList(), true);
        this.batchSucess = batchSucess;
    }

    public QueryableBatchIUDResponse(QueryDescriptionResponse response) {
        super(response);
        this.batchSucess = true;
    }

    public boolean getBatchSucess() {
        return batchSucess;
    }

}
