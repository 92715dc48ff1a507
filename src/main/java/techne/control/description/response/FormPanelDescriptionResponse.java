/*
 * Extends the query response with a form-panel result: a success flag, a message, output parameter
 * values and an optional error. toMap returns either the error alone, or success, msg and
 * paramOut, where paramOut is an object text built by hand from the output parameters in sorted
 * key order. The no-argument constructor passes an empty row list with count zero, so the parent's
 * row limit never triggers there.
 */
package techne.control.description.response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import techne.HashDataMap;
import techne.IDataMap;
import techne.JsonLib;

public class FormPanelDescriptionResponse extends QueryDescriptionResponse {
    private boolean success;
    private String message;
    private String error;
    private Map<String, Object> outParamsValues;

    public FormPanelDescriptionResponse() {
        super(0, new ArrayList<Object[]>(), false);
        setError(null);
    }

    public FormPanelDescriptionResponse(String error) {
        this();
        this.success = false;
        setError(error);
    }

    public FormPanelDescriptionResponse(boolean success, String message,
            Map<String, Object> response) {
        this();
        this.success = success;
        this.message = message;
        this.outParamsValues = response;
        setError(null);
    }

    /**
     * Passes the rows to the parent, which applies its row limit; error stays null, so toMap takes
     * the success branch.
     */
    public FormPanelDescriptionResponse(int count, List<Object[]> list,
            boolean invariantFormat, boolean success, String message,
            Map<String, Object> response) {
        super(count, list, invariantFormat);
        this.success = success;
        this.message = message;
        this.outParamsValues = response;
    }

    /**
     * Blank or whitespace-only text counts as no error and other text is stored trimmed, so
     * hasErrors can treat error as either null or non-empty.
     */
    private void setError(String error) {
        if (error == null || error.trim().length() == 0) {
            this.error = null;
        } else {
            this.error = error.trim();
        }
    }

    public boolean hasErrors() {
        return (this.error != null);
    }

    @Override
    public IDataMap toMap() {
        IDataMap result = new HashDataMap();
        if (hasErrors()) {
            if (error != null)
                result.put("error", error);
        } else {
            result.put("success", success);
            result.put("msg", message);

            // paramOut stays the empty string when there are no output parameters.
            String param = "";
            if (outParamsValues != null && outParamsValues.size() > 0) {
                param = "{";
                // The TreeSet sorts the keys, so keys b and a are written as a then b. x counts
                // the entries written, so a comma follows every entry but the last. A null value
                // writes nothing after the colon.
                SortedSet<String> keys = new TreeSet<String>(
                        outParamsValues.keySet());
                int x = 0;
                for (String parametro : keys) {
                    x++;
                    param = param
                            .concat(String.format(
                                    "%s:%s",
                                    JsonLib.toJson(parametro),
                                    (outParamsValues.get(parametro) != null) ? JsonLib
                                            .toJson(outParamsValues
                                                    .get(parametro)) : ""));
                    if (x < outParamsValues.size())
                        param = param.concat(",");
                }
                param = param.concat("}");
            }

            result.put("paramOut", param);
        }
        return result;
    }

    public Map<String, Object> getOutParameters(){
        return outParamsValues;
    }
}
