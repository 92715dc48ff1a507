/*
 * Errors that render themselves as a JSONObject, as raiseException expects.
 */
package techne.control.description.response;

import org.json.JSONObject;

public interface ISendError {

    JSONObject toJson();

}
