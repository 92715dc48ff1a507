/*
 * Sets up the framework to run outside a web container. init installs the security connection
 * class, registers data sources by JNDI name and reloads application descriptions. login and
 * loginAndSetRequestInfo then authenticate a user and set per-request globals, and getArgumentsMap
 * parses command-line options. Overrides registered with registerOverride must exist before init
 * runs to take effect.
 */
package techne;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.slf4j.LoggerFactory;

import techne.context.DataSourceProperties;
import techne.control.description.DescriptionOutput;
import techne.data.description.ApplicationDescription;
import techne.security.RequestInfo;
import techne.security.SecurityConnection;
import techne.security.TechneLoginModule;
import techne.security.TechnePrincipal;

public class JavaAppLib {
	public static void init() {
		init(new InitInfo());
	}

	public static void init(InitInfo initInfo) {
		Globals.SECURITY_CONNECTION_CLASS = initInfo.securityConnectionClass;

		// Page caching is ignored unconditionally, whatever the init info holds.
		Globals.IGNORE_CACHE = true;

		for (Map.Entry<String, ConnectionInfo> en : initInfo.connectionInfos.entrySet()) {
			String jndiName = en.getKey();
			ConnectionInfo connectionInfo = en.getValue();
			// A registered override replaces the URL and credentials of its connection.
			DataSourceProperties override = overrides.get(jndiName);
			if (override != null) {
				connectionInfo = new ConnectionInfo(override.getUrl(), override.getUserName(), override.getPassword());
			}

			DataSource ds = connectionInfo.register(jndiName);

			// A null DataSource from register is only logged, as a connection already defined;
			// init goes on with the next entry.
			if (ds == null) {
				LoggerFactory.getLogger(JavaAppLib.class.getName())
						.warn(String.format("A connection string '%s' já está definida", jndiName));
			}
		}

		// Existing descriptions are cleared before loading, so calling init again replaces the
		// applications rather than adding to them.
		ApplicationDescription.clearApplications();

		String basePath = null;
		PrintStream log = System.out;
		for (String homePackage : initInfo.homePackages) {
			ApplicationDescription.createFromXml(homePackage, basePath, log);
		}
	}

	/**
	 * Reads "-key value" pairs in order, e.g. [-a, 1, -b] gives {a=1, b=""}. The token after a key
	 * is always taken as its value, even if it starts with "-". A lone "-", or any token left
	 * after the pairs as in [-a, 1, x], throws, and a repeated key keeps its last value.
	 */
	public static Map<String, String> getArgumentsMap(String[] args) {
		LinkedHashMap<String, String> map = new LinkedHashMap<>();
		int p = 0;
		while (p < args.length && args[p].startsWith("-")) {
			String key = args[p++].substring(1);
			if (key.length() == 0) {
				throw new RuntimeException("Sintaxe incorreta: chave vazia");
			}
			String value;
			if (p < args.length) {
				value = args[p++];
			} else {
				value = "";
			}
			map.put(key, value);
		}

		if (p < args.length) {
			throw new RuntimeException("Sintaxe incorreta: parâmetro não precedido por chave");
		}

		return map;
	}

	public static TechnePrincipal login(String secUser, String secPassword) {
		try {
			TechnePrincipal principal = TechneLoginModule.userLogin(secUser, secPassword,
					Globals.SECURITY_CONNECTION_CLASS, new ArrayList<>());
			return principal;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The request info has no session, address or host, and the transaction carries null values
	 * with both flags false.
	 */
	public static void loginAndSetRequestInfo(String secUser, String secPassword) {
		TechnePrincipal principal = login(secUser, secPassword);
		RequestInfo.set(new RequestInfo() {
			@Override
			public String getSessionId() {
				return null;
			}

			@Override
			public String getRemoteAddr() {
				return null;
			}

			@Override
			public String getHostName() {
				return null;
			}
		});
		Globals.setRequestInfo(principal, new SecurityConnection.Transacao(null, null, false, false));
	}

	/**
	 * Keyed by JNDI name; an entry replaces the URL, user and password of the matching connection
	 * in every later init.
	 */
	private static Map<String, DataSourceProperties> overrides = new HashMap<String, DataSourceProperties>();

	public static void registerOverride(String jndiName, DataSourceProperties dataSourceProperties) {
		overrides.put(jndiName, dataSourceProperties);
	}

	public static void printResource(PrintStream out, String resource) {
		out.println();
		try (InputStream stream = Globals.classLoader.getResourceAsStream(resource)) {
			DescriptionOutput.pipe(out, stream);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public static class InitInfo {
		public String securityConnectionClass;
		public Map<String, ConnectionInfo> connectionInfos;
		public List<String> homePackages;

		/**
		 * The defaults register two connections and no home packages, so init with them loads no
		 * application descriptions.
		 */
		public InitInfo() {
			securityConnectionClass = "techne.appteste.HadesTesteConnection";
			connectionInfos = new HashMap<>();
			homePackages = new ArrayList<>();

			connectionInfos.put("jdbc/Cronos", ConnectionInfo.ORACLE_LOCAL);

			connectionInfos.put("jdbc/Hades", new ConnectionInfo("jdbc:oracle:thin:@localhost:1521:xe", "hadesteste", "<db-password>"));
		}
	}

	public static class AppTesteInitInfo extends InitInfo {
		public AppTesteInitInfo() {
			connectionInfos.put("jdbc/AppTeste", new ConnectionInfo("jdbc:oracle:thin:@localhost:1521:xe", "appteste", "<db-password>"));

			homePackages.add("techne.appteste");
			homePackages.add("custom.appteste");
		}
	}
}
