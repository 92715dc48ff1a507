package techne.data;

import java.security.Principal;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Determina um contrato para a implementação de uma classe que resolva mapeamentos de valores
 * de atributos de aplicação.
 *
 */
public interface IApplicationAttributes {
	
	/**
	 * Verifica se um atributo de aplicação está definido.
	 * @param attributeName
	 * @return
	 */
	public boolean isDefined(String attributeName);
	
	/**
	 * Retorna o valor de um atributo de aplicação.
	 * @param cn A conexão utilizada para realizar uma eventual busca.
	 * @param principal O principal correspondente ao login do usuário.
	 * @param attributeName O nome do atributo a ser pesquisado.
	 * @return
	 * @throws SQLException
	 */
	public Object queryValue(Connection cn, Principal principal, String attributeName) throws SQLException;

}
