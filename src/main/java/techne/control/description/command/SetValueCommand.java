/*
 * Builds a jsCode call to setValue with three arguments in order: the control id, the value as a
 * string, and an options object {"keepValue": flag}. The value is stringified at construction, and
 * dates are converted with StrLib.toInvariantString.
 */
package techne.control.description.command;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import techne.StrLib;
import techne.TechneException;
import techne.control.util.JavaScriptCommandLineHelper;

public class SetValueCommand extends Command {

    private String controleId;

    private String newValue;

    /**
     * The two-argument constructor sets this to true. It reaches the client under the key
     * keepValue.
     */
    private boolean forceValue = false;

    public SetValueCommand(String controleId, Object newValue) {
        this(controleId, newValue, true);
    }

    public SetValueCommand(String controleId, Object newValue, boolean force) {

        if (controleId == null || controleId.trim().isEmpty()) {
            throw new TechneException("setValueCommand: id do controle não informado ou nulo");
        }
        forceValue = force;

        this.controleId = controleId;

        // When newValue is null the field keeps its default of null and no exception is raised.
        if (newValue != null) {
            if (newValue instanceof Date) {
                this.newValue = StrLib.toInvariantString(newValue);
            } else {
                this.newValue = newValue.toString();
            }
        }
    }

    @Override
    public JSONObject toJson() {
        try {
            JavaScriptCommandLineHelper helper = new JavaScriptCommandLineHelper("setValue");
            helper.addParameter(controleId);
            helper.addParameter(newValue);
            // For example, new SetValueCommand("c1", 5, false) passes "c1", "5" and {"keepValue":
            // false} to the helper in that order.
            helper.addParameter(new JSONObject().put("keepValue", forceValue));

            JSONObject setValueCommand = new JSONObject();
            setValueCommand.put("jsCode", helper.getCode());
            return setValueCommand;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
