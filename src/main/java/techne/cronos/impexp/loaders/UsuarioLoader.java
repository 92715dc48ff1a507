package techne.cronos.impexp.loaders;

import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import techne.Globals;
import techne.cronos.Usuario;

public class UsuarioLoader {
	/**
	 * Cria os seguintes usuários:
	 * <ul>
	 * <li>usuário 'cronos', de mesma senha.</li>
	 * <li>usuário 'techne', 'zeus', etc: associados a SECURITY_CONNECTION_CLASS, quando definida.</li>
	 * </ul>
	 *
	 * @throws SQLException
	 */
	public static void load() throws SQLException {
		//obtem a classe de segurança (SECURITY_CONNECTION_CLASS)
		String hadesClass = Globals.SECURITY_CONNECTION_CLASS;

		//cria o usuário Cronos
		Logger logger = LoggerFactory.getLogger("techne");
		logger.info(String.format("Concedendo permissão para edição de layout aos usuários 'cronos', 'techne' e 'zeus' (%s)", hadesClass));
		Usuario.create("cronos", "cronos", true);
		// Without SECURITY_CONNECTION_CLASS only 'cronos' is created. The other users are bound
		// only when the class is defined.
		if (hadesClass != null) {
			//demais usuários associados à classe de segurança
			Usuario.bind("techne", hadesClass, true);
			Usuario.bind("zeus", hadesClass, true);
			Usuario.bind("usuario", hadesClass, true);
			Usuario.bind("operador", hadesClass, true);
			Usuario.bind("thor", hadesClass, true);
		}
	}
}
