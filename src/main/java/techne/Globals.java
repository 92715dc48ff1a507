/*
 * Holds process-wide configuration, mostly public statics that applyInitParameters fills from init
 * parameters, alongside per-thread request state kept in ThreadLocals. A request first stores its
 * principal and transaction with setRequestInfo. getRequestConnection then opens one connection
 * per application name on demand and caches it for the thread, and closeAllRequestConnections
 * commits, closes and forgets all of them. The class also builds the sentinel values that stand
 * for fields left blank, and formats stack traces as plain text or HTML.
 */
package techne;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import techne.data.ConnectionBase;
import techne.data.description.ApplicationDescription;
import techne.library.Predicate;
import techne.library.TechneCollections;
import techne.report.ReportHandlerFactory;
import techne.security.ContextSecurityConnection;
import techne.security.ISecurityConnection;
import techne.security.ITransacao;
import techne.security.TechnePrincipal;
import techne.wrapper.SessionVariableIdentifierWrapper;

public class Globals {

	/**
	 * Replaced by the dataSourcePrefix init parameter when that parameter is present.
	 */
	public static String DATASOURCE_PREFIX = "java:comp/env/";
	public static String JDBC_PREFIX = "jdbc/";

	/**
	 * Both values are stored per thread and stay there until the next call on the same thread
	 * overwrites them.
	 */
	public static void setRequestInfo(TechnePrincipal principal, ITransacao transacao) {
		Globals.principal.set(principal);
		Globals.transacao.set(transacao);
	}
	
	public static void setRequestInfo(TechnePrincipal principal, ITransacao transacao, IAttributesHandler attributesHandler) {

		setRequestInfo(principal, transacao);
		// The three-argument form also hands the attributes handler to
		// SessionVariableIdentifierWrapper after the thread-locals are set.
		SessionVariableIdentifierWrapper.setAttributesHandler(attributesHandler);
	}

	/**
	 * Null on any thread that has not called setRequestInfo.
	 */
	private static ThreadLocal<TechnePrincipal> principal = new ThreadLocal<TechnePrincipal>();

	public static TechnePrincipal getRequestPrincipal() {
		return principal.get();
	}

	private static ThreadLocal<ITransacao> transacao = new ThreadLocal<ITransacao>();

	public static ITransacao getRequestTransacao() {
		return transacao.get();
	}

	// Conexões por Thread, uma por aplicação
	private static ThreadLocal<Map<String, Connection>> connections = new ThreadLocal<Map<String, Connection>>();

	/**
	 * The per-thread map is created on first use. A connection is opened only the first time a
	 * given application name is requested on this thread. For example, two calls with the same
	 * name on one thread return the same Connection, while another thread gets its own.
	 */
	public static Connection getRequestConnection(String aplicacao) throws SQLException {

		Map<String, Connection> map = connections.get();

		if (map == null) {
			map = new HashMap<String, Connection>();
			connections.set(map);
		}

		if (!map.containsKey(aplicacao)) {
			Connection cn = openConnection(aplicacao);
			map.put(aplicacao, cn);
		}

		return map.get(aplicacao);
	}

	/**
	 * Only reports whether this thread has cached a connection for the name; it never opens one.
	 * It returns false again once closeAllRequestConnections has cleared the map.
	 */
	public static boolean requestConnectionIsOpen(String aplicacao) {

		Map<String, Connection> map = connections.get();

		if (map == null)
			return false;

		return map.containsKey(aplicacao);
	}

	/**
	 * Reverse lookup by reference identity (==) rather than equals, over the connections cached
	 * for the current thread.
	 */
	public static String getApplication(final Connection cn) {

		final Map<String, Connection> map = connections.get();

		return TechneCollections.find(map.keySet(), new Predicate<String>() {

			@Override
			public boolean apply(String key) {
				return map.get(key) == cn;
			}
		});
	}
	
