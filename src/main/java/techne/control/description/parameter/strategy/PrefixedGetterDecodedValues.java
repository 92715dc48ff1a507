package techne.control.description.parameter.strategy;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import techne.library.Predicate;
import techne.library.TechneCollections;
import techne.wrapper.IClientReference;

/**
 * Faz o tratamento de valores dos clientes com prefixo decodificando o valor dos parâmetros do request
 */
public class PrefixedGetterDecodedValues extends PrefixedGetter {

    /**
     * Construtor padrão
     * @param prefix prefixo
     * @param clientReferences referências do cliente
     */
    public PrefixedGetterDecodedValues(String prefix, IClientReference[] clientReferences) {
        super(prefix, clientReferences);
    }

    /**
     * Same as the parent, except that the prefixed values are URL-decoded before lookup.
     */
    public Object[] getClientParameters(Map<String, String[]> request) {

        Predicate<String> predicate = new Predicate<String>() {

            public boolean apply(String type) {
                return type.startsWith(prefix);
            }

        };

        // Only the prefixed keys are decoded, into copies, so the request itself is left as it came.
        Map<String, String[]> filteredMap = getDecodedParameterMap(TechneCollections.filter(request, predicate));
        List<Object> parameters = new ArrayList<Object>();
        for (int i = 0; i < clientReferences.length; i++) {
            String[] aparameter = filteredMap.get(prefix + i);
            parameters.add(handleParameter(clientReferences[i], aparameter));
        }
        return parameters.toArray();
    }        
    
    /**
     * Decodifica os valores dos parâmetros do request que contêm caracteres especiais
     * @param inParameters - parametros como chegam no request sem tratamento
     * @return parametros tratados
     */
    private Map<String, String[]> getDecodedParameterMap(Map<String, String[]> inParameters) {
        Map<String, String[]> parameters = new HashMap<String, String[]>();
        Set<String> paramKeys = inParameters.keySet();
        
        for(String key: paramKeys) {
            String[] parameterValues = inParameters.get(key).clone();
            
            for(int i = 0; i < parameterValues.length; i++) {
                try {
                    // A '+' becomes a space, and a malformed % sequence throws
                    // IllegalArgumentException, which is not caught here.
                    parameterValues[i] = URLDecoder.decode(parameterValues[i], "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is a standard Java charset, so this branch is not expected to run.
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
            }
            
            parameters.put(key, parameterValues);
        }
        
        return parameters;
    }
}
