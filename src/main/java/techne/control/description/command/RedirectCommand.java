package techne.control.description.command;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import techne.DataLib;
import techne.Globals;
import techne.IndexedList;
import techne.StrLib;
import techne.TechneException;
import techne.control.base.Parametro;
import techne.control.description.TransacaoDescription;
import techne.control.util.JavaScriptCommandLineHelper;
import techne.data.description.ApplicationDescription;

/**
 * Comando para redirecionamento para transação descrita em um xml de metadados.
 */

public class RedirectCommand extends Command {

    /**
     * Valor passado como argumento da tela que informa ao construtor que esse argumento não deve ter um valor associado.
     * O parâmetro correspondente é omitido; os demais argumentos continuam sendo passados.
     */
    public static final Object VOID = new Object();
    
    /**
     * Format arguments are module, transaction, application, in that order.
     */
    private static final String MISSING_TRANSACTION_MESSAGE = "A transação '%s.%s' não existe na aplicação '%s'";
    private static final String PARAMETERS_SIZE_MISMATCH_MESSAGE = "A transação espera no máximo %d parâmetros. Foram passados %d.";
    private static final String PARAMETER_TYPE_MISMATCH_MESSAGE = "O valor fornecido (%s) é incompatível com o tipo do parâmetro (%s)";
 
    /**
     * Arguments are path, module, transaction and an optional query part. For example, path "app",
     * module "m", transaction "t" and query "?x=1" give "/app/m/t.tp?x=1".
     */
    private static final String REDIRECT_URL_FORMAT = "/%s/%s/%s.tp%s";
    
    private String aplicacao;
    private String modulo;
    private String transacao;
    /**
     * Insertion order follows the transaction's parameter order, which keeps the query string
     * stable. Values are stored unencoded, as invariant strings.
     */
    private Map<String, String> parameters = new LinkedHashMap<>();
    
    /**
     * Construtor.
     * 
     * @param aAplicacao
     *            aplicação do redirecionamento
     * @param aModulo
     *            módulo do redirecionamento
     * @param aTransacao
     *            transação do redirecionamento
     * @param parameters
     *            argumentos que serão passados pela url, na ordem dos parâmetros da transação. Aceita valor VOID do tipo Object,
     *             para indicar que o argumento naquela posição não faz parte do redirect.
     */
    public RedirectCommand(String aAplicacao, String aModulo, String aTransacao, Object... parameters) {
        if (StrLib.isEmpty(aAplicacao) ||
                StrLib.isEmpty(aModulo) ||
                StrLib.isEmpty(aTransacao)) {
            throw new IllegalArgumentException("");
        }
        
        this.aplicacao = aAplicacao;
        this.modulo = aModulo;
        this.transacao = aTransacao;
        // The transaction description is only looked up when at least one argument is given. A
        // redirect without arguments therefore never checks that the transaction exists.
        setParameters(parameters);
    }
    
    private void setParameters(Object[] someParameters) {
        // Arguments match the transaction's parameters by position. More arguments than parameters
        // throws; fewer leaves the trailing ones unset. VOID skips a position without shifting the
        // rest, e.g. (1, VOID, "x") sets only the first and third.
        if (someParameters != null && someParameters.length > 0) {
            TransacaoDescription transacaoDescription = getTransacaoDescription();
            
            IndexedList<String, Parametro> pageParams = transacaoDescription.getRoot().getParametros();
            
            if (someParameters.length > pageParams.size()) {
                throw new IllegalArgumentException(String.format(PARAMETERS_SIZE_MISMATCH_MESSAGE, pageParams.size(), someParameters.length));
            }

            for (int parameterIndex = 0; parameterIndex < someParameters.length; parameterIndex++) {
                // Identity comparison against the VOID sentinel, so no other object can act as
                // VOID.
                if (someParameters[parameterIndex] != VOID) {
                    addParameter(pageParams.get(parameterIndex), someParameters[parameterIndex]);
                }
            }
        }
    }

    private TransacaoDescription getTransacaoDescription() {
        try {
            // The lookup depends on the current request principal's getPadTela. An SQLException is
            // rethrown as TechneException carrying only its message.
            TransacaoDescription myTransacaoDescription = TransacaoDescription.getTransacaoDescription(aplicacao, modulo, transacao, Globals.getRequestPrincipal().getPadTela());
            
            if (myTransacaoDescription == null) {
                throw new IllegalArgumentException(String.format(MISSING_TRANSACTION_MESSAGE, modulo, transacao, aplicacao));
            }
            
            return myTransacaoDescription;
        } catch (SQLException e) {
            throw new TechneException(e.getMessage());
        }
    }

    private void addParameter(Parametro pageParam, Object paramValue) {
        try {
            // The value is converted to the parameter's SQL type, then to an invariant string. A
            // failed conversion is reported with the received class name and the expected type
            // name.
            String value = StrLib.toInvariantString(DataLib.fixType(paramValue, pageParam.getTipo()));
            parameters.put(pageParam.getNome(), value);
        } catch (DataLib.FixTypeException e) {
            String paramReceivedType = paramValue.getClass().getName();
            String paramExpectedType = DataLib.fromSqlType(pageParam.getTipo());
            throw new RuntimeException(String.format(PARAMETER_TYPE_MISMATCH_MESSAGE, paramReceivedType, paramExpectedType));
        }
    }
    
    /**
     * Retorna a url para redirecionamento sem parâmetros.
     * @return url de redirecionamento
     */
    public String getUrl() {
    	return getUrl(false);
    }
    
    /**
     * Retorna a url com ou sem parâmetros, conforme comando.
     * @param addParameters
     * @return url de redirecionamento
     */
    public String getUrl(boolean addParameters) {
        String path = ApplicationDescription.getApplication(aplicacao).getPath();
        String parameters = "";
        // "?" is added only when parameters are requested and at least one exists. getUrl() alone
        // never includes a query.
        if(addParameters && this.parameters.size() > 0) {
            parameters = "?" + getUrlParameters();
        }
        return String.format(REDIRECT_URL_FORMAT, path, modulo, transacao, parameters);
    }
    
    /**
     * Retorna parâmetros da url codificados.
     * 
     * @return parâmetros da url codificados
     */
    public String getUrlParameters() {
        // Only values are URL-encoded as UTF-8; keys are used as they are. The result is joined as
        // key=value pairs separated by "&".
        Map<String, String> encodedParameters = new LinkedHashMap<>();
        
        try {
            for (String key : parameters.keySet()) {
                encodedParameters.put(key, URLEncoder.encode(parameters.get(key), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        } 
        
        return StrLib.mapToStr(encodedParameters, "=", "&");
    }

    /**
     * Retorna os parâmetros da url codificados.
     * 
     * @return parâmetros da url codificados
     * @deprecated Use getUrl ou getUrlParameters
     */
    @Deprecated
    public String getQueryString() {
        return getUrlParameters();
    }

    @Override
    public JSONObject toJson() {
        try {
            JSONObject redirect = new JSONObject();
            
            JSONObject urlParameters = new JSONObject(); 
            
            for (String key : parameters.keySet()) {
                urlParameters.put(key, parameters.get(key));
            }
            
            // The client gets the URL without a query, and the unencoded parameters as a separate
            // object.
            JavaScriptCommandLineHelper helper = new JavaScriptCommandLineHelper("redirect");
            helper.addParameter(getUrl());
            helper.addParameter(urlParameters); 
            
            redirect.put("jsCode", helper.getCode());
            
            return redirect;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

}
