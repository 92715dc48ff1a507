package techne.control.description.parameter.strategy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import techne.wrapper.IClientReference;

/**
 * Esta Classe retorna um parametro do tipo parameter ligados a referencia do
 * cliente.
 */
public class NoPrefixedGetter extends ParameterGetterBase implements IGetClientParameter {
    private IClientReference[] clientReferenceNames;

    /**
     * Construtor padrão
     * @param clientReferenceNames nomes das referências para o cliente
     */
    public NoPrefixedGetter(IClientReference[] clientReferenceNames) {
        this.clientReferenceNames = clientReferenceNames;
    }

    /**
     * Métodos para os parâmetros do cliente
     * 
     * @param request
     *            capturado do client.
     * @return todos os parâmetros do request.
     */
    @Override
    public Object[] getClientParameters(Map<String, String[]> request) {
        List<Object> parameters = new ArrayList<Object>();
        for (int i = 0; i < clientReferenceNames.length; i++) {
            // The request key is the reference's toString() value.
            String[] aparameter = request.get(clientReferenceNames[i].toString());
            // A missing key still adds an entry, so the result has one element per reference, in
            // the same order.
            parameters.add(handleParameter(clientReferenceNames[i], aparameter));
        }
        return parameters.toArray();
    }
    
}
