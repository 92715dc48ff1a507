package techne.control.description.response;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import techne.JsonLib;

/**
 * Representa uma resposta de controle do tipo opcao, para o cliente, ou seja,
 * fornece os dados necessarios ao cliente.
 */
public class ExecMethodResponse extends DescriptionResponseBase {
    private String msg;
    private List<Object[]> values;

    /**
     * Constroe a resposta para uma chamada wbd de sucesso
     * 
     * @param msg
     *            msg
     * @param values
     *            values
     */
    public ExecMethodResponse(String msg, List<Object[]> values) {
        if (values == null) {
            // values must not be null here, because a null values list is what marks an error
            // response.
            throw new IllegalArgumentException();
        }
        this.msg = msg;
        this.values = values;
    }

    /**
     * Constroi a resposta para um chamada de error.
     * 
     * @param error
     *            error
     */
    public ExecMethodResponse(String error) {
        if (error == null) {
            throw new IllegalArgumentException();
        }
        this.msg = error;
        // A null values list makes hasErrors return true.
        this.values = null;
    }

    /**
     * @return msg
     */
    public String getMsg() {
        return msg;
    }

    /**
     * @return values
     */
    public List<Object[]> getValues() {
        return values;
    }

    /**
     * @return se a resposta contem erros.
     */
    public boolean hasErrors() {
        // An empty list still counts as success; only the error constructor leaves values null.
        return values == null;
    }

    /**
     * Formata a resposta para o cliente.
     * 
     * @return string com a resposta formatada para o client.
     */
    @Override
    public String toString() {
        // LinkedHashMap keeps the insertion order erro, msg, outs when iterated.
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        if (hasErrors()) {
            // {erro:true, msg:texto_erro}
            map.put("erro", true);
            map.put("msg", msg);
        } else { // {erro:false, msg:msg_opcional, outs:[{out1:valor1,...,
                 // outN:valorN}, ..., {out1:valor1,..., outN:valorN}]}
            map.put("erro", false);
            map.put("msg", msg);
            map.put("outs", values);
        }
        return JsonLib.toJson(map);
    }

    /**
     * @return representacao JSON
     */
    @Override
    public JSONObject toJson() {
        try {
            // Parses the string built by toString, so both forms always carry the same content.
            return new JSONObject(toString());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
