/*
 * Wraps a byte stream as the output side of a request: raw bytes go straight to the stream, text
 * goes through a PrintStream built over the same stream with the chosen encoding, and the XML,
 * CSV, class-listing, layout, rendered-description and piped output are built on these two. A JSON
 * reply is gathered in jsonResponse by setResponse and addToResponse and is written only when
 * printResponse is called. close shuts the PrintStream first and then the underlying stream.
 */
package techne.control.description;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;
import org.w3c.dom.Document;

import techne.ClassLib;
import techne.StrLib;
import techne.XmlLib;
import techne.control.base.ClasseBloco;
import techne.control.base.ClassesTree;
import techne.control.description.response.DescriptionResponse;
import techne.data.description.ApplicationDescription;
import techne.format.Formatter;
import techne.format.HtmlFormatterBase;
import techne.format.IPaginaWrapper;
import techne.layout.LayoutPersistence;

public class DescriptionOutput implements AutoCloseable {

	private static Logger LOGGER = LoggerFactory.getLogger(DescriptionOutput.class.getName());

	/**
	 * Marker attached to the log entry that close writes when closing the stream fails with a
	 * ClientAbortException.
	 */
	private static Marker CLIENT_ABORT_EXCEPTION = MarkerFactory.getMarker("CLIENT_ABORT_EXCEPTION");

	/**
	 * stream and pstream reach the same destination; encoding is shared by pstream, printXml,
	 * printCsv and the rendering path.
	 */
	private OutputStream stream;
	private PrintStream pstream;
	private String encoding;

	private DescriptionResponse response;

