/*
 * Builds the command that removes a mask from one control. Its jsCode calls setMask with the fixed
 * mask name _originalControlValue_ instead of a dedicated function, while the action "unsetmask"
 * and a params object with the id describe the same target in structured form.
 */
package techne.control.description.command;

import org.json.JSONException;
import org.json.JSONObject;

import techne.TechneException;

/**
 * Comando utilizado para remover uma máscara em um controle
 *
 */
public class UnSetMaskCommand extends Command {

    private String controleId;

    /**
     * Remove uma máscara pré configurada
     * @param controleId
     */
    public UnSetMaskCommand(String controleId) {

        // Null or whitespace-only ids are rejected before anything is stored.
        if (controleId == null || controleId.trim().isEmpty()) {
            throw new TechneException("setMaskCommand: id do controle não informado ou nulo");
        }

        this.controleId = controleId;
    }

    @Override
    public JSONObject toJson() {
        try {
            JSONObject unSetMaskCommand = new JSONObject();
            
            // For example, for the id "price" the code becomes setMask('price',
            // '_originalControlValue_').
            unSetMaskCommand.put("jsCode", "setMask('" + controleId + "', '_originalControlValue_')");
            
            unSetMaskCommand.put("action", "unsetmask");
            
            JSONObject params = new JSONObject();
            params.put("id", controleId);

            unSetMaskCommand.put("params", params);
            
            return unSetMaskCommand;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
