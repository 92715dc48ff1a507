/*
 * Holds a JDBC URL, user name and password. It resolves them from command-line style arguments, a
 * cronosdb.properties resource or one of three preset local databases, and can expose them as a
 * DataSource bound in JNDI. get reads the properties first, then picks each value with arguments
 * winning over properties and properties over the preset.
 */
package techne;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import techne.context.TechneContext;
import techne.cronos.Usuario;

public class ConnectionInfo {

	private static final Logger LOGGER = LoggerFactory.getLogger(ConnectionInfo.class.getName());
	
	public static final ConnectionInfo SQLSERVER_LOCAL = new ConnectionInfo("jdbc:sqlserver://localhost:1433;DatabaseName=cronoslocal;SelectMethod=cursor;", "cronos", "cronos");
	public static final ConnectionInfo ORACLE_LOCAL = new ConnectionInfo("jdbc:oracle:thin:@localhost:1521:xe", "cronos", "cronos");
	public static final ConnectionInfo H2_LOCAL = new ConnectionInfo("jdbc:h2:file:~/cronos;DATABASE_TO_UPPER=false;CASE_INSENSITIVE_IDENTIFIERS=TRUE;ALIAS_COLUMN_NAME=true", "sa", "");
	
	private String url;
	public String getURL() {
		return url;
	}
	
	private String username;
	private String password;
	
	public ConnectionInfo(String url, String username, String password) {
		this.url = url;
		this.username = username;
		this.password = password;
	}
	
	/**
	 * Derives the RDBMS and driver class from the URL and builds the DataSource, then looks in
	 * JNDI under jndiName with Globals.DATASOURCE_PREFIX prepended. If anything is found there it
	 * returns null and binds nothing; otherwise it binds the DataSource under jndiName as given
	 * and returns it.
	 */
	public DataSource register(String jndiName) {
		String rdbms = DbLib.rdbmsFromDbUrl(url);
		String driverClassName = DbLib.getDriverClassName(rdbms);
		DataSource ds = TechneContext.dataSourceFromDriverClassName(driverClassName, url, username, password);
		InitialContext context;
		try {
			context = new InitialContext();
			Object existing;
			try {
				existing = context.lookup(String.format(Globals.DATASOURCE_PREFIX + "%s", jndiName));
			} catch (NameNotFoundException notBound) {
				existing = null;
			}
			if (existing != null) {
				return null;
			}
			context.bind(jndiName, ds);
			return ds;
		} catch (NamingException e) {
			throw new RuntimeException(e);
		}
	}
	
	public static ConnectionInfo get(Map<String, String> args) {
		Properties props = readProperties();
		
		// A "local" key mapped to null counts as not set; any value other than sqlserver, oracle
		// or h2 is rejected.
		boolean isSet = args.containsKey("local");
		String local = isSet ? args.get("local") : null;
		ConnectionInfo localConnection;
		if (local == null) {
			localConnection = null;
		} else if ("sqlserver".equals(local)) {
			localConnection = ConnectionInfo.SQLSERVER_LOCAL;
		} else if ("oracle".equals(local)) {
			localConnection = ConnectionInfo.ORACLE_LOCAL;
		} else if ("h2".equals(local)) {
			localConnection = ConnectionInfo.H2_LOCAL;
		} else {
			throw new RuntimeException("Valor inválido para -local");
		}
		
		isSet = args.containsKey("url");
		String url;
		if (isSet) {
			url = args.get("url");
		} else if (props.containsKey("url")) {
			url = props.getProperty("url");
		} else {
			url = null;
		}
		// The URL may also come from the properties file, so a url property combined with -local
		// throws as well.
		if (localConnection != null) {
			if (url != null) {
				throw new RuntimeException("Não devem ser informados simultaneamente: -url e -local");
			}
			url = localConnection.url;
		} else if (url == null) {
			throw new RuntimeException("Uma das opções deve ser fornecida: -url ou -local");
		}
		
		isSet = args.containsKey("u");
		String username;
		if (isSet) {
			username = args.get("u");
		} else if (props.containsKey("username")) {
			username = props.getProperty("username");
		} else if (local != null) {
			username = localConnection.username;
		} else {
			throw new RuntimeException();
		}
		LOGGER.info(String.format("URL: %s", url));
		LOGGER.info(String.format("Username: %s", username));
		
		isSet = args.containsKey("p");
		String password;
		if (isSet) {
			password = args.get("p");
		} else if (props.containsKey("password")) {
			password = props.getProperty("password");
		} else if (local != null) {
			password = localConnection.password;
		} else {
			// As a last resort, the password is read from the console without echoing it.
			char[] chars = System.console().readPassword("Senha: ");
			password = new String(chars);
		}
		
		return new ConnectionInfo(url, username, password);
	}
	
	public static Properties readProperties() {
		Properties properties = new Properties();
		ClassLoader classLoader = Usuario.class.getClassLoader();
		// The file is loaded through Usuario's class loader; a missing resource leaves the
		// Properties empty instead of failing.
		try (InputStream stream = classLoader.getResourceAsStream("cronosdb.properties")) {
			if (stream != null) {
				properties.load(stream);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return properties;
	}
}
