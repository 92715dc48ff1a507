package techne.data;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Determina um contrato para uma classes que configure a conexão após sua abertura.
 *
 */
public interface IConnectionCustomizer {
	/**
	 * Receives the already opened connection. A thrown SQLException reaches the caller.
	 */
	public void setVariables(Connection cn) throws SQLException;
}
