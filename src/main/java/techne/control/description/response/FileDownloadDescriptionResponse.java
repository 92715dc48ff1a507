/*
 * Holds the outcome of a file download: either transfer data with output parameter values, or an
 * error message. toString renders only a success flag, or the flag with the error message, as JSON
 * through JsonLib, and toJson parses that text back into a JSONObject. The transfer data and
 * output parameters never reach the JSON and are read only through the getters.
 */
package techne.control.description.response;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import techne.JsonLib;
import techne.data.FileTransferData;

public class FileDownloadDescriptionResponse extends DescriptionResponseBase {
    private FileTransferData data;
    private String errorMessage;
    private Map<String, Object> outParamsValues;

    public FileTransferData getTransferData() {
        return data;
    }

    public Map<String, Object> getOutParameters() {
        return outParamsValues;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public FileDownloadDescriptionResponse(FileTransferData data,
            Map<String, Object> outParamsValues) {
        this.data = data;
        this.outParamsValues = outParamsValues;
    }

    /**
     * Rejects null or empty text, so an instance built here always reports hasErrors() as true.
     */
    public FileDownloadDescriptionResponse(String errorMessage) {
        if (errorMessage == null || "".equals(errorMessage))
            throw new IllegalArgumentException();
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        // A LinkedHashMap keeps "success" ahead of "msg" in the output.
        Map<String, Object> result = new LinkedHashMap<String, Object>();

        if (hasErrors()) {
            result.put("success", false);
            result.put("msg", this.errorMessage);
        } else {
            result.put("success", true);
        }

        return JsonLib.toJson(result);
    }

    private boolean hasErrors() {
        return (this.errorMessage != null && !"".equals(this.errorMessage));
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
