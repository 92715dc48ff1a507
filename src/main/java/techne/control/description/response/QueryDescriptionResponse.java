/*
 * Holds a query result: a count, a list of rows, a format flag and an error state. The constructor
 * enforces Globals.QUERY_LIMIT: a larger result empties the row list and records a TooManyRows
 * error through raiseException. toMap puts count and records into a map, adding exception and
 * success on failure. toJson and recordsToString turn each row into strings, invariant or
 * culture-formatted, before encoding with JsonLib. Subclasses read count and success and call
 * raiseException.
 */
package techne.control.description.response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import techne.Globals;
import techne.HashDataMap;
import techne.IDataMap;
import techne.JsonLib;
import techne.StrLib;

public class QueryDescriptionResponse extends DescriptionResponseBase {
    private static final int MAX_RESULTS = Globals.QUERY_LIMIT;

    protected int count;
    private boolean invariantFormat;
    protected boolean success = true;
    private String message = null;
    private List<Object[]> records;

    private static final SimpleError TOO_MANY = new SimpleError(
            "A consulta retornou muitos registros, por favor restrinja sua pesquisa.",
            "TooManyRows");

    public QueryDescriptionResponse(int count, List<Object[]> records,
            boolean invariantFormat) {
        this.count = count;
        this.records = records;
        this.invariantFormat = invariantFormat;
        // above the limit no records are returned, only the error
        if (records.size() > MAX_RESULTS) {
            // count is overwritten with the real row count before the list is cleared. If the
            // limit were 500, a 600-row result would leave count at 600 and records empty.
            this.count = records.size();
            this.records = Collections.emptyList();
            raiseException(TOO_MANY);
        }
    }

    /**
     * Shares the same records list instead of copying it, and does not repeat the limit check.
     */
    public QueryDescriptionResponse(QueryDescriptionResponse old) {
        this.count = old.count;
        this.records = old.records;
        this.invariantFormat = old.invariantFormat;
        this.success = old.success;
        this.message = old.message;
    }

    public int getCount() {
        return this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<Object[]> getRecords() {
        return this.records;
    }

    /**
     * Marks failure and stores the error's JSON text, which toMap later emits under exception.
     */
    protected void raiseException(ISendError message) {
        this.success = false;
        this.message = message.toJson().toString();
    }

    public boolean isInvariantFormat() {
        return invariantFormat;
    }

    protected String recordsToString() {
        List<String[]> list = new ArrayList<String[]>();

        for (Object[] rec : records) {
            list.add(toString(rec, this.invariantFormat));
        }

        return JsonLib.toJson(list);
    }

    /**
     * A null row returns null, which recordsToString and toJson pass on to the encoder.
     */
    private static String[] toString(Object[] values,
            boolean invariantFormat) {
        if (values == null) {
            return null;
        }

        String[] a = new String[values.length];

        if (invariantFormat) {
            for (int i = 0; i < values.length; i++) {
                a[i] = StrLib.toInvariantString(values[i]);
            }
        } else {
            for (int i = 0; i < values.length; i++) {
                a[i] = StrLib.toCultureString(values[i]);
            }
        }

        return a;
    }

    public IDataMap toMap() {
        HashDataMap data = new HashDataMap();
        data.put("count", this.count);
        data.put("records", this.records);

        // The exception and success keys appear only on failure; a successful map carries count
        // and records alone.
        if (!success) {
            data.put("exception", this.message);
            data.put("success", this.success);
        }

        return data;
    }

    @Override
    public JSONObject toJson() {

        boolean throwException = true;

            IDataMap data = this.toMap();
            // Rows in a copy of the list taken from the map are replaced by string arrays before
            // encoding; an empty list skips the loop.
            if (data.containsKey("records")) {
                List<Object[]> records = new ArrayList<Object[]>((List<Object[]>) data.get("records"));
                int count = records.size();
                for (int i = 0; i < count; i++) {
                    records.set(i, toString(records.get(i),
                            this.invariantFormat));
                }
                data.put("records", records);
            }

            return (JSONObject) JsonLib.toJsonObject(data, throwException);

    }
}
