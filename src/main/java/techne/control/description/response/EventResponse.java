package techne.control.description.response;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import techne.JsonLib;

/**
 * Representa uma resposta de controle do tipo opcao, para o cliente, ou seja,
 * fornece os dados necessarios ao cliente.
 */
public class EventResponse extends DescriptionResponseBase {

    /**
     * Never null: it starts as an empty object, and setData either replaces it or throws.
     */
    private JSONObject data = new JSONObject();

    /**
     * Retorna os comandos da resposta
     * 
     * @return data representa o json pode retornar nulo
     */
    @Override
    public JSONObject toJson() {
        return data;
    }

    /**
     * Constroe um objeto no formato de JSON a partir de um map de valores
     * 
     * @param data
     *            representa o conteudo da resposta
     */
    public void setData(Map<String, Object> data) {
        // Round-trips the map through a JSON string; each call replaces the previous data
        // entirely.
        String json = JsonLib.toJson(data);
        try {
            this.data = new JSONObject(json);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
