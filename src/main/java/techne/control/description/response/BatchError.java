package techne.control.description.response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Esta mensagem é usada para informar erros em operações em batch Os erros são
 * agrupados por registro
 * 
 */
public class BatchError extends SimpleError {
    private static final String TIPO = "BatchError";
    
    private boolean recordError;
    private JSONArray records;

    /**
     * Construtor Padrão.
     * @param message
     *            Mensagem do erro.
     */
    public BatchError(String message) {
        super(message, TIPO);
        recordError=false;
    }

    /**
     * Adiciona um erro em uma operação de batch
     * @param record registro de dados correspondente à operação
     * @param index índice do registro (enumeração para identificar globalmente a operação)
     * @param operation tipo da operação
     */
    public void addRecordError(String[] record, int index, String operation) {
            // records is created on the first error; until then toJson adds nothing extra.
            if (!recordError) {
                recordError=true;
                this.records = new JSONArray();
            }
            JSONObject error = new JSONObject();
            try {
                // index is the caller's global operation number, not the position in this list.
                error.put("idx", index);
                error.put("op", operation);
                error.put("rec", new JSONArray(record));
            } catch (Exception e) {
                // A JSON failure is only printed, and the possibly incomplete error object is
                // still added.
                e.printStackTrace();
            }
            records.put(error);
    }

    /**
     * Adiciona erro em uma operação de insert
     * @param record registro
     * @param index índice do registro
     */
    public void addInsertError(String[] record, int index) {
        addRecordError(record, index, "I");
    }

    /**
     * Adicional erro em uma operação de exclusão
     * @param record registro
     * @param index índice do registro
     */
    public void addDeleteError(String[] record, int index) {
        addRecordError(record, index, "D");
    }

    /**
     * Adiciona erro em uma operação de atualização
     * @param record registro
     * @param index índice do registro
     */
    public void addUpdateError(String[] record, int index) {
        addRecordError(record, index, "U");
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        // With no record error, the output is exactly the SimpleError JSON.
        if (recordError) {
            try {
                json.put("recordError", recordError);
                json.put("records", records);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

}
