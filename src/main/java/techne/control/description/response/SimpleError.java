/*
 * An error with a message and a type, rendered as JSON under the keys tipo and mensagem, as used
 * by raiseException.
 */
package techne.control.description.response;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleError implements ISendError{

    private final String message;
    private final String tipo;

    public SimpleError( String message, String tipo) {
        super();
        this.message = message;
        this.tipo = tipo;
    }

    public String getMessage() {
        return message;
    }

    public String getTipo() {
        return tipo;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("tipo",tipo);
            json.put("mensagem",message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

}