	/**
	 * Connections that are already closed are skipped. For the rest, close runs in finally, so a
	 * failing commit still closes the connection. A SQLException is printed and the loop moves on
	 * to the next connection. Clearing the map afterwards makes the next getRequestConnection open
	 * fresh connections.
	 */
	public static void closeAllRequestConnections() {

		Map<String, Connection> map = connections.get();
		
		if(map != null) {			
			for(Connection cn : map.values()) {
				try {
					if(!cn.isClosed()) {
						try {
							cn.commit();
						} finally {
							cn.close();
						}
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}		
			map.clear();
		}
	}
	
	/**
	 * Asks every registered application's bean container to close its current session;
	 * applications without a container are skipped.
	 */
	public static void closeSessionsInBeanContainers() {
		Map<String, ApplicationDescription> map = ApplicationDescription.getApplicationMap();
		if (map != null) {
			for (String appName : map.keySet()) {
				ApplicationDescription applicationDescription = ApplicationDescription.getApplication(appName);
				if (applicationDescription.getBeanContainer() != null) {
					applicationDescription.getBeanContainer().closeCurrentSession();
				}
			}
		}
	}
	
	/**
	 * Opens the connection through the application's JNDI name and runs initDatabaseSession on it
	 * before returning. As a result, getRequestConnection caches only connections that are already
	 * initialized.
	 */
	private static Connection openConnection(String application) throws SQLException {

			ApplicationDescription applicationDescription = ApplicationDescription.getApplication(application);		
			final Connection cn = ConnectionBase.openAnonymousConnection(applicationDescription.getJndiName());
			applicationDescription.initDatabaseSession(cn);
			
			return cn;
	}

	//
	// LEITURA DOS PARÂMETROS
	//

	public static void applyInitParameters(Map<String, String> initParameters) {
		
		// Each optional parameter below overrides its field's default only when present; otherwise
		// the field keeps its current value.
		String dataSourcePrefix = initParameters.get("dataSourcePrefix");
		if (dataSourcePrefix != null)
		DATASOURCE_PREFIX = dataSourcePrefix;
		
		String urlChangePassword = initParameters.get("urlChangePassword");
		if (urlChangePassword != null) {
			URL_CHANGE_PASSWORD = urlChangePassword;
		}
		
		String resetPasswordUrl = initParameters.get("resetPasswordUrl");
		if (resetPasswordUrl != null) {
			RESET_PASSWORD_URL = resetPasswordUrl;
		}
		
		String defaultApplication = initParameters.get("defaultApplication");
		// defaultApplication is mandatory. When it is missing, MissingInitParameterException
		// aborts the method; the fields set above are already changed, and nothing after this
		// point is applied.
		if (defaultApplication == null) {
			throw new MissingInitParameterException("defaultApplication");
		}
		DEFAULT_APPLICATION = defaultApplication;
		
		// These flags are compared case-insensitively and can only switch away from their
		// defaults: any other value, or absence, leaves the field unchanged.
		if ("true".equalsIgnoreCase(initParameters.get("ignorePageCaching"))) {
			IGNORE_CACHE = true;
		}
		
		if ("true".equalsIgnoreCase(initParameters.get("enableBrowserAlerts"))) {
			ENABLE_BROWSER_ALERTS = true;
		}

		if ("false".equalsIgnoreCase(initParameters.get("renderDates"))) {
			RENDER_DATES = false;
		}
		
		String queryLimit = initParameters.get("queryLimit");
		// A non-numeric queryLimit is ignored, keeping the previous value (200 by default).
		if (queryLimit != null) {
			try {
				QUERY_LIMIT = Integer.parseInt(queryLimit);
			}catch(NumberFormatException e) {
			}
		}

		String enableShowExcpProp = initParameters.get("enableShowExceptions");
		// Unlike the flags above, this overwrites the field every time: a missing value or any
		// value other than "true" sets SHOW_EXCEPTIONS to false, even though its declared default
		// is true.
		Boolean enableShowExceptions = (enableShowExcpProp != null && enableShowExcpProp.equalsIgnoreCase("true"));

		SHOW_EXCEPTIONS = enableShowExceptions;
		
		if (SHOW_EXCEPTIONS) {
			
			// maxCauses is read only when exceptions are shown. Absent, zero or negative values
			// keep the previous limit (5 by default), and a non-numeric value throws
			// NumberFormatException out of this method.
			String maxCausesProp = initParameters.get("maxCauses");
			int maxCauses = maxCausesProp != null ? Integer.parseInt(maxCausesProp) : 0;

			if (maxCauses > 0) {
				MAX_CAUSES = maxCauses;
			}
		}

		// The three federated-authentication flags are recomputed on every call and are true only
		// when their parameter equals "true".
		String enableFederatedAuth = initParameters.get("enableFacebookAuthentication");
		
		FACEBOOK_AUTH_ENABLED = (enableFederatedAuth != null) && enableFederatedAuth.equalsIgnoreCase("true");
		
		enableFederatedAuth = initParameters.get("enableAzureAuthentication");
		
		AZURE_AUTH_ENABLED = (enableFederatedAuth != null) && enableFederatedAuth.equalsIgnoreCase("true");
		
		enableFederatedAuth = initParameters.get("enableGoogleAuthentication");
		
		GOOGLE_AUTH_ENABLED = (enableFederatedAuth != null) && enableFederatedAuth.equalsIgnoreCase("true");
		
		String logoUrl = initParameters.get("logoUrl");
		if (logoUrl != null) {
			LOGO_URL = logoUrl;
		}
		
		// An absent helpUrl becomes the empty string rather than null.
		helpUrl = initParameters.get("helpUrl");
		if (helpUrl == null) {
			helpUrl = "";
		}
		
		String tempDir = initParameters.get("tempDir");
		if (tempDir != null) {
			TEMPDIR = tempDir;
		}
		
		initReportParameters(initParameters);
		
		// Parâmetro não mais utilizado: apenas gera um aviso
		String layoutConnectionClass = initParameters.get("layoutConnectionClass");

		if(layoutConnectionClass != null) {
			LOGGER.warn("Parâmetro 'layoutConnectionClass' ignorado (context.xml)");
		}
		
		String securityConnectionClass = initParameters.get("securityConnectionClass");
		if (securityConnectionClass != null) {
			SECURITY_CONNECTION_CLASS = securityConnectionClass;
		}
		
		String pingErrorLimit = initParameters.get("pingErrorLimit");		
		// Integer.valueOf throws NumberFormatException for a non-numeric pingErrorLimit.
		if(pingErrorLimit != null) {
			PING_ERROR_LIMIT = Integer.valueOf(pingErrorLimit);
		}
		
		String loginResourcesSubpath = initParameters.get("loginResourcesSubpath");
		if(loginResourcesSubpath != null) {
			LOGIN_RESOURCES_SUBPATH = loginResourcesSubpath;
		}		
		
		String cronosVersion = initParameters.get(CRONOS_VERSION_ATTRIBUTE);
		// An empty or absent version parameter keeps the version computed when the class was
		// loaded.
		if(cronosVersion != null && !"".equals(cronosVersion)) {
			CRONOS_VERSION = CronosVersion.fromString(cronosVersion);
		}
		
		LOGGER.info(String.format("CRONOS_VERSION : %s [%s, %s]", 
				CRONOS_VERSION.toString(),
				CronosVersion.getBuiltTimestamp(),
				CronosVersion.getBuiltGitHash()));
		
		// Comma-separated lists. For example, "a, b,,c" becomes [a, b, c].
		APPLICATIONS_PACKAGES = trimAndSplit(initParameters.get("applicationsPackages"));
		LOGGER.info(String.format("APPLICATIONS_PACKAGES: %s", Arrays.toString(APPLICATIONS_PACKAGES)));
		
		WIZARD_SERVICE_PACKAGES = trimAndSplit(initParameters.get("wizardServicePackages"));
		LOGGER.info(String.format("WIZARD_SERVICE_PACKAGES: %s", Arrays.toString(WIZARD_SERVICE_PACKAGES)));
		
		// Runs last, so getContextParameter returns null for every name until applyInitParameters
		// has got past all the checks above.
		initCustomApplicationParameters(initParameters);
	}
	
	public static String[] trimAndSplit(String value) {
				
		// Removes every space, drops one leading comma and collapses runs of commas, then splits.
		// For example, ",a,,b," becomes "a,b," and split discards the trailing empty string,
		// giving [a, b]; an empty input gives [""].
		return  ("" + value)
			.replaceAll(" ", "")
			.replaceAll("^,", "")
			.replaceAll(",,+", ",")
			.split(",");

	}
	
	private static void initReportParameters(Map<String, String> initParameters) {
		
		Map<String,Map<String, String>> serversMap = new HashMap<String,Map<String, String>>();
		// Every server map is first seeded from its own properties file, and then overridden by
		// init parameters whose names start with that server's name.
		String[] supportedServers = {"oracle", "sqlserver", "jasper"};
		
		for(String server : supportedServers) {
			/*Inicializa os formatos do servidor de relatórios com
			 * os padrões contidos nos arquivos *.properties
			 * */
			serversMap.put(server, new HashMap<String,String>());
			initServerFormats(server, serversMap.get(server));
		}
		
		for(String name : initParameters.keySet()) {
			for(String server : supportedServers) {
				if(name.startsWith(server)) {
					// The key is the text after the first dot, so "oracle.date.format" stores
					// "date.format" in the oracle map. A matching name with no dot gives indexOf
					// -1, so the whole name becomes the key.
					serversMap.get(server).put( name.substring(name.indexOf('.')+1, name.length()), initParameters.get(name) );
				}
			}
		}
		
		ReportHandlerFactory.setReportProperties(serversMap);
	}
	
	private static void initServerFormats(String server, Map<String,String> serverProps) {
		Properties props = new Properties();
		try {
			// The resource is resolved relative to ReportHandlerFactory's package. If it is
			// missing, the null stream makes load throw, and the catch below supplies the
			// fallbacks.
			InputStream stream = ReportHandlerFactory.class.getResourceAsStream(server+".properties");		
			props.load(stream);
			for(String property : props.stringPropertyNames()) {
				serverProps.put(property, props.getProperty(property));
			}
			stream.close();
		} catch (Exception ex) {
			LoggerFactory.getLogger("techne").warn("Problema na leitura do arquivo " + server + ".properties. Usando formatos padrão(pt-br).");
			// On any failure, two day-first date formats are put; entries copied before the
			// failure remain.
			serverProps.put("date.format", "dd/MM/yyyy");
			serverProps.put("month_year.format", "MM/yyyy");
		}
	}
	
	/**
	 * A plain static, so the title is shared by all threads and requests.
	 */
	private static String applicationTitle = null;
	
	public static String getApplicationTitle() {
		return applicationTitle;
	}
	
	public static void setApplicationTitle(String applicationTitle) {
		Globals.applicationTitle = applicationTitle;
	}
	
	private static String LOGIN_HELP_MESSAGE;
	
	public static void setLoginMessage(String msg) {
		LOGIN_HELP_MESSAGE = msg;
	}
	
	public static String getLoginMessage() {
		// Lazily cached. The message is queried once from the security connection, and a null
		// result or a SQLException caches the empty string. The lookup does not run again until
		// clearLoginMessage resets the field to null.
		if(LOGIN_HELP_MESSAGE == null) {
			ISecurityConnection cn;
			try {
				cn = ContextSecurityConnection.get();
				if(cn != null) {
					LOGIN_HELP_MESSAGE = cn.queryLoginMessage();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if(LOGIN_HELP_MESSAGE == null) {
				LOGIN_HELP_MESSAGE = "";
			}
		}
		return LOGIN_HELP_MESSAGE;
	}
	
	public static void clearLoginMessage() {
		LOGIN_HELP_MESSAGE = null;
	}

	/**
	 * Unchecked, because it extends IllegalStateException, so applyInitParameters need not declare
	 * it.
	 */
	public static class MissingInitParameterException extends IllegalStateException {
		private static final long serialVersionUID = 6867347798360957167L;
		
		public MissingInitParameterException(String parameterName) {
			super(String.format("Parâmetro '%s' não fornecido no arquivo de configuração", parameterName));
		}
	}
	
	public static Object getNotInformedValue(Class<?> type) {
		
		// DataLib maps the Java class to a java.sql.Types code, and the overload below picks the
		// matching sentinel.
		int sqlType = DataLib.toSqlType(type); 
		return getNotInformedValue(sqlType);
	}
	
	public static Object getNotInformedValue(int sqlType) {
		
		// Sentinels: NUMERIC gives Integer.MIN_VALUE, VARCHAR gives "", TIMESTAMP gives
		// Date(Long.MIN_VALUE); any other type throws UnsupportedOperationException.
		switch (sqlType) {
			case Types.NUMERIC:
				return Globals.T_NUMBER;
			case Types.VARCHAR:
				return Globals.T_STRING;
			case Types.TIMESTAMP:
				return Globals.T_DATE;
			default:
				throw new UnsupportedOperationException();
		}
	}
	
	public static Object[] replaceNotInformedValues(Object[] values, Class<?>[] types) {
		
		// Returns a new array of the same length; types must be indexed in parallel with values.
		Object[] result = new Object[values.length];
		
		for (int i = 0; i < values.length; i++) {
			
			// A String[] counts as blank when its first element is empty. Blank entries, whether
			// such an array or a plain "", are replaced by a one-element Object[] holding the
			// sentinel; every other value is copied by reference.
			if(values[i] instanceof String[]) { 
				if("".equals(((String[])values[i])[0])) {
					Object[] newValue = new Object[1];
					newValue[0] = getNotInformedValue(types[i]);
					result[i] = newValue;
				} else {
					result[i] = values[i];
				}
			} else if("".equals(values[i])) {
				Object[] newValue = new Object[1];
				newValue[0] = getNotInformedValue(types[i]);
				result[i] = newValue;
			} else {
				result[i] = values[i];
			}
		}
		
		return result;
	}
	
	public static String[] replaceNotInformedValues(String[] values, Class<?>[] types) {
		
		String[] result = new String[values.length];
		
		for (int i = 0; i < values.length; i++) {
			
			if("".equals(values[i])) {
				// Unlike the Object overload, the sentinel is rendered to text with
				// StrLib.toInvariantString and is not wrapped in an array.
				result[i] = StrLib.toInvariantString(getNotInformedValue(types[i]));
			} else {
				result[i] = values[i];
			}
		}
		
		return result;
	}

	private static final Logger LOGGER = LoggerFactory.getLogger(Globals.class.getName());
	public static final String ENCODING = "UTF-8";
	public static final PrintStream LOG_STREAM = System.out;
	/**
	 * Replaced by the tempDir init parameter when that parameter is present.
	 */
	public static String TEMPDIR = ".";
	public static final String PATH_ENSURE = "/script/lib/ensure";
	public static final String PATH_JQUERY = "/script/lib/jquery";
	public static long STARTUP_TIME = 0;
	public static boolean IGNORE_CACHE = false;
	public static boolean ENABLE_BROWSER_ALERTS = false;
	public static boolean RENDER_DATES = true;
	public static String SECURITY_CONNECTION_CLASS;
	/**
	 * Set from pingErrorLimit; 0 unless that parameter is configured.
	 */
	public static int PING_ERROR_LIMIT = 0;
	public static String LOGIN_RESOURCES_SUBPATH;
	/**
	 * Both package lists stay empty until applyInitParameters parses them.
	 */
	public static String[] APPLICATIONS_PACKAGES = {};
	public static String[] WIZARD_SERVICE_PACKAGES = {};
	public static String LOGO_URL = "/image/icon/techne.gif";
	/**
	 * This default lasts only until applyInitParameters, which recomputes the flag.
	 */
	public static boolean SHOW_EXCEPTIONS = true;
	public static boolean FACEBOOK_AUTH_ENABLED = false;
	public static boolean AZURE_AUTH_ENABLED = false;
	public static boolean GOOGLE_AUTH_ENABLED = false;
	public static int MAX_CAUSES = 5;
	public static int QUERY_LIMIT = 200;

	public static final String APPLICATION_TITLE_DEF = "CRONOS";

	public static String RESET_PASSWORD_URL;
	
	public static String CRONOS_VERSION_ATTRIBUTE = "cronosVersion";
	/**
	 * Evaluated at class load; overridden by the parameter named in CRONOS_VERSION_ATTRIBUTE when
	 * that parameter is non-empty.
	 */
	public static CronosVersion CRONOS_VERSION = CronosVersion.getCurrentVersion();

	public static final String DB_PREFIX = "";

	public static String URL_CHANGE_PASSWORD = "/passwordchg.jsp";

	public static String URL_LOGIN = "/login.jsp";

	public static String URL_LOGIN_ERROR = "/login.jsp?error=true";

	public static String getTempDir() {
		return TEMPDIR;
	}

	public static String URL_LOGOFF = "/logoff.jsp";

	public static String DEFAULT_APPLICATION;

	public static String helpUrl;

	public static String getUrlLogoff() {

		// A non-empty logoffPage system property takes precedence over URL_LOGOFF.
		String urlLogoff = SystemProperties.get("logoffPage");
		urlLogoff = (urlLogoff == null || urlLogoff.equals("") ? URL_LOGOFF : urlLogoff);

		return urlLogoff;
	}

	public static void setUrlLogoff(String urlLogoff) {

		URL_LOGOFF = urlLogoff;
	}

	/**
	 * Returns null when DEFAULT_APPLICATION is not registered. Otherwise, for example, "/ctx" with
	 * path "app" and default page "index.jsp" gives "/ctx/app/index.jsp".
	 */
	public static String getUrlStart(String contextPath) {

		ApplicationDescription applicationDescription = ApplicationDescription.findApplication(DEFAULT_APPLICATION);
		if (applicationDescription == null)
			return null;

		return String.format("%s/%s/%s", contextPath, applicationDescription.getPath(), applicationDescription.getDefaultPage());
	}

	public static String getHelpUrl() {
		return helpUrl;
	}

	/**
	 * Sentinels that stand for a value left blank, chosen by getNotInformedValue according to the
	 * SQL type.
	 */
	public static final int T_NUMBER = Integer.MIN_VALUE;
	public static final String T_STRING = "";

	public static final Date T_DATE = new Date(Long.MIN_VALUE);

	public static File TEMPFILEDIR;
	public static URLClassLoader classLoader;
	static {
		// From JDK 9 on the application class loader is no URLClassLoader; then an empty one in front
		// of it hands every lookup on to it.
		ClassLoader loader = Globals.class.getClassLoader();
		classLoader = loader instanceof URLClassLoader ? (URLClassLoader) loader : new URLClassLoader(new URL[0], loader);
	}

	public static void setTempFiledir(File servletTempDir) {
		TEMPFILEDIR = servletTempDir;

	}

	/**
	 * Converte uma stack trace em html com cores para melhor identificação de
	 * pontos importantes na pilha.
	 * 
	 * @param t
	 *          exceção a ter a pilha impressa
	 * @return código html que contém a pilha de modo mais visual
	 */
	public static String stackTraceColored(Throwable t) {

		// The trace is printed into memory and split on the platform line separator, so each line
		// can be classified separately.
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		String stackTrace = sw.toString();

		String nl = System.getProperty("line.separator");
		String[] lines = stackTrace.split(nl);

		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < lines.length; i++) {

			// The order of checks matters: a line that mentions techne gets the techne class even
			// when it also contains ": ". Lines with ": ", such as exception headers, get the
			// caused-by class, and every line is HTML-escaped.
			if (lines[i].contains("techne")) {
				sb.append("<span class='stacktrace_line_techne'>" + StringEscapeUtils.escapeHtml(lines[i]) + "</span>");
			} else if (lines[i].contains(": ")) {
				sb.append("<span class='stacktrace_line_caused_by'>" + StringEscapeUtils.escapeHtml(lines[i]) + "</span>");
			} else {
				sb.append(StringEscapeUtils.escapeHtml(lines[i]));
			}

			sb.append(nl);
		}

		try {
			sw.close();
		} catch (IOException e) {
		}

		return sb.toString();
	}

	/**
	 * Creates <b>plain text</b> stack trace of given Throwable
	 * 
	 * @param t
	 *          exception under trace examination
	 * @return full stack trace as a plain + verbatim string
	 */
	public static String stackTrace(Throwable t) {

		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		String stackTrace = sw.toString();

		String nl = System.getProperty("line.separator");
		String[] lines = stackTrace.split(nl);

		StringBuilder sb = new StringBuilder();

		// Rejoins the lines with the platform separator, so the result matches printStackTrace's
		// output and ends with a separator.
		for (int i = 0; i < lines.length; i++) {

			// not escaping anything - this is a plain vanilla java stack trace!
			sb.append(lines[i]);

			sb.append(nl);
		}

		try {
			sw.close();
		} catch (IOException e) {
		}

		return sb.toString();
	}

	public static String getContextParameter(String parameterName) {
		// Returns null before applyInitParameters has completed, and for unknown names; the map it
		// reads cannot be modified.
		if (parametersMap != null) {
			return parametersMap.get(parameterName);
		}
		return null;
	}

	private static void initCustomApplicationParameters(Map<String, String> initParameters) {
		parametersMap = Collections.unmodifiableMap(initParameters);
	}

	private static Map<String, String> parametersMap;

}
