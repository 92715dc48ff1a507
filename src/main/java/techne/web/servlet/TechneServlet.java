/*
 * Serves requests in three branches. The /debug servlet path runs debug commands for users allowed
 * to change layouts. The bare context root redirects to the configured start URL. Everything else
 * is handled by the class chosen from the URI's extension. SendErrorException from any branch
 * becomes an HTTP error if the response is not yet committed, and SQLException becomes
 * ServletException.
 */
package techne.web.servlet;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import techne.Globals;
import techne.control.description.SendErrorException;
import techne.security.TechnePrincipal;
import techne.web.IResponse;
import techne.web.ServletDescriptionInput;
import techne.web.ServletDescriptionOutput;
import techne.web.ServletLib;
import techne.web.debug.DebugCommand;
import techne.wrapper.RequestParamsIdentifierWrapper;

/**
 * Hands each request to the handler of its URL extension, /debug/* to the debug commands and the
 * context root to the default application's default page.
 */
public class TechneServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			// Must be checked first, before any extension handling.
			if ("/debug".equals(request.getServletPath())) {
				debug(request, response);
			} else if (request.getRequestURI().equals(request.getContextPath() + "/")) {
				String urlStart = Globals.getUrlStart(request.getContextPath());
				// No start URL configured for this context gives 404.
				if (urlStart == null) {
					throw new SendErrorException.NotFound();
				}
				response.sendRedirect(urlStart);
			} else {
				handle(request, response);
			}
		} catch (SendErrorException e) {
			// sendError on a committed response throws IllegalStateException, so a handler that
			// already wrote output keeps it and the error is dropped.
			if (!response.isCommitted()) {
				response.sendError(e.getError(), e.getMessage());
			}
		} catch (SQLException e) {
			throw new ServletException(e);
		}
	}

	private void handle(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException {
		String uri = request.getRequestURI();
		// Takes the text after the last dot, so "/techne/exemplo/cadastro/painel.tp" gives "tp". A
		// URI without a dot gives the whole URI, which matches no case and ends in 404.
		String extension = uri.substring(uri.lastIndexOf('.') + 1);
		// The method only matters for "ajax". "tbajax" is always dispatched to doPost, and the
		// others always to doGet.
		boolean post = "POST".equals(request.getMethod());
		ServletDescriptionInput input = new ServletDescriptionInput(request);
		ServletDescriptionOutput output = new ServletDescriptionOutput(response);
		// Makes the input visible to code that reads parameters through the wrapper. RequestFilter
		// resets it to null after the request.
		RequestParamsIdentifierWrapper.setDescriptionInput(input);
		switch (extension) {
		case "tp":
			new Page().doGet(input, output);
			break;
		case Menu.EXTENSION:
			new Menu().doGet(input, output);
			break;
		case "ajax":
			if (post) {
				new Ajax().doPost(input, output);
			} else {
				new Ajax().doGet(input, output);
			}
			break;
		case "tb":
			new Block().doGet(input, output);
			break;
		case "tbajax":
			new BlockAjax().doPost(input, output);
			break;
		case "xml":
			new Export().doGet(input, output);
			break;
		case "help":
			new Help().doGet(input, output);
			break;
		case "img":
			new Image().doGet(input, output);
			break;
		case "tmajax":
			new MenuAjax().doGet(input, output);
			break;
		default:
			throw new SendErrorException.NotFound();
		}
		// Flushes what the handler printed. The stream itself is left open.
		output.getPrintStream().flush();
	}

	private void debug(HttpServletRequest request, final HttpServletResponse response) throws IOException {
		TechnePrincipal principal = ServletDescriptionInput.getUserPrincipal(request);
		// Requires a logged-in user with the layout-change flag. Anyone else gets 403, which
		// service turns into sendError.
		if (principal == null || !principal.getAlteraLayout()) {
			throw new SendErrorException.Forbidden();
		}
		response.setContentType("text/plain;charset=UTF-8");
		// The command is the URI with the context and servlet paths stripped.
		String command = ServletLib.cleanRequestUri(request.getRequestURI(), request.getContextPath(), request.getServletPath());
		DebugCommand.exec(command, request.getParameterMap(), new IResponse() {

			@Override
			public OutputStream getOutputStream() throws IOException {
				return response.getOutputStream();
			}

			@Override
			public void setContentType(String contentType) {
				response.setContentType(contentType);
			}

			@Override
			public void sendError(int status) throws IOException {
				response.sendError(status);
			}

			@Override
			public void sendError(int status, String message) throws IOException {
				response.sendError(status, message);
			}
		});
	}
}
