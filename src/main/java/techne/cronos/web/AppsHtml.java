/*
 * Renders an HTML page listing the control classes and each configured application with a load or
 * update link, running any requested load first. render calls exec when a package or all is
 * requested and keeps the captured loader output as a log. It then writes one item for the base
 * classes and one per entry of Globals.APPLICATIONS_PACKAGES, comparing XML versions with stored
 * ones. Database connections are closed in a finally block whatever the outcome.
 */
package techne.cronos.web;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Writer;
import java.sql.SQLException;

import techne.DbLib;
import techne.Globals;
import techne.StrLib;
import techne.data.description.ApplicationDescription;
import techne.layout.db.LayoutConnection;
import techne.web.debug.command.ApplicationLoader;

public class AppsHtml {
	private Writer out;
	private String basePath;
	private String contextPath;
	/**
	 * Built from basePath in the constructor; used both to run loads and to compute class
	 * differences.
	 */
	private ApplicationLoader applicationLoader;

	public AppsHtml(Writer out, String basePath, String contextPath) {
		this.out = out;
		this.basePath = basePath;
		this.contextPath = contextPath;
		this.applicationLoader = new ApplicationLoader(basePath);
	}

	public void render(String applicationPackage, boolean all) throws SQLException, IOException {
		try {
			String log = null;
			// The load runs before the list is rendered, so the list already shows the state after
			// loading.
			if (!StrLib.isEmpty(applicationPackage) || all) {
				log = exec(applicationPackage, all);
			}

			out.write("<h2>Aplicações</h2>");
			out.write("<ul>");
			// Turns true when any item offered a load or update link; it only picks the wording of
			// the 'all' link.
			boolean hasOp = false;
			if (renderClassesOption()) {
				hasOp = true;
			}
			for (String homePackage : Globals.APPLICATIONS_PACKAGES) {
				if (renderApplicationOption(homePackage)) {
					hasOp = true;
				}
			}
			out.write("</ul>");

			out.write("[&nbsp;");
			if (hasOp) {
				out.write("<a href='?all=true'>Executa tudo</a>&nbsp;|&nbsp;");
			} else {
				out.write("<a href='?all=true'>Recarregar tudo</a>&nbsp;|&nbsp;");
			}
			out.write("<a href='" + contextPath + "/logoff.jsp'>Sair</a>");
			out.write("&nbsp;]");
			if (log != null) {
				out.write("<h3>Log</h3>");
				out.write(String.format("<pre>%s</pre>", log));
			}
			out.flush();
		} finally {
			// Runs on success and on exceptions alike.
			DbLib.closeAllConnections();
		}
	}

	/**
	 * Loader output goes to an in-memory PrintStream and is returned as the log text. The layout
	 * connection is committed only when the loader reports success.
	 */
	private String exec(String applicationPackage, boolean all) throws SQLException, IOException {
		try (ByteArrayOutputStream stream = new ByteArrayOutputStream();
				PrintStream pstream = new PrintStream(stream);) {
			boolean success;
			if (all) {
				success = applicationLoader.loadAll(pstream);
			} else {
				success = applicationLoader.load(applicationPackage, pstream);
			}
			if (success) {
				LayoutConnection.get().commit();
			}
			return stream.toString();
		}
	}

	/**
	 * Returns true when a load or update link was written. A class count of zero offers loading
	 * the 'techne' package. Otherwise the number of changes from the classes updater decides
	 * between an update link and the up-to-date line.
	 */
	private boolean renderClassesOption() throws SQLException, IOException {
		boolean rendered = false;
		//####################################################
		//checa 'techne' e suas classes de Controle técnicos
		//####################################################
		if (LayoutConnection.get().queryClasseCount() == 0) {
			out.write(String.format("<li>Controles Cronos - <a href='?package=%s'>Carregar</a>", "techne"));
			rendered = true;
		} else {
			int diffCount = 0;
			try {
				// If computing the differences fails, the failure is shown and an update is offered.
				diffCount = applicationLoader.getClassesUpdater().getChanges().size();
			} catch (RuntimeException e) {
				//falha ao obter as diferenças é informada
				out.write(String.format("<li>Controles Cronos - <a href='?package=%s'>Atualizar</a> (falha ao obter as diferenças: %s)", "techne", e));
				// Returns early with true, so the update link counts as an offered operation.
				return true;
			}

			// Example: 3 changes render 'Atualizar (3 diferença(s))' and return true; 0 changes
			// render the loaded line and return false.
			if (diffCount > 0) {
				out.write(String.format("<li>Controles Cronos - <a href='?package=%s'>Atualizar</a> (%s diferença(s))", "techne", diffCount));
				rendered = true;
			} else {
				out.write("<li>Controles Cronos - Carregados e Atualizados");
			}
		}
		return rendered;
	}

	/**
	 * Returns true only for a load or update link. When no XML application info is read for the
	 * package, nothing is written. When the database has none, a load link appears. When versions
	 * differ, an update link appears. Equal versions show the up-to-date line and return false.
	 */
	private boolean renderApplicationOption(String homePackage) throws IOException {
		boolean rendered = false;
		try {
			ApplicationDescription.ApplicationInfoXml xmlApplicationInfo = ApplicationDescription.ApplicationInfoXml.read(homePackage, basePath);
			if (xmlApplicationInfo != null) {
				ApplicationDescription.ApplicationInfoDb dbApplicationInfo = ApplicationDescription.ApplicationInfoDb.query(homePackage);
				if (dbApplicationInfo == null) {
					//Aplicação não carregada, mas pronta para carregamento
					out.write(String.format("<li>%s - <a href='?package=%s'>Carregar</a> %s", xmlApplicationInfo.aplicacao, homePackage, xmlApplicationInfo.versao));
					rendered = true;
				} else {
					if (!StrLib.equalsString(xmlApplicationInfo.versao, dbApplicationInfo.versao)) {
						out.write(String.format("<li>%s %s - <a href='?package=%s'>Atualizar</a> para %s", dbApplicationInfo.aplicacao, dbApplicationInfo.versao, homePackage, xmlApplicationInfo.versao));
						rendered = true;
					} else {
						//##############################################
						//Aplicação, já carregada e atualizada
						//##############################################
						out.write(String.format("<li>%s %s - Atualizada", dbApplicationInfo.aplicacao, dbApplicationInfo.versao));
						rendered = false;
					}
				}
			}
		} catch (SQLException e) {
			// SQL failures are rethrown unchecked, which aborts the whole render.
			throw new RuntimeException(e);
		}
		return rendered;
	}
}
