package techne.control.description.response;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Representa uma resposta de controle do tipo calendario, para o cliente, ou seja,
 * fornece os dados necessarios ao cliente.
 */
public class CalendarioDescriptionResponse extends DescriptionResponseBase {

    private int count;
    private boolean success = true;
    private String message = null;
    private List<Object[]> records;

    private String[] nomesCampos;
    private int mes;
    private int ano;

    /**
     * Construtor que inicializa os campos records e o count (corresponde ao
     * campo matriz do cliente).
     * 
     * @param records
     *            registros
     * @param nomesCampos
     *            nomes dos campos
     * @param mes
     *            mes de referencia
     * @param ano
     *            ano de referencia
     */
    public CalendarioDescriptionResponse(List<Object[]> records,
            String[] nomesCampos, int mes, int ano) {
        this.records = records;
        // count is taken once here; later changes to the list, or setCount, can make it differ
        // from records.
        this.count = records.size();
        this.nomesCampos = nomesCampos;
        this.mes = mes;
        this.ano = ano;

    }

    /**
     * Retorna a matriz de registros
     * 
     * @return uma lista de arrays {@link Object}
     */
    public List<Object[]> getRecords() {
        return records;
    }

    /**
     * Recuperar o tamanho da matriz de registros.
     * 
     * @return inteiro
     */
    public int getCount() {
        return count;
    }

    /**
     * @param count
     *            quantidade de registros
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Retroca os records por um texto no formato do ExtJS
     * "record1:'value1', record2:'value2', record3:'value3'"
     * 
     * @return String no formato do ExtJS
     */
    private String recordsToString() {
        // Example: two records with fields a and b give [{ a:'1', b:'x'}, { a:'2', b:'y'}].
        String result = "[";
        for (int i = 0; i < records.size(); i++) {
            Object[] rec = records.get(i);
            result += "{";
            for (int j = 0; j < rec.length; j++) {
                // nomesCampos must hold at least as many names as each record has values, or this
                // indexes out of range.
                result += " " + this.nomesCampos[j] + ":'"
                        + (rec[j] != null ? rec[j].toString().replace("\\",
                                "\\\\").replace("'", "\\'") : "") + "'";
                result = j == rec.length - 1 ? result : result + ",";
            }
            if (i == records.size() - 1) {
                result += "}";
            } else {
                result += "}, ";
            }
        }

        result += "]";
        return result;
    }

    /** @return string formatada para o cliente */
    @Override
    public String toString() {
        if (!success) {
            return String
                    .format(
                            "{count:%d,records:%s,exception:%s,success:%b}",
                            count, recordsToString(), message, success);
        } else {
            // Unquoted keys and single quotes are not strict JSON; toJson relies on org.json's
            // lenient parser to read them.
            return String.format(
                    "{count:%d, mes:%d, ano:%d, records:%s}",
                    count, mes, ano, recordsToString());
        }
    }

    /**
     * @return o json respectivo
     */
    @Override
    public JSONObject toJson() {
        try {
            return new JSONObject(toString());
        } catch (JSONException e) {
            // Parse failures surface as an unchecked RuntimeException.
            throw new RuntimeException(e);
        }
    }
}
