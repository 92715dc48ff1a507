package techne.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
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

import techne.Globals;
import techne.control.description.DescriptionOutput;
import techne.control.description.LinkReportDescription;

/**
 * The report handlers, loaded by ReportHandlerFactory with the settings of the init parameters,
 * against stubs/ReportServerStub.java started on a free port of localhost and knowing the report
 * "exemplo/clientes".
 */
class ReportHandlerTest {

	private static Process stub;

	@BeforeAll
	static void startStub() throws Exception {
		ProcessBuilder builder = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"stubs/ReportServerStub.java", "0", "exemplo/clientes");
		stub = builder.redirectErrorStream(true).start();
		String line = new BufferedReader(new InputStreamReader(stub.getInputStream(), StandardCharsets.UTF_8)).readLine();
		Matcher port = Pattern.compile("localhost:(\\d+)").matcher(String.valueOf(line));
		assertTrue(port.find(), "stub did not start: " + line);
		String server = "http://localhost:" + port.group(1);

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
	}

	@AfterAll
	static void stopStub() {
		stub.destroy();
	}

	/** A description of the report LISTA whose file in the catalogue and format are given. */
	private static LinkReportDescription desc(String arquivo, String format) {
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
		String html = report("oracle", "exemplo/clientes", "html4.0");
		assertTrue(html.contains("<h1>exemplo/clientes (oracle)</h1>"), html);
		assertTrue(html.contains("<tr><td>ano</td><td>2024</td></tr><tr><td>regioes</td><td>Sul</td></tr>"
				+ "<tr><td>regioes</td><td>Norte, Nordeste</td></tr></table>"), html);
	}

	@Test
	void sqlServerReportIsRenderedFromTheRequest() throws Exception {
		assertEquals("parameter,value\r\nano,2024\r\nregioes,Sul\r\nregioes,\"Norte, Nordeste\"\r\n",
				report("sqlserver", "exemplo/clientes", "csv"));
	}

	@Test
	void jasperReportIsRenderedFromTheRequest() throws Exception {
		String xml = report("jasper", "exemplo/clientes", "xml");
		assertTrue(xml.contains("<report name=\"exemplo/clientes\" server=\"jasper\">\n  <parameter name=\"ano\">2024</parameter>\n"
				+ "  <parameter name=\"regioes\">Sul</parameter>\n"), xml);
	}

	@Test
	void reportUnknownToTheServerGivesTheHandlersMessage() {
		RuntimeException e = assertThrows(RuntimeException.class, () -> report("sqlserver", "exemplo/compras", "html4.0"));
		assertEquals("Erro do servidor de relatórios ao gerar o relatório LISTA (HTTP 404): Unknown report: exemplo/compras",
				e.getMessage());
	}

	@Test
	void typesWithoutHandlerAreRefusedByTheFactory() {
		assertEquals("Tipo de relatório não reconhecido ou suportado",
				assertThrows(UnsupportedOperationException.class, () -> report("pdf", "exemplo/clientes", "html4.0")).getMessage());
		assertTrue(assertThrows(RuntimeException.class, () -> report("word", "exemplo/clientes", "html4.0")).getMessage()
				.startsWith("Classe techne.report.WordReportHandler"));
	}

}
