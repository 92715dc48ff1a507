/*
 * Builds the client-side command that applies a mask to a control, either by the name of a
 * predefined mask or from an inline configuration map. Each constructor validates the control id
 * and sets exactly one of the two mask sources, leaving the other null. toJson then emits a jsCode
 * call to setMask, an "action" of "setmask", and a params object carrying the id plus either the
 * map or the name.
 */
package techne.control.description.command;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import techne.TechneException;

/**
 * Comando utilizado para aplicar uma máscara em um controle
 *
 */
public class SetMaskCommand extends Command {

    private String controleId;

    private String maskName;

    /**
     * Inline mask configuration; its "maskName" entry is the name that the jsCode string uses.
     */
    private Map<String, Object> maskConfig;

    /**
     * Aplica uma máscara pré configurada 
     * @param controleId
     * @param maskName
     */
    public SetMaskCommand(String controleId, String maskName) {

        if (controleId == null || controleId.trim().isEmpty()) {
            throw new TechneException("setMaskCommand: id do controle não informado ou nulo");
        }

        this.controleId = controleId;
        
        // Unlike the control id, the name is not trimmed, so a name made only of spaces is
        // accepted.
        if (maskName == null || maskName.isEmpty()) {
            throw new TechneException("setMaskCommand: configuração da máscara vazia ou nula");
        }
        
        this.maskName = maskName;
        this.maskConfig = null;
    }
    
    
    /**
     * Aplica uma máscara nova.
     * Utilize este construtor quando você quer criar uma máscara inline, 
     * diferentemente do construtor SetMaskCommand(String controleId, String maskName) 
     * que aplica uma máscara pré existente.
     * 
     * @param controleId
     * @param maskConfig
     */
    public SetMaskCommand(String controleId, Map<String, Object> maskConfig) {

        if (controleId == null || controleId.trim().isEmpty()) {
            throw new TechneException("setMaskCommand: id do controle não informado ou nulo");
        }

        this.controleId = controleId;
        
        if (maskConfig == null || maskConfig.isEmpty()) {
            throw new TechneException("setMaskCommand: configuração da máscara vazia ou nula");
        }
        this.maskConfig = maskConfig;
        this.maskName = null;
    }

    @Override
    public JSONObject toJson() {
        try {
            JSONObject setMaskCommand = new JSONObject();

            String maskName;
            // Through the constructors both sources can never be set at once, because each
            // constructor nulls the other; this check keeps that rule.
            if (this.maskName != null && maskConfig != null) {
                throw new TechneException("setMaskCommand: configuração da máscara duplicada");
            } else if (this.maskConfig != null) {
                // The cast requires the value under "maskName" to be a String; a missing key makes
                // the concatenation below write the text null, as in setMask('c1', 'null').
                maskName = (String) this.maskConfig.get("maskName");
            } else {
                maskName = this.maskName; 
            }
            
            setMaskCommand.put("jsCode", "setMask('" + controleId + "', '" + maskName + "')");

            setMaskCommand.put("action", "setmask");

            JSONObject params = new JSONObject();
            params.put("id", controleId);

            // With an inline map, params becomes {"id": id, "maskConfig": the map}; with a named
            // mask, maskConfig holds the plain name string.
            if (maskConfig != null) {
                params.put("maskConfig", this.maskConfig);
            } else {
                params.put("maskConfig", maskName);
            }
            setMaskCommand.put("params", params);

            return setMaskCommand;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
