/*
 * Runs the report handlers end to end against a child JVM that serves as the report server.
 * startStub launches the stub, reads its port from the first line it prints, and points all three
 * server types at it. It then loads the example databases, swaps in the example security class and
 * sets the request principal. stopStub undoes this. linkReport goes through the page control the
 * way the browser does, while report goes straight to the factory with an anonymous description.
 * Every test shares the one stub process and the global settings made in startStub.
 */
package techne.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import techne.ExemploDb;
import techne.Globals;
import techne.control.description.DescriptionInput;
import techne.control.description.DescriptionOutput;
import techne.control.description.LinkReportDescription;
import techne.control.description.TransacaoDescription;
import techne.cronos.PadTela;
import techne.layout.db.LayoutConnection;
import techne.security.ContextSecurityConnection;
import techne.security.TechnePrincipal;

/**
 * The report handlers, loaded by ReportHandlerFactory with the settings of the init parameters,
 * against stubs/ReportServerStub.java started on a free port of localhost and knowing the report
 * "exemplo/clientes": through the LinkReport lnkRelatorio of the example page (the in-memory Cronos
 * and example databases of ClassesExemploTest; the example's EX_RELATORIO gives LISTA to JASPER,
 * LISTA_ORACLE to ORACLE and LISTA_SQLSERVER to SQLSERVER), then the error paths of the handler and
 * the factory.
 */
class ReportHandlerTest {

	/**
	 * Started once for the whole class and destroyed in stopStub; a child process does not end
	 * when the test JVM exits.
	 */
	private static Process stub;
	/**
	 * The previous global value, kept so stopStub can put it back for other test classes that
	 * share Globals.
	 */
	private static String securityConnectionClass;

	@BeforeAll
	static void startStub() throws Throwable {
		// Runs the stub as a single-file source program with the same java launcher as the running
		// JVM. The port argument "0" is paired with reading the real port from the stub's output.
		ProcessBuilder builder = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"stubs/ReportServerStub.java", "0", "exemplo/clientes");
		// Merging stderr into stdout makes a startup error arrive as the first line, where the
		// assertion message below shows it.
		stub = builder.redirectErrorStream(true).start();
		// readLine blocks until the stub prints a line and returns null if the process ends
		// silently. String.valueOf turns that null into "null", so the matcher fails the assertion
		// instead of throwing.
		String line = new BufferedReader(new InputStreamReader(stub.getInputStream(), StandardCharsets.UTF_8)).readLine();
		Matcher port = Pattern.compile("localhost:(\\d+)").matcher(String.valueOf(line));
		assertTrue(port.find(), "stub did not start: " + line);
		String server = "http://localhost:" + port.group(1);

		// Oracle, SQL Server and Jasper all reach the same stub; only the URL path and the
		// credentials differ per type.
		Map<String, String> init = new HashMap<>();
		init.put("defaultApplication", "exemplo");
		init.put("oracle.reportServer", server);
		init.put("oracle.reportUrl", "/reports/rwservlet");
		init.put("oracle.reportUserId", "exemplo/exemplo@orcl");
		init.put("sqlserver.reportServer", server);
		init.put("sqlserver.reportUrl", "/ReportServer");
		init.put("sqlserver.reportUserId", "exemplo");
		init.put("sqlserver.reportPassword", "exemplo");
		init.put("jasper.reportServer", server);
		init.put("jasper.reportUrl", "/jasperserver/rest_v2/reports");
		Globals.applyInitParameters(init);

