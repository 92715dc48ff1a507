/*
 * Builds the command that removes formatting from one control: a jsCode call to unsetFormat with
 * the id in single quotes, an action of "unsetformat", and a params object holding only the id.
 * The id is validated at construction, so toJson only formats.
 */
package techne.control.description.command;

import org.json.JSONException;
import org.json.JSONObject;

import techne.TechneException;

/**
 * Comando utilizado para remover a formatação de um controle
 *
 */
public class UnSetFormatCommand extends Command {

    private String controleId;

    /**
     * Remove a formatação do controle
     * @param controleId
     */
    public UnSetFormatCommand(String controleId) {

        // Null or whitespace-only ids are rejected; for example, "  " fails after trim.
        if (controleId == null || controleId.trim().isEmpty()) {
            throw new TechneException("unSetFormatCommand: id do controle não informado ou nulo");
        }

        this.controleId = controleId;
    }

    @Override
    public JSONObject toJson() {
        try {
            JSONObject unSetMaskCommand = new JSONObject();
            
            unSetMaskCommand.put("jsCode", "unsetFormat('" + controleId + "')");
            
            // The action and params pair repeats the target id in structured form next to the raw
            // jsCode string.
            unSetMaskCommand.put("action", "unsetformat");
            
            JSONObject params = new JSONObject();
            params.put("id", controleId);

            unSetMaskCommand.put("params", params);
            
            return unSetMaskCommand;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
