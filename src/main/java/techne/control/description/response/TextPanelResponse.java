/*
 * Wraps one text value as a single-record result. toJson yields total 1 and a records array
 * holding the JSON-encoded text, which JSONObject then parses.
 */
package techne.control.description.response;

import org.json.JSONException;
import org.json.JSONObject;

import techne.JsonLib;

public class TextPanelResponse extends DescriptionResponseBase {
    private String data;

    public TextPanelResponse(String data) {
        this.data = data;
    }

    @Override
    public JSONObject toJson() {
        try {
            return new JSONObject(String.format("{total:1,records:[%s]}",
                    JsonLib.toJson(data)));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
