/*
 * Starts the application once per JVM and gives tests HTTP sessions against it. The start method
 * builds a fresh H2 file database under target and fills it by running DataManager and Usuario as
 * separate java processes. It then boots an embedded Jetty on a free port with the webapp
 * directory and the JAAS configuration, and finally asks db.jsp, as editor, to create the
 * example's own database. The static base URL is both what Client builds requests from and the
 * flag that makes later start calls return at once. Client keeps cookies per instance and does not
 * follow redirects, so tests read their targets with redirect.
 */
package techne.web.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;

/**
 * The web application of src/main/webapp (web.xml, jetty-env.xml, JAAS login) in an embedded
 * Jetty, started once for every web test of the run, over new H2 databases: Cronos loaded with
 * techne and the example by DataManager, the example's own database created by db.jsp.
 */
final class WebApp {

	static String base;

	private WebApp() {
	}

	/**
	 * Synchronized, so test classes run in parallel cannot boot two servers.
	 */
	static synchronized void start() throws Exception {
		if (base != null) {
			return;
		}
		Files.createDirectories(Paths.get("target"));
		// A new directory per run, so each run starts from empty databases; the shutdown hook
		// deletes it.
		Path db = Files.createTempDirectory(Paths.get("target").toAbsolutePath(), "db");
		// H2 keeps identifier case, compares identifiers case-insensitively and reports column
		// aliases as column names.
		String url = "jdbc:h2:file:" + db + "/cronos;DATABASE_TO_UPPER=false;CASE_INSENSITIVE_IDENTIFIERS=TRUE;ALIAS_COLUMN_NAME=true";
		// Creates the database and users, an editor account whose password is editor, and loads
		// the exemplo package, all before the webapp opens the database.
		tool("techne.cronos.impexp.DataManager", "-op", "createdb,createusers,loadapp", "-t", "create", "-n", "editor",
				"-s", "editor", "-e", "true", "-packages", "exemplo", "-url", url, "-u", "sa", "-p", "");
		tool("techne.cronos.Usuario", "-t", "create", "-n", "usuario", "-s", "usuario", "-url", url, "-u", "sa", "-p", "");
		// Set in this JVM, where Jetty runs the webapp, so the webapp and its JAAS login read
		// them.
		System.setProperty("techne.db", db.toString());
		System.setProperty("java.security.auth.login.config", "src/main/webapp/WEB-INF/jaas.conf");
		// Port 0 lets the system pick a free port, read back from the connector below.
		Server server = new Server(0);
		WebAppContext context = new WebAppContext("src/main/webapp", "/techne");
		// Parent loader first, so the webapp uses the classes on the test classpath.
		context.setParentLoaderPriority(true);
		// These configurations read WEB-INF, web.xml, jetty-env.xml JNDI entries and annotations.
		context.setConfigurations(new Configuration[] { new WebInfConfiguration(), new WebXmlConfiguration(),
				new EnvConfiguration(), new PlusConfiguration(), new AnnotationConfiguration() });
		server.setHandler(context);
		server.start();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				server.stop();
				FileUtils.deleteDirectory(db.toFile());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}));
		base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/techne";
		// Runs only after base is set, because Client builds its URLs from it; the HTML's
		// whitespace is collapsed before matching.
		HttpResponse<String> created = new Client("editor").get("/db.jsp?jndi=jdbc/exemplo");
		assertTrue(created.body().replaceAll("\\s+", " ").contains("<b>jdbc/exemplo</b> - org.h2.Driver - Carregado com"), created.body());
	}

	/** A command-line tool of the project in its own JVM (JNDI of the tools, not Jetty's). */
	static void tool(String mainClass, String... args) throws Exception {
		// The child JVM gets the current classpath minus every entry whose path contains jetty,
		// and TechneContextFactory as its initial JNDI factory.
		String classpath = Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
				.filter(entry -> !entry.contains("jetty"))
				.collect(Collectors.joining(File.pathSeparator));
		List<String> command = new ArrayList<String>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-Djava.naming.factory.initial=techne.context.TechneContextFactory", "-cp", classpath, mainClass));
		command.addAll(Arrays.asList(args));
		// The tool's output shows in the test log, and a non-zero exit fails with the class name
		// as message.
		Process process = new ProcessBuilder(command).inheritIO().start();
		assertEquals(0, process.waitFor(), mainClass);
	}

	/** A browser session: cookies kept, redirects not followed. */
	static class Client {
		/**
		 * Each Client has its own CookieManager, so sessions stay separate; HttpClient's default
		 * policy never follows redirects.
		 */
		HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

		Client() {
		}

		/** Logged in with the password equal to the name. */
		Client(String name) throws Exception {
			get("/");
			// The GET of / before this opens the session that the container's FORM login works in;
			// a successful login redirects to the root.
			assertTrue(redirect(post("/j_security_check", "j_username", name, "j_password", name)).endsWith("/techne/"));
		}

		HttpResponse<String> get(String path) throws Exception {
			return http.send(HttpRequest.newBuilder(URI.create(base + path)).build(), HttpResponse.BodyHandlers.ofString());
		}

		HttpResponse<String> post(String path, String... params) throws Exception {
			StringBuilder form = new StringBuilder();
			// Params alternate name and value, and only values are encoded: ("_id", "edtCliente",
			// "_p_1_0", "Eva Nunes") gives _id=edtCliente&_p_1_0=Eva+Nunes. An odd count throws
			// ArrayIndexOutOfBoundsException.
			for (int i = 0; i < params.length; i += 2) {
				form.append(form.length() > 0 ? "&" : "").append(params[i]).append('=')
						.append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
			}
			return http.send(HttpRequest.newBuilder(URI.create(base + path))
					.header("Content-Type", "application/x-www-form-urlencoded")
					.POST(HttpRequest.BodyPublishers.ofString(form.toString())).build(), HttpResponse.BodyHandlers.ofString());
		}
	}

	/** Where a redirect (302, or 303 from the FORM login) points. */
	static String redirect(HttpResponse<String> response) {
		// Any 3xx passes, since 302 / 100 and 303 / 100 are both 3; a response without Location
		// makes get() throw NoSuchElementException.
		assertEquals(3, response.statusCode() / 100, response.body());
		return response.headers().firstValue("Location").get();
	}
}
