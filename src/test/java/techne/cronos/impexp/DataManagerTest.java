/*
 * Runs the command-line tools in child JVMs and checks the databases and files they leave behind.
 * loadAndExport runs once and builds the shared state: it loads the "ferramentas" package into an
 * H2 file database at url and exports it to dir/exp. The tests then read that database through
 * query, or copy the export before changing it. Each child is started by run, whose class path and
 * working directory are fixed there. Tests that write to the shared database, such as the user
 * "ana" or the version 9.9, change what the other tests see.
 */
package techne.cronos.impexp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the command-line tools from their main in a JVM of their own, as the README does: each run
 * binds jdbc/Cronos once, and the usage errors end the process.
 */
public class DataManagerTest {

	/**
	 * Static, so one directory serves every test in the class. It is also the working directory of
	 * each child process, which is why ValidationResults_ files appear in it.
	 */
	@TempDir
	static Path dir;

	/**
	 * JDBC URL of the database that loadAndExport fills. Every test except the package analyser
	 * reads or writes this same database.
	 */
	static String url;

	static Result carga;

	@BeforeAll
	static void loadAndExport() throws Exception {
		// One child run creates the schema, creates the users and loads the application, in that
		// order, from a single "-op" list.
		url = url("cronos");
		carga = run("techne.cronos.impexp.DataManager", "-op", "createdb,createusers,loadapp", "-t", "defaults", "-c", "techne.security.TechneLoginModule",
				"-packages", "ferramentas", "-url", url, "-u", "sa", "-p", "");
		// The tool's console output is the failure message, so a failed load shows what the child
		// printed.
		assertEquals(0, carga.exit, carga.out);
		// The export goes to dir/exp. The tests read this tree, and copy it before changing
		// anything.
		Result export = run("techne.cronos.impexp.DataManager", "-op", "export", "-packages", "ferramentas", "-data", dir.resolve("exp").toString(),
				"-url", url, "-u", "sa", "-p", "");
		assertEquals(0, export.exit, export.out);
	}

	@Test
	void loadappExportAndImportBack() throws Exception {
		// With ORDER BY modulo DESC, "cadastro" comes before "__menu" because 'c' sorts after '_'.
		assertEquals(Arrays.asList("cadastro.pessoa", "__menu.principal"), transacoes(url));
		// "ana" is left out because usuarioCreatesAndBindsOnlyWithAClass may already have added
		// her to this shared database.
		assertEquals(Arrays.asList("cronos", "techne", "zeus"), query(url, "SELECT usuario FROM cr_usuario WHERE usuario <> 'ana' ORDER BY usuario"));

		Path exp = dir.resolve("exp");
		assertTrue(Files.exists(exp.resolve("ferramentas/cfg/ferramentas.xml")));
		assertTrue(Files.exists(exp.resolve("ferramentas/data/ferramentas/crodata/trans/cadastro/pessoa.xml")));
		assertTrue(Files.exists(exp.resolve("ferramentas/data/ferramentas/crodata/menu/principal.xml")));
		assertTrue(Files.exists(exp.resolve("ferramentas/data/ferramentas/crodata/block/aviso.xml")));
		assertTrue(Files.exists(exp.resolve("techne/data/techne/crodata/classes.xml")));

		// A second, empty database in the same temporary directory receives the import, so the two
		// can be compared row by row.
		String url2 = url("importado");
		Result imp = run("techne.cronos.impexp.DataManager", "-op", "createdb,import", "-packages", "ferramentas", "-data", exp.toString(),
				"-url", url2, "-u", "sa", "-p", "");
		assertEquals(0, imp.exit, imp.out);
		assertEquals(transacoes(url), transacoes(url2));
		// The control names of the "cadastro" pages must match in both databases, not just the
		// transaction names.
		String controles = "SELECT c.nome FROM cr_controle c INNER JOIN cr_transacao t ON t.transid = c.transid WHERE t.modulo = 'cadastro' ORDER BY c.nome";
		assertEquals(query(url, controles), query(url2, controles));
		String menu = "SELECT c.nome FROM cr_controle c INNER JOIN cr_transacao t ON t.transid = c.transid WHERE t.modulo = '__menu' ORDER BY c.nome";
		assertEquals(Arrays.asList("mnuCadastros", "mnuPessoa", "principal"), query(url2, menu));
		// Each row joins a module's description and tab order with the transaction of its page.
		// "Cadastros 1 pessoa" is the module Cadastros at tab 1, whose page is the pessoa
		// transaction.
		String modulos = "SELECT m.descricao || ' ' || m.ordemtab || ' ' || t.transacao FROM cr_modulo m INNER JOIN cr_transacao t ON t.transid = m.transidpagina";
		assertEquals(Arrays.asList("Cadastros 1 pessoa"), query(url, modulos));
		assertEquals(query(url, modulos), query(url2, modulos));
	}

