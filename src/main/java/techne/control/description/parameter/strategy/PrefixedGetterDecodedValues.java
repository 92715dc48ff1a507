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
     * Same as the parent, except that every request value is URL-decoded before filtering and
     * lookup.
     */
    public Object[] getClientParameters(Map<String, String[]> request) {

        Predicate<String> predicate = new Predicate<String>() {

            public boolean apply(String type) {
                return type.startsWith(prefix);
            }

        };

        // Decoding runs over the whole request, not only the prefixed keys.
        Map<String, String[]> decodedParameterMap = getDecodedParameterMap(request);
        Map<String, String[]> filteredMap = TechneCollections.filter(decodedParameterMap, predicate);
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
            String[] parameterValues = inParameters.get(key);
            
            for(int i = 0; i < parameterValues.length; i++) {
                try {
                    // The decoded text is written back into the arrays taken from inParameters, so
                    // the caller's request values change too. A '+' becomes a space, and a
                    // malformed % sequence throws IllegalArgumentException, which is not caught
                    // here.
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
