package techne.control.description.parameter.strategy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import techne.library.Predicate;
import techne.library.TechneCollections;
import techne.wrapper.IClientReference;

/**
 * Faz o tratamento de parâmetros de referências de clientes com prefixo
 */
public class PrefixedGetter extends ParameterGetterBase implements IGetClientParameter {

    protected String prefix;
    protected IClientReference[] clientReferences;

    /**
     * Construtor padrão
     * @param prefix prefixo dos valores do cliente
     * @param clientReferences referências para o cliente
     */
    public PrefixedGetter(String prefix,
            IClientReference[] clientReferences) {
        this.clientReferences = clientReferences;
        this.prefix = prefix;
    }

    /**
     * Extrai o parameter do request do cliente.
     * 
     * @param request
     *            mapa de parâmetros do request do cliente.
     * @return extração o parâmetro do método a partir do request do cliente
     */
    public Object[] getClientParameters(Map<String, String[]> request) {

        Predicate<String> predicate = new Predicate<String>() {

            public boolean apply(String type) {
                return type.startsWith(prefix);
            }

        };
        // This only narrows the map; the lookups below use exact keys anyway.
        Map<String, String[]> filteredMap = TechneCollections.filter(request,
                predicate);

        List<Object> parameters = new ArrayList<Object>();
        for (int i = 0; i < clientReferences.length; i++) {
            // Keys are the prefix plus the zero-based index, e.g. prefix "p" gives p0, p1, p2.
            String[] aparameter = filteredMap.get(prefix + i);
            // An absent key still adds a placeholder, so the output length always equals
            // clientReferences.length.
            parameters.add(handleParameter(clientReferences[i], aparameter));
        }
        return parameters.toArray();
    }

}
