package techne.control.description.parameter.strategy;

import java.util.Map;

/**
 * Esta Interface especifica os parametros para o Método Extractor de tal forma
 * que o cliente não saiba sobre em que formato de dado devem vir os dados. Se
 * ele tem que mandar array de dados no parametro.
 */
public interface IGetClientParameter {

    /**
     * Extrato o método com parametro do request do cliente.
     * 
     * @param request
     *            mapa de parâmetros do request do cliente.
     * @return Array com os parâmetros obtidos.
     */

    Object[] getClientParameters(Map<String, String[]> request);
}