	/**
	 * pstream flushes automatically; an unknown encoding name fails here as an unchecked exception
	 * rather than on the first write.
	 */
	public DescriptionOutput(OutputStream stream, String encoding) {
		this.stream = stream;
		this.encoding = encoding;
		try {
			this.pstream = new PrintStream(stream, true, encoding);
		}
		catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public boolean isCommitted() {
		return false; // TODO?
	}

	public void sendRedirect(String url) {
		// TODO
	}

	public void sendError(int sc, String msg) throws IOException {
		// TODO
	}

	/**
	 * A new PrintStream is built over the same stream; if the name is unsupported it throws before
	 * encoding is assigned, so the previous PrintStream and encoding stay in use.
	 */
	public void setCharacterEncoding(String encoding) {
		try {
			this.pstream = new PrintStream(stream, true, encoding);
		}
		catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		this.encoding = encoding; // TODO?
	}

	public void setContentType(String contentType) {
		// TODO
	}

	public void setHeader(String name, String value) {
		// TODO
	}

	public String getHeader(String name) {
		// TODO
		return "";
	}

	public String getContentType() {
		// TODO
		return "";
	}

	public void setStatus(int sc) {
		// TODO
	}

	// RESPONSE

	public DescriptionResponse getResponse() {
		return this.response;
	}

	// TODO colocar um object mapper?
	public void setResponse(DescriptionResponse response) {
		// Moves a "success" key from the response data to the top level and nests what remains
		// under "data", e.g. {"success":true,"id":5} becomes {"success":true,"data":{"id":5}};
		// repeated calls add to the same object, and a call with no remaining data leaves an
		// earlier "data" entry in place.
		this.response = response;
		if (this.jsonResponse == null) {
			this.jsonResponse = new JSONObject();
		}
		try {
			JSONObject data = response.toJson();
			if (data != null) {
				if (data.has("success")) {
					jsonResponse.put("success", data.get("success"));
					data.remove("success");
				}
				if (data.length() > 0) {
					this.jsonResponse.put("data", data);
				}
			}
			if (response.hasCommands()) {
				this.jsonResponse.put("commands", response.commandsAsJsonArray());
			}
		}
		catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	// OUTPUT STREAM

	public void write(int b) throws IOException {
		// Raw bytes bypass pstream and go directly to the stream.
		stream.write(b);
	}

	public void write(byte b[]) throws IOException {
		stream.write(b);
	}

	// PRINT STREAM

	public void print(String s) {
		pstream.print(s);
	}

	public void println(String s) {
		pstream.println(s);
	}

	public void printf(String format, Object... args) {
		pstream.printf(format, args);
	}

	// XML

	public void printXml(Document doc) {
		XmlLib.print(doc, encoding, stream);
	}

	// -------------------------------------------------------------------------

	public void printCsv(List<Object[]> records) {
		// Numbers use US formatting and dates a month-first pattern, comma-separated with newline
		// line ends; closing the writer at the end of the try also closes stream, so nothing can
		// be written after this.
		NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
		DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		char valueSeparator = ',';
		char lineSeparator = '\n';
		try (Writer out = new OutputStreamWriter(stream, encoding)) {
			StrLib.toCsv(out, records, numberFormat, dateFormat, valueSeparator, lineSeparator);
		}
		catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void printClasses(String aplicacao, ClassesTree classes, List<ClasseBloco> blocos) {
		try {
			// SQLException from the listing is rethrown unchecked.
			LayoutPersistence.printClasses(pstream, aplicacao, classes, blocos);
		}
		catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public void printLayoutInfo(Descriptor descriptor) {
		LayoutPersistence.printLayoutInfo(pstream, descriptor);
	}

	// -------------------------------------------------------------------------

	public void render(Descriptor descriptor, String contextPath, boolean renderInfo) throws IOException {
		// The formatter comes from the descriptor's application; only HTML formatters get the
		// context path and render-info flag.
		ApplicationDescription applicationDescription = ApplicationDescription.getApplication(descriptor.getAplicacao());
		Formatter formatter = applicationDescription.createFormatter();
		if (formatter instanceof HtmlFormatterBase) {
			HtmlFormatterBase htmlFormatter = (HtmlFormatterBase)formatter;
			htmlFormatter.setContextPath(contextPath);
			htmlFormatter.getPaginaWrapper().setRenderInfo(renderInfo);
		}
		// The whole page is built in memory first, so a formatting failure writes nothing to the
		// stream.
		byte contents[] = Descriptor.Format.getBytes(descriptor, formatter, encoding);
		synchronized (contents) {
			stream.write(contents);
		}
	}

	public void renderNoncached(Descriptor descriptor, String contextPath) {
		ApplicationDescription applicationDescription = ApplicationDescription.getApplication(descriptor.getAplicacao());
		Formatter formatter = applicationDescription.createFormatter();
		// Returns without output for non-HTML formatters or descriptors with an empty component
		// tree.
		if (!(formatter instanceof HtmlFormatterBase))
			return;
		if (descriptor.getComponentes().size() == 0)
			return;
		HtmlFormatterBase htmlFormatter = (HtmlFormatterBase)formatter;
		htmlFormatter.setContextPath(contextPath);
		IPaginaWrapper paginaWrapper = htmlFormatter.getPaginaWrapper();
		// The formatter is bound to pstream only for this call and unbound in finally, even if
		// rendering throws.
		formatter.setPrintStream(pstream);
		try {
			paginaWrapper.renderNoncached(descriptor, formatter.getTextOutputStream());
		}
		finally {
			formatter.setPrintStream(null);
		}
	}

	// -------------------------------------------------------------------------

	public void pipe(InputStream input) throws IOException {
		pipe(pstream, input);
	}

	public void pipe(InputStream input, Constructor<?> execReportFilterConstructor, String reportFormat)
		throws IOException
	{
		if (execReportFilterConstructor == null) {
			pipe(pstream, input);
		}
		else {
			// The filter is created from the constructor with pstream and the report format as
			// arguments; closing it is left to try-with-resources after the copy.
			try(OutputStream output = (OutputStream)ClassLib.newInstance(execReportFilterConstructor, pstream, reportFormat)) {
				pipe(output, input);
			}
		}
	}

	public static void pipe(OutputStream output, InputStream input) throws IOException {
		// Copies in 1024-byte chunks until read returns -1; neither stream is closed here.
		byte[] buf = new byte[1024];
		int len;
		while ((len = input.read(buf)) != -1) {
			output.write(buf, 0, len);
		}
	}

	public PrintStream getPrintStream() {
		return this.pstream;
	}

	private JSONObject jsonResponse = null;

	public void printResponse() {
		// Prints nothing when neither setResponse nor addToResponse was called.
		if (jsonResponse != null) {
			pstream.print(this.jsonResponse.toString());
		}
	}

	public void addToResponse(String key, JSONObject json) {
		if (this.jsonResponse == null) {
			this.jsonResponse = new JSONObject();
		}
		try {
			// An existing entry under the same key, including "data" or "success", is replaced.
			this.jsonResponse.put(key, json);
		}
		catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void close() {
		pstream.close();
		try {
			stream.close();
		}
		catch (IOException e) {
			String exceptionClassName = e.getClass() != null ? e.getClass().getSimpleName() : null;
			// Only an exception whose simple class name is ClientAbortException is logged and
			// swallowed; any other IOException is rethrown unchecked.
			if (exceptionClassName == null || !exceptionClassName.equals("ClientAbortException")) {
				throw new RuntimeException(e);
			}
			LOGGER.error(CLIENT_ABORT_EXCEPTION, this.getClass().getName(), "close", e);
		}
	}

}
