/*
 * Carries an upload result as a success flag, a message title and a message, plus optional output
 * parameter values. toString builds a JSON-like text with unquoted keys, and toJson parses it with
 * JSONObject, which accepts unquoted keys. Output parameters are kept only for getOutParameters
 * and are not serialized.
 */
package techne.control.description.response;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import techne.JsonLib;

public class FileUploadDescriptionResponse extends DescriptionResponseBase {
    private boolean success;
    private String msgTitle;
    private String msg;
    private Map<String, Object> outParamsValues;

    public FileUploadDescriptionResponse(boolean success, String msgTitle,
            String msg) {
        this.success = success;
        this.msgTitle = msgTitle;
        this.msg = msg;
    }

    public FileUploadDescriptionResponse(boolean success, String msgTitle,
            String msg, Map<String, Object> outParamsValues) {
        this.success = success;
        this.msgTitle = msgTitle;
        this.msg = msg;
        this.outParamsValues = outParamsValues;
    }

    @Override
    public String toString() {
        // The boolean is inserted as its literal text, true or false.
        return String.format("{success:%s,msgTitle:%s,msg:%s}", success,
                JsonLib.toJson(msgTitle), JsonLib.toJson(msg));
    }

    @Override
    public JSONObject toJson() {
        try {
            return new JSONObject(toString());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public Map<String, Object> getOutParameters(){
        return outParamsValues;
    }
}
