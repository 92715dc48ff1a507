package techne.data;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hibernate.HibernateException;
import org.hibernate.connection.DatasourceConnectionProvider;

import techne.Globals;
import techne.data.description.ApplicationDescription;

/**
 * Hibernate connection provider that takes the system name from the JNDI datasource name and
 * prepares every connection for that system.
 */
public class TechneDatasourceConnectionProvider extends DatasourceConnectionProvider {

	@Override
	public Connection getConnection() throws SQLException {

		// o sistema deve ter sido identificado na configuração
		if (application == null)
			throw new RuntimeException();

		// Every connection is passed to the application's session setup before it is returned, so
		// callers always receive an initialized session.
		Connection cn = super.getConnection();

		boolean initialized = false;
		try {
			ApplicationDescription applicationDescription = ApplicationDescription.getApplication(application);

			// configura sessão com banco de dados
			applicationDescription.initDatabaseSession(cn);

			initialized = true;
			return cn;
		} finally {
			if (!initialized) {
				try {
					cn.close();
				} catch (SQLException e) {
					// the original exception is propagated
				}
			}
		}

	}

	@Override
	public void configure(Properties properties) throws HibernateException {

		// The parent configures first, so a missing or wrong datasource property is reported only
		// after its own checks.
		super.configure(properties);

		// verifica-se se o nome do datasource foi informado
		if (!properties.containsKey(propertyName))
			throw new RuntimeException(String.format("A propriedade '%s' não foi informada no arquivo de configuração do Hibernate", propertyName));

		// verifica-se se o datasource possui o formato java:comp/env/jdbc/[sistema]
		String jndiName = properties.getProperty(propertyName);
		// matches() needs the whole name to fit; group(1) is everything after the prefix, e.g.
		// prefix + "vendas" gives "vendas".
		Matcher m = pattern.matcher(jndiName);
		if (!m.matches())
			throw new RuntimeException(String.format("A propriedade '%s' deve possuir o formato 'java:comp/env/jdbc/[sistema]'", propertyName));

		// armazena o nome do sistema
		application = m.group(1);

	}

	// chave de configuração do datasource
	private final String propertyName = "hibernate.connection.datasource";

	// prefixo do datasource
	private final Pattern pattern = Pattern.compile(Globals.DATASOURCE_PREFIX + Globals.JDBC_PREFIX + "(.*)");

	// nome do sistema associado ao datasource
	private String application;
	
}
