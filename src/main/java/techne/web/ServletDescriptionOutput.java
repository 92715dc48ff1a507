/*
 * Adapts an HttpServletResponse to the framework's DescriptionOutput. The body stream is the
 * response's output stream in Globals.ENCODING, and status, headers, content type, redirects and
 * errors are passed straight to the response.
 */
package techne.web;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import techne.Globals;
import techne.control.description.DescriptionOutput;

/**
 * DescriptionOutput over a servlet response.
 */
public class ServletDescriptionOutput extends DescriptionOutput {

	private HttpServletResponse response;

	public ServletDescriptionOutput(HttpServletResponse response) throws IOException {
		super(response.getOutputStream(), Globals.ENCODING);
		this.response = response;
	}

	@Override
	public boolean isCommitted() {
		return response.isCommitted();
	}

	@Override
	public void sendRedirect(String url) {
		try {
			// The IOException is rethrown unchecked, so callers of sendRedirect handle no checked
			// exception.
			response.sendRedirect(url);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void sendError(int sc, String msg) throws IOException {
		response.sendError(sc, msg);
	}

	@Override
	public void setCharacterEncoding(String encoding) {
		// Updates both the base class and the servlet response, so the base class and the HTTP
		// response carry the same encoding.
		super.setCharacterEncoding(encoding);
		response.setCharacterEncoding(encoding);
	}

	@Override
	public void setContentType(String contentType) {
		response.setContentType(contentType);
	}

	@Override
	public void setHeader(String name, String value) {
		response.setHeader(name, value);
	}

	@Override
	public String getHeader(String name) {
		return response.getHeader(name);
	}

	@Override
	public String getContentType() {
		return response.getContentType();
	}

	@Override
	public void setStatus(int sc) {
		response.setStatus(sc);
	}
}