	@Test
	void secondLoadappUpdatesTheStoredApplication() throws Exception {
		Path exp2 = dir.resolve("exp2");
		// Works on a copy so that dir/exp stays as exported for the other tests.
		FileUtils.copyDirectory(dir.resolve("exp").toFile(), exp2.toFile());
		Path cfg = exp2.resolve("ferramentas/cfg/ferramentas.xml");
		write(cfg, new String(Files.readAllBytes(cfg), StandardCharsets.UTF_8).replaceFirst("versao=\"[^\"]*\"", "versao=\"9.9\""));
		Result r = run("techne.cronos.impexp.DataManager", "-op", "loadapp", "-packages", "ferramentas", "-data", exp2.toString(),
				"-url", url, "-u", "sa", "-p", "");
		assertEquals(0, r.exit, r.out);
		// A second loadapp over a database that already holds the application stores the new
		// version.
		assertEquals(Arrays.asList("9.9"), query(url, "SELECT versao FROM cr_aplicacao WHERE aplicacao = 'ferramentas'"));
	}

	@Test
	void unknownOpEndsWithHelp() throws Exception {
		Result r = run("techne.cronos.impexp.DataManager", "-op", "apagar", "-url", url, "-u", "sa", "-p", "");
		// 255 is the exit status the tool ends with on an unknown operation; the help text lists
		// the valid ones.
		assertEquals(255, r.exit);
		assertTrue(r.out.contains("Opções: [createdb, createusers, loadapp, import, export]"), r.out);
	}

	@Test
	void packagesOrderedByFactoryAndMissingPackage(@TempDir Path base) throws IOException {
		write(base.resolve("custom/cfg/custom.xml"), "<aplicacao nome=\"custom\" f_nome=\"fab\"/>");
		write(base.resolve("fab/cfg/fab.xml"), "<aplicacao nome=\"fab\"/>");

		List<String> packages = new ArrayList<String>();
		StringBuilder errorMsg = new StringBuilder();
		// fab comes first because custom names it in f_nome. The result is ordered by factory, not
		// by the order given in "custom,fab".
		assertTrue(DataManager.packageAnalizer(packages, errorMsg, "custom,fab", base.toString()));
		assertEquals(Arrays.asList("fab", "custom"), packages);

		packages.clear();
		assertFalse(DataManager.packageAnalizer(packages, errorMsg, "fab,outro", base.toString()));
		assertEquals("Pacote informado não encontrado: outro", errorMsg.toString());
	}

	@Test
	void usuarioCreatesAndBindsOnlyWithAClass() throws Exception {
		Result r = run("techne.cronos.Usuario", "-t", "create", "-n", "ana", "-s", "segredo", "-e", "true", "-url", url, "-u", "sa", "-p", "");
		assertEquals(0, r.exit, r.out);
		// bind without -c is refused with a message, and the user keeps the class given when she
		// was created.
		r = run("techne.cronos.Usuario", "-t", "bind", "-n", "ana", "-url", url, "-u", "sa", "-p", "");
		assertTrue(r.out.contains("Argumento 'c' inexistente."), r.out);
		assertEquals(Arrays.asList("[CRONOS] S"), query(url, "SELECT classe || ' ' || editor FROM cr_usuario WHERE usuario = 'ana' AND hash IS NOT NULL"));
		// Exactly one row, so neither run added a second ana.
		assertEquals(Arrays.asList("1"), query(url, "SELECT COUNT(*) FROM cr_usuario WHERE usuario = 'ana'"));
	}

	@Test
	void createCronosDBWithoutArgumentsShowsHelp() throws Exception {
		Result r = run("techne.cronos.db.CreateCronosDB");
		assertEquals(255, r.exit);
		assertTrue(r.out.contains("# CreateCronosDB"), r.out);
	}

	@Test
	void classesDebugPrintsTheModel() throws Exception {
		// Classes$Debug takes the URL, user and password as plain positional arguments, not as
		// flags.
		Result r = run("techne.control.base.Classes$Debug", url, "sa", "");
		assertEquals(0, r.exit, r.out);
		assertTrue(r.out.contains("component/page "), r.out);
		assertTrue(r.out.contains("techne.control.base.Pagina"), r.out);
		assertTrue(r.out.contains("ClasseBloco: aviso"), r.out);
	}

