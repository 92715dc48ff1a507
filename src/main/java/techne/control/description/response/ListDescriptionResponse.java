/*
 * Answers a list request in one of three shapes: a single record, a partial list with its total,
 * or a message with no records. toString checks record, then partial list, then message, uses the
 * first that is non-null, and renders it as JSON-like text through DataLib. toJson parses that
 * text. With none of them set, the result is empty with total 0.
 */
package techne.control.description.response;

import org.json.JSONException;
import org.json.JSONObject;

import techne.DataLib;
import techne.JsonLib;
import techne.control.description.IPartialList;

public class ListDescriptionResponse extends DescriptionResponseBase {
    private int total;
    private Object[] rec;
    private IPartialList<Object[]> partialList;
    private String message;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public Object[] getRecord() {
        return rec;
    }

    public void setRecord(Object[] record) {
        this.rec = record;
    }

    public IPartialList<Object[]> getList() {
        return this.partialList;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * A non-null record sets total to 1. A null record leaves total at 0, and toString then falls
     * through to the later branches.
     */
    public ListDescriptionResponse(Object[] rec) {
        this.rec = rec;
        if (rec != null) {
            this.total = 1;
        }
    }

    public ListDescriptionResponse(IPartialList<Object[]> partialList) {
        if (partialList == null) {
            throw new IllegalArgumentException();
        }
        // total is taken from the partial list rather than counted here.
        this.total = partialList.getTotal();
        this.partialList = partialList;
    }

    public ListDescriptionResponse(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        if (this.rec != null) {
            // The single record is wrapped in brackets to form a one-element records array.
            return String.format("{total:%d,records:[%s]}", total, DataLib
                    .toInvariantJSON(rec));
        } else if (this.partialList != null) {
            return String.format("{total:%d,records:%s}", total, DataLib
                    .toInvariantJSON(this.partialList));
        } else if (this.message != null) {
            // The message shape also carries an empty items array next to total 0 and empty
            // records.
            return String.format("{message:%s,items:[],total:0,records:[]}",
                    JsonLib.toJson(this.message));
        } else {
            return "{total:0,records:[]}";
        }
    }

    @Override
    public JSONObject toJson() {
        try {
            return new JSONObject(toString());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

}