		ExemploDb.load();
		securityConnectionClass = Globals.SECURITY_CONNECTION_CLASS;
		Globals.SECURITY_CONNECTION_CLASS = "exemplo.ExemploSecurityConnection";
		// the example's user "vendas", whose reports ExemploSecurityConnection authorizes
		Globals.setRequestInfo(new TechnePrincipal("vendas", "N", PadTela.FABRICA), null, null);
	}

	@AfterAll
	static void stopStub() throws Exception {
		stub.destroy();
		Globals.setRequestInfo(null, null, null);
		ContextSecurityConnection.close();
		Globals.SECURITY_CONNECTION_CLASS = securityConnectionClass;
		LayoutConnection.get().commit();
		LayoutConnection.close();
	}

	/** The ajax call of the example page's lnkRelatorio for the report, format and CATEGORIA. */
	private static String linkReport(String relatorio, String format, String categoria) throws Exception {
		TransacaoDescription page = TransacaoDescription.getTransacaoDescription("exemplo", "cadastro", "clientes", PadTela.FABRICA);
		Map<String, String[]> parameters = new HashMap<>();
		// Same shape as the browser's ajax form: _id picks the control, the _p_ entries name
		// application, group, report and format, and _p_value_0 is the first report parameter.
		parameters.put("_id", new String[] { "lnkRelatorio" });
		parameters.put("_p_application", new String[] { "exemplo" });
		parameters.put("_p_group", new String[] { "CLIENTES" });
		parameters.put("_p_report", new String[] { relatorio });
		parameters.put("_p_format", new String[] { format });
		parameters.put("_p_value_0", new String[] { categoria });
		// another field of the page's form
		parameters.put("obs", new String[] { "10%" });
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DescriptionOutput out = new DescriptionOutput(bytes, "UTF-8");
		// The control writes the rendered report into bytes. A non-null getResponse means it
		// answered with an error, which the lazy message serialises only on failure.
		page.getRoot().getControlDescription("lnkRelatorio", page).handleRequest(new DescriptionInput(parameters), out);
		assertNull(out.getResponse(), () -> out.getResponse().toJson().toString());
		// Decoded with the same UTF-8 the DescriptionOutput was built with.
		return bytes.toString("UTF-8");
	}

	/** A description of the report LISTA whose file in the catalogue and format are given. */
	private static LinkReportDescription desc(String arquivo, String format) {
		// Only the name, catalogue file and format are overridden; every other getter keeps what
		// LinkReportDescription gives.
		return new LinkReportDescription() {
			@Override
			public String getReportName() {
				return "LISTA";
			}

			@Override
			public String getArquivo() {
				return arquivo;
			}

			@Override
			public String getReportFormat() {
				return format;
			}
		};
	}

	/**
	 * Builds the handler directly from a type name, skipping the page. The LinkedHashMap keeps ano
	 * before regioes, and one regioes element holds a comma inside it.
	 */
	private static String report(String tipo, String arquivo, String format) throws Exception {
		LinkedHashMap<String, Object> valores = new LinkedHashMap<>();
		valores.put("ano", "2024");
		valores.put("regioes", new String[] { "Sul", "Norte, Nordeste" });
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DescriptionOutput out = new DescriptionOutput(bytes, "UTF-8");
		ReportHandlerFactory.getReportHandlerByType(tipo, desc(arquivo, format)).handleReport(null, valores, out);
		return bytes.toString("UTF-8");
	}

	@Test
	void oracleReportIsRenderedFromTheRequest() throws Exception {
		// The stub echoes report name, server type and parameters. Only CATEGORIA arrives, so the
		// form field obs ("10%") is not passed on as a report parameter.
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<report name=\"exemplo/clientes\" server=\"oracle\">\n"
				+ "  <parameter name=\"CATEGORIA\">2</parameter>\n</report>\n", linkReport("LISTA_ORACLE", "xml", "2"));
	}

	@Test
	void sqlServerReportIsRenderedFromTheRequest() throws Exception {
		assertEquals("parameter,value\r\nCATEGORIA,2\r\n", linkReport("LISTA_SQLSERVER", "csv", "2"));
		// "1+1" comes back unchanged, so the plus sign is not turned into a space on its way to
		// the server.
		assertEquals("parameter,value\r\nCATEGORIA,1+1\r\n", linkReport("LISTA_SQLSERVER", "csv", "1+1"));
	}

	@Test
	void jasperReportIsRenderedFromTheRequest() throws Exception {
		String html = linkReport("LISTA", "html", "2");
		// contains rather than equals, because the HTML page wraps the table in more markup.
		assertTrue(html.contains("<h1>exemplo/clientes (jasper)</h1><table><tr><th>parameter</th><th>value</th></tr>"
				+ "<tr><td>CATEGORIA</td><td>2</td></tr></table>"), html);
	}

	@Test
	void reportUnknownToTheServerGivesTheHandlersMessage() {
		// The stub knows only exemplo/clientes, so exemplo/compras gets a 404. The message joins
		// the description's report name LISTA, the HTTP status and the stub's body.
		RuntimeException e = assertThrows(RuntimeException.class, () -> report("sqlserver", "exemplo/compras", "html4.0"));
		assertEquals("Erro do servidor de relatórios ao gerar o relatório LISTA (HTTP 404): Unknown report: exemplo/compras",
				e.getMessage());
	}

	@Test
	void typesWithoutHandlerAreRefusedByTheFactory() {
		// The type "pdf" has no handler at all. For "word" the factory raises a RuntimeException
		// whose message names the class techne.report.WordReportHandler.
		assertEquals("Tipo de relatório não reconhecido ou suportado",
				assertThrows(UnsupportedOperationException.class, () -> report("pdf", "exemplo/clientes", "html4.0")).getMessage());
		assertTrue(assertThrows(RuntimeException.class, () -> report("word", "exemplo/clientes", "html4.0")).getMessage()
				.startsWith("Classe techne.report.WordReportHandler"));
	}

}
