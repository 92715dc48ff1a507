/*
 * Renders an HTML page of the configured database resources, running the action given by the
 * parameters before listing them. render either creates every resource, creates a single one, or
 * destroys the Cronos schema, gathering all output into one log shown under the list. Each item
 * reports the table count and offers create or destroy links; for the Cronos resource it also
 * ensures the 'cronos' user exists. One static DbLoader serves all instances, and connections are
 * closed in a finally block.
 */
package techne.cronos.web;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingException;

import techne.DbLib;
import techne.config.ExtJSConfig;
import techne.context.Resource;
import techne.control.description.TransacaoDescriptionCache;
import techne.cronos.Usuario;
import techne.cronos.impexp.loaders.UsuarioLoader;
import techne.data.description.ApplicationDescription;
import techne.db.DbDestroyer;
import techne.db.DbLoader;
import techne.layout.db.LayoutConnection;

public class DbHtml {
	private Writer out;
	private String contextPath;
	/**
	 * Static, so every page instance uses the same loader.
	 */
	private static DbLoader dbLoader = new DbLoader();

	public DbHtml(Writer out, String contextPath) {
		this.out = out;
		this.contextPath = contextPath;
	}

	public void render(String jndiName, boolean all, boolean drop) throws SQLException, IOException, NamingException {
		try {
			StringWriter log = new StringWriter();
			List<Resource> todo = new ArrayList<>();
			// all takes precedence: jndiName and drop are ignored when it is set.
			if (all) {
				todo = getDbLoader().getResources();
			} else if (jndiName != null) {
				if (drop) {
					// Destroying needs both debug mode and a JNDI name ending in 'cronos' in any
					// letter case. Otherwise a message naming the unmet condition is only logged.
					if (ExtJSConfig.DEBUG_MODE.getBooleanValue() && jndiName.toLowerCase().endsWith("cronos")) {
						try (DbDestroyer destroyer = new DbDestroyer(getDbLoader().getResource(jndiName), log)) {
							// Works on the current schema's tables carrying the CR_ prefix;
							// try-with-resources closes the destroyer even if this throws.
							destroyer.destroyCurrentSchema("CR_");
						}
						// Once the schema is gone, cached application and transaction descriptions
						// are cleared so stale ones are not served.
						ApplicationDescription.clearApplications();
						TransacaoDescriptionCache.removeAll();
					} else {
						if (ExtJSConfig.DEBUG_MODE.getBooleanValue()) {
							log.append("*** O schema Cronos s&oacute; pode ser destru&iacute;do em modo debug: debugMode = 'true' ***");
						} else {
							log.append("Apenas o schema Cronos pode ser destru&iacute;do!");
						}
					}
				} else {
					todo.add(getDbLoader().getResource(jndiName));
				}
			}
			for (Resource resource : todo) {
				log.append(exec(resource));
			}
			writeln("<h2><a href='#' title='%s'>Conex&otilde;es</a></h2>");
			writeln("<ul>");
			// Turns true when any resource reports zero tables, which enables the 'create all'
			// link.
			boolean enableCreateAll = false;
			for (Resource resource : getDbLoader().getResources()) {
				if (renderApplicationOption(resource) == 0) {
					enableCreateAll = true;
				}
			}
			writeln("</ul>");

			writeln("[&nbsp;");
			if (enableCreateAll) {
				writeln("<a href='?all=true'>Criar todos</a>&nbsp;|&nbsp;");
			}
			writeln("<a href='" + contextPath + "/apps.jsp'>Carregar aplica&ccedil;&otilde;es</a> | <a href='" + contextPath + "/logoff.jsp'>Sair</a>");
			writeln("&nbsp;]");
			writeln("<h3>Log - (<a href='#' onClick=\"downloadAsFile(this,document.getElementById('log').innerHTML)\" target='_blank'>download</a>)</h3>");
			writeln(String.format("<span id='log'><pre>%s</pre></span>", log));
			out.flush();
		} finally {
			DbLib.closeAllConnections();
		}
	}

	/**
	 * Loader output is captured in memory and the layout connection is committed only on success.
	 */
	private String exec(Resource resource) throws SQLException, IOException, NamingException {
		try (ByteArrayOutputStream stream = new ByteArrayOutputStream();
				PrintStream pstream = new PrintStream(stream);) {
			boolean success;
			success = getDbLoader().loadResource(resource, pstream);
			if (success) {
				LayoutConnection.get().commit();
			}
			return stream.toString();
		}
	}

	/**
	 * Returns the table count that render uses for 'create all'. The count is taken even when no
	 * script directory exists, so such a resource with zero tables also enables that link. For a
	 * loaded resource ending in 'cronos', the destroy link appears only in debug mode.
	 * UsuarioLoader.load runs when the 'cronos' user is not found, before the success notice.
	 */
	private int renderApplicationOption(Resource r) throws IOException, SQLException, NamingException {
		int countTables = DbLoader.countTablesFromConnectedUserOnResource(r);
		writeln(String.format("<li><b>%s</b> - %s", r.getJndiName(), r.getDriverClassName()));
		URL urlDirResource = DbLoader.getResourceDir(r);
		if (urlDirResource != null) {
			if (countTables == 0) {
				write(String.format(" | <a href='?jndi=%s' title='%s'>Criar</a>", r.getJndiName(), urlDirResource.getPath()));
			} else {
				// %02d pads to two digits, so 7 tables print as 07.
				write(String.format(" - Carregado com <b>%02d</b> tabelas", countTables));
				if (r.getJndiName().toLowerCase().endsWith("cronos")) {
					if (ExtJSConfig.DEBUG_MODE.getBooleanValue()) {
						final String jsConfirm = "return confirm(\"ATENÇÃO:\\n\\nIsso destruirá todas as tabelas com prefixo CR_ em jdbc/Cronos.\\nProsseguir?\")";
						write(String.format(" | <a href='?jndi=%s&drop=true' title='%s' onClick='%s'>Destruir</a>", r.getJndiName(), urlDirResource.getPath(), jsConfirm));
					}
					if (!Usuario.existsUsuario("cronos", "[CRONOS]")) {
						UsuarioLoader.load();
					}
					write("<h4>Usu&aacute;rio <strong style='color:green'>cronos</strong> de mesma senha, criado com sucesso!<br/>Utilize-o para carregar as aplica&ccedil;&otilde;es.<br/>A seguir, utilize : 'techne' ou 'zeus' que s&atilde;o editores.</h4>");
				}
			}
		} else {
			write(String.format(" - Nenhum script encontrado em <b>%s</b>", DbLoader.getPathResourceDir(r)));
		}
		writeln("</li>");
		return countTables;
	}

	/**
	 * Ends each line with the platform's line.separator property.
	 */
	private void writeln(String str) throws IOException {
		write(str);
		write(System.getProperty("line.separator"));
	}

	private void write(String str) throws IOException {
		out.write(str);
	}

	public DbLoader getDbLoader() {
		return dbLoader;
	}

}
