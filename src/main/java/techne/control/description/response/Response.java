/*
 * Responses that carry commands and expose them as a JSON array.
 */
package techne.control.description.response;

import org.json.JSONArray;

public interface Response {
    public boolean hasCommands();

    public JSONArray commandsAsJsonArray();
}