	@Test
	void validateDataOfTheExportedApplication() throws Exception {
		// The report file is written to the child's working directory, which is dir.
		Result r = run("techne.cronos.impexp.ValidateData", "-packages", "ferramentas", "-data", dir.resolve("exp").toString(), "-pads", "crodata",
				"-op", "u", "-url", url, "-u", "sa", "-p", "");
		assertEquals(0, r.exit, r.out);
		File[] results = dir.toFile().listFiles((d, name) -> name.startsWith("ValidationResults_"));
		// Exactly one report at this point, since the later run with "-op v" has not happened yet.
		assertEquals(1, results.length);
		// The report is read as Cp1252, the encoding it is checked in here.
		assertTrue(new String(Files.readAllBytes(results[0].toPath()), "Cp1252").contains("pessoa"));

		r = run("techne.cronos.impexp.ValidateData", "-data", dir.resolve("exp").toString(), "-url", url, "-u", "sa", "-p", "");
		assertTrue(r.out.contains("Argumento -packages não informado"), r.out);

		// a page that cannot be read is reported as a page with errors
		Path broken = dir.resolve("exp3");
		FileUtils.copyDirectory(dir.resolve("exp").toFile(), broken.toFile());
		// An unclosed root element makes the page unparseable.
		Files.write(broken.resolve("ferramentas/data/ferramentas/crodata/trans/cadastro/pessoa.xml"), "<pagina>".getBytes());
		r = run("techne.cronos.impexp.ValidateData", "-packages", "ferramentas", "-data", broken.toString(), "-pads", "crodata",
				"-op", "v", "-url", url, "-u", "sa", "-p", "");
		assertTrue(r.out.contains("Lista de Erros: 1 pagina(s) com erro(s)"), r.out);
	}

	// ------------------------------------------------------------------

	static class Result {
		/**
		 * Exit status of the child process.
		 */
		int exit;
		/**
		 * Everything the child printed, with stdout and stderr merged by run.
		 */
		String out;
	}

	static String url(String name) {
		// A file database under dir, named by the argument. DATABASE_TO_UPPER=false keeps
		// identifiers as written, and CASE_INSENSITIVE_IDENTIFIERS lets the lowercase table names
		// in the queries match.
		return String.format("jdbc:h2:file:%s;DATABASE_TO_UPPER=false;CASE_INSENSITIVE_IDENTIFIERS=TRUE;ALIAS_COLUMN_NAME=true",
				dir.resolve(name).toAbsolutePath());
	}

	/**
	 * The tools' class path: the tests' one (with the entries of a launcher's own class loader)
	 * without the test-only Jetty jars, whose jndi.properties would take over java:comp/env, plus
	 * src/main/cli, which holds the tools' jndi.properties.
	 */
	static Result run(String mainClass, String... args) throws Exception {
		// Starts from the class path of the running JVM.
		List<String> entries = new ArrayList<String>(Arrays.asList(System.getProperty("java.class.path").split(File.pathSeparator)));
		// When the test class loader is a URLClassLoader, its URLs are added as well, since a
		// launcher may hold jars there that java.class.path does not list.
		if (DataManagerTest.class.getClassLoader() instanceof URLClassLoader) {
			for (URL u : ((URLClassLoader) DataManagerTest.class.getClassLoader()).getURLs()) {
				entries.add(new File(u.toURI()).getPath());
			}
		}
		// src/main/cli goes first, so its jndi.properties is found before any other. The path is
		// relative to the test JVM's working directory, not to dir.
		StringBuilder cp = new StringBuilder(new File("src/main/cli").getAbsolutePath());
		for (String entry : entries) {
			// Drops every entry whose path contains "jetty".
			if (!entry.contains("jetty")) {
				cp.append(File.pathSeparator).append(entry);
			}
		}
		List<String> cmd = new ArrayList<String>();
		// Uses the same Java installation as the running tests.
		cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		cmd.add("-cp");
		cmd.add(cp.toString());
		cmd.add(mainClass);
		cmd.addAll(Arrays.asList(args));
		// Merging stderr into stdout lets a single stream be read to its end.
		Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
		Result r = new Result();
		// The output is read to EOF before waitFor, so the child cannot stall on a full pipe while
		// the parent waits for it to exit.
		r.out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		r.exit = p.waitFor();
		return r;
	}

	static List<String> transacoes(String url) throws SQLException {
		// One "modulo.transacao" string per transaction, in descending module order.
		return query(url, "SELECT modulo || '.' || transacao FROM cr_transacao ORDER BY modulo DESC");
	}

	static List<String> query(String url, String sql) throws SQLException {
		List<String> list = new ArrayList<String>();
		// Uses sa with an empty password, as the tools do. The connection, statement and result
		// set are all closed even when the query fails.
		try (Connection cn = DriverManager.getConnection(url, "sa", ""); Statement st = cn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			while (rs.next()) {
				// Only the first column is kept, so each query selects a single expression.
				list.add(rs.getString(1));
			}
		}
		return list;
	}

	static void write(Path file, String text) throws IOException {
		// Creates any missing parent directories, so nested paths such as custom/cfg work on a
		// fresh directory.
		Files.createDirectories(file.getParent());
		Files.write(file, text.getBytes(StandardCharsets.UTF_8));
	}
}
