/*
 * ReportServerStub: a small stand-in for the report servers that techne.report's handlers call
 * (Oracle Reports, SQL Server Reporting Services, JasperReports Server), none of which can be had
 * here. It is not part of the product. It listens on localhost and answers the three servers' URL
 * forms, where REPORT is the report's path on the server (the report's file in the catalogue):
 *   Oracle Reports   .../rwservlet?report=REPORT&destype=cache&desformat=FMT[&userid=..][&cmdkey=..]&P=V...
 *   SQL Server RS    .../ReportServer?/REPORT&rs:Command=Render&rs:Format=FMT&P=V...
 *   JasperReports    .../rest_v2/reports/REPORT.FMT?P=V...
 * For a report it knows (the paths given on the command line, e.g. exemplo/clientes) it renders the
 * report's parameters, as the request gives them, into the requested text format: HTML (html,
 * htmlcss, html4.0), CSV (csv, delimited) or XML. Any other format, an unknown report or another
 * URL gets a plain-text error with status 400 or 404.
 *
 * Run: java stubs/ReportServerStub.java PORT REPORT... (PORT 0 picks a free port; the first line
 * printed says which).
 */

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ReportServerStub {

	private static final Set<String> ORACLE_KEYWORDS = Set.of("report", "desformat", "destype", "userid", "cmdkey", "server");

	private final Set<String> reports;

	ReportServerStub(Set<String> reports) {
		this.reports = reports;
	}

	public static void main(String[] args) throws IOException {
		Set<String> reports = new HashSet<>(Arrays.asList(args).subList(1, args.length));
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		ReportServerStub stub = new ReportServerStub(reports);
		server.createContext("/", stub::handle);
		server.start();
		System.out.println("ReportServerStub listening on http://localhost:" + server.getAddress().getPort() + " reports " + reports);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			List<String[]> query = parseQuery(exchange.getRequestURI().getRawQuery());
			String server, report, format;
			List<String[]> parameters = new ArrayList<>();
			int jasper = path.indexOf("/rest_v2/reports/");
			if (jasper >= 0 && path.lastIndexOf('.') > path.lastIndexOf('/')) {
				server = "jasper";
				report = path.substring(jasper + "/rest_v2/reports/".length(), path.lastIndexOf('.'));
				format = path.substring(path.lastIndexOf('.') + 1);
				parameters = query;
			} else if (path.endsWith("/rwservlet")) {
				server = "oracle";
				report = value(query, "report");
				format = value(query, "desformat");
				for (String[] p : query) {
					if (!ORACLE_KEYWORDS.contains(p[0].toLowerCase())) parameters.add(p);
				}
			} else if (path.toLowerCase().endsWith("/reportserver") && !query.isEmpty() && query.get(0)[1] == null) {
				server = "sqlserver";
				report = query.get(0)[0].replaceFirst("^/", "");
				format = value(query, "rs:Format");
				for (String[] p : query.subList(1, query.size())) {
					if (!p[0].startsWith("rs:") && !p[0].startsWith("rc:")) parameters.add(p);
				}
			} else {
				send(exchange, 404, "text/plain", "Unknown URL: " + exchange.getRequestURI());
				return;
			}
			if (report == null || !reports.contains(report)) {
				send(exchange, 404, "text/plain", "Unknown report: " + report);
				return;
			}
			String f = format == null ? "" : format.toLowerCase();
			if (f.startsWith("html")) {
				StringBuilder html = new StringBuilder("<html><head><title>").append(escape(report))
						.append("</title></head><body><h1>").append(escape(report)).append(" (").append(server)
						.append(")</h1><table><tr><th>parameter</th><th>value</th></tr>");
				for (String[] p : parameters) {
					html.append("<tr><td>").append(escape(p[0])).append("</td><td>").append(escape(p[1])).append("</td></tr>");
				}
				send(exchange, 200, "text/html; charset=UTF-8", html.append("</table></body></html>").toString());
			} else if (f.equals("csv") || f.equals("delimited")) {
				StringBuilder csv = new StringBuilder("parameter,value\r\n");
				for (String[] p : parameters) {
					csv.append(csvField(p[0])).append(',').append(csvField(p[1])).append("\r\n");
				}
				send(exchange, 200, "text/csv; charset=UTF-8", csv.toString());
			} else if (f.equals("xml")) {
				StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<report name=\"")
						.append(escape(report)).append("\" server=\"").append(server).append("\">\n");
				for (String[] p : parameters) {
					xml.append("  <parameter name=\"").append(escape(p[0])).append("\">").append(escape(p[1])).append("</parameter>\n");
				}
				send(exchange, 200, "application/xml; charset=UTF-8", xml.append("</report>\n").toString());
			} else {
				send(exchange, 400, "text/plain", "Unsupported format: " + format);
			}
		} catch (RuntimeException e) {
			send(exchange, 400, "text/plain", "Bad request: " + e);
		}
	}

	/** The query's name/value pairs in order; a part without '=' has a null value. */
	private static List<String[]> parseQuery(String rawQuery) {
		List<String[]> result = new ArrayList<>();
		if (rawQuery == null) return result;
		for (String part : rawQuery.split("&")) {
			if (part.isEmpty()) continue;
			int eq = part.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), StandardCharsets.UTF_8);
			String value = eq < 0 ? null : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8);
			result.add(new String[] { name, value });
		}
		return result;
	}

	private static String value(List<String[]> query, String name) {
		for (String[] p : query) {
			if (p[0].equalsIgnoreCase(name)) return p[1];
		}
		return null;
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String csvField(String s) {
		if (s == null) return "";
		return s.matches("(?s).*[,\"\r\n].*") ? "\"" + s.replace("\"", "\"\"") + "\"" : s;
	}

	private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType.contains("charset") ? contentType : contentType + "; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
