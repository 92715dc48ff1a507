/*
 * Contract for descriptions that run batch inserts, updates and deletes. createRequestParameters
 * turns a request input into IBatchIUDParameters, and handleRequest turns those parameters into a
 * QueryableBatchIUDResponse.
 */
package techne.control.description;

import techne.control.description.parameter.IBatchIUDParameters;
import techne.control.description.response.QueryableBatchIUDResponse;

public interface IBatchIUDDescription extends ControlDescription
{
    /**
     * User-facing Portuguese messages: the first four report a failed database operation, in
     * general or by kind, and the last three report a kind of operation that is not allowed.
     */
    public static final String UNKNOW_SQLEXCEPTION = "Erro ao tentar fazer as operações no banco.";
    public static final String UNKNOW_INSERT_EXCEPTION = "Não foi possivel inserir o(s) registro(s)";
    public static final String UNKNOW_DELETE_EXCEPTION = "Não foi possivel remover o(s) registro(s)";
    public static final String UNKNOW_UPDATE_EXCEPTION = "Não foi possivel modificar o(s) registro(s)";
    public static final String INSERT_NOT_ALLOWED = "Cadastramento não permitido";
    public static final String DELETE_NOT_ALLOWED = "Remoção não permitida";
    public static final String UPDATE_NOT_ALLOWED = "Alteração não permitida";

    public IBatchIUDParameters createRequestParameters(DescriptionInput input);
    public QueryableBatchIUDResponse handleRequest(IBatchIUDParameters requestParameters);
}
