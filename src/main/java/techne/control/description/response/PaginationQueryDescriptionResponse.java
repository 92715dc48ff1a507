/*
 * Adds a page number and a line to a query response and includes them in the success output. On
 * failure the output falls back to the parent's rendering.
 */
package techne.control.description.response;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PaginationQueryDescriptionResponse extends QueryDescriptionResponse {
    private int page;
    private int line;

    public PaginationQueryDescriptionResponse(int count, List<Object[]> records,
            boolean invariantFormat, int page, int line) {
        super(count, records, invariantFormat);
        this.page = page;
        this.line = line;
    }

    public int getPage() {
        return page;
    }

    public int getLine() {
        return line;
    }

    @Override
    public String toString() {
        // success is the parent's flag, which is set to false when the row limit was exceeded.
        if (!success) {
            return super.toString();
        }
        return String.format("{count:%d,page:%s,line:%s,records:%s}",
                        this.count, this.page, this.line, recordsToString());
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
