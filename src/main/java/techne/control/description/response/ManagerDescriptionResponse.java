/*
 * Reports the result of a manager operation: a record with an optional message, or one error
 * and/or a list of errors. The constructors normalize the error state so that error is null or
 * trimmed non-empty text and errors is never null, which hasErrors and toString rely on. toString
 * writes either an error object or a success object whose record array comes from getRecord, each
 * value formatted invariantly or by culture as the FieldsWrapper says. toJson parses that text.
 */
package techne.control.description.response;

import org.json.JSONException;
import org.json.JSONObject;

import techne.DataLib;
import techne.StrLib;
import techne.control.description.FieldsWrapper;

public class ManagerDescriptionResponse extends DescriptionResponseBase
        implements IManagerDescriptionResponse {
    private String message;
    private Object record;
    private FieldsWrapper fieldsWrapper;
    private String rowId;

    private String error;
    private String[] errors;

    public ManagerDescriptionResponse() {
        this.record = null;
        setError(null);
        setErrors(null);
    }

    public ManagerDescriptionResponse(Object record, FieldsWrapper fieldsWrapper) {
        this.record = record;
        this.fieldsWrapper = fieldsWrapper;
        setError(null);
        setErrors(null);
    }

    public ManagerDescriptionResponse(Object record, FieldsWrapper fieldsWrapper, String message) {
        this(record, fieldsWrapper);
        this.message = message;
    }

    public ManagerDescriptionResponse(String error) {
        this.record = null;
        setError(error);
        setErrors(null);
    }

    public ManagerDescriptionResponse(String[] errors) {
        this.record = null;
        setError(null);
        setErrors(errors);
    }

    public void setRecord(Object record) {
        this.record = record;
    }

    public String getRowId() {
        return rowId;
    }

    public void setRowId(String rowId) {
        this.rowId = rowId;
    }

    private void setError(String error) {
        if (error == null || error.trim().length() == 0) {
            this.error = null;
        } else {
            this.error = error.trim();
        }
    }

    /**
     * A null array becomes an empty one, so errors.length can be read without a null check.
     */
    private void setErrors(String[] errors) {
        if (errors == null) {
            this.errors = new String[0];
        } else {
            this.errors = errors;
        }
    }

    public boolean hasErrors() {
        return (error != null || errors.length > 0);
    }

    /**
     * Each element is encoded on its own, and the FieldsWrapper flag chooses invariant or culture
     * encoding. Three values give [a,b,c], with commas only between elements.
     */
    private String arrayToJsonArray(Object[] rec) {
        boolean invariantOutputFormat = fieldsWrapper
                .isInvariantOutputFormat();
        StringBuilder b = new StringBuilder();

        b.append("[");
        for (int i = 0; i < rec.length; i++) {
            if (i > 0) {
                b.append(",");
            }
            if (invariantOutputFormat) {
                b.append(DataLib.toInvariantJSONString(rec[i]));
            } else {
                b.append(DataLib.toCultureJSONString(rec[i]));
            }
        }
        b.append("]");
        return b.toString();
    }

    @Override
    public String toString() {
        // Errors take precedence over any record. With error "x" and errors {"a","b"} the text
        // holds both error and errors, and the comma between them is added only when both are
        // present.
        if (hasErrors()) {
            StringBuffer b = new StringBuffer();
            b.append("{");
            if (error != null) {
                b.append("error:");
                b.append(StrLib.quoteString(error));
            }
            if (errors.length > 0) {
                if (error != null) {
                    b.append(",");
                }
                b.append("errors:[");
                b.append(StrLib.quoteStringArray(errors, ","));
                b.append("]");
            }
            b.append("}");
            return b.toString();
        }
        if (record != null) {
            Object[] rec = getRecord();
            // A blank or whitespace-only message is left out of the output. Without any record the
            // result is just {success:true}.
            if (message != null && !message.trim().isEmpty()) {
                return String.format("{success:true,msg:%s,record:%s}", StrLib.quoteString(message), arrayToJsonArray(rec));
            } else {
                return String.format("{success:true,record:%s}", arrayToJsonArray(rec));
            }
        }
        return "{success:true}";
    }

    public Object[] getRecord() {
        // Returns null whenever errors are present, even if a record was set.
        if (hasErrors()) {
            return null;
        }
        // An Object[] record is used as it is. Any other object is turned into values by the
        // FieldsWrapper's queryChildDescriptions, so fieldsWrapper must be set in that case.
        if (record instanceof Object[]) {
            return (Object[]) record;
        } else {
            return fieldsWrapper
                    .queryChildDescriptions(record);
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
