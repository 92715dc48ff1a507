package techne.cronos.db;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Informações sobre as propriedades de conexão com o banco de dados.
 */
public class DataSourceProperties extends techne.context.DataSourceProperties {

	/**
	 * Carrega informações sobre a conexão a partir de um arquivo de propriedades.
	 * @param propertiesFilePath O caminho no CLASSPATH para o arquivo de propriedades
	 * @return As propriedades carregadas
	 * @throws IOException
	 */
	public static DataSourceProperties load(String propertiesFilePath) throws IOException {
		Properties properties = new Properties();
		try (InputStream input = ClassLoader.getSystemResourceAsStream(propertiesFilePath)) {
			properties.load(input);
		}
		return new DataSourceProperties(properties);
	}

	/**
	 * Cria uma conexão ao banco de dados.
	 * @return A conexão criada.
	 * @throws SQLException
	 */
	public Connection createConnection() throws SQLException {
		try {
			Class.forName(getDriverClassName());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		return DriverManager.getConnection(getUrl(), getUserName(), getPassword());
	}

	private DataSourceProperties(Properties properties) {
		super(properties.getProperty("driverClassName"), 
				String.format(properties.getProperty("urlFormat"), properties.getProperty("server"), Integer.parseInt(properties.getProperty("port")), properties.getProperty("database")),
				properties.getProperty("user"), properties.getProperty("password"));
	}
}
