/*
 * Wraps every filtered request. Before the chain runs it sets the per-request state from the
 * HttpServletRequest. Afterwards it closes the database connections and bean-container sessions.
 * It then clears that state in an inner finally, so the thread is reset even when closing fails.
 */
package techne.web;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import techne.DbLib;
import techne.Globals;
import techne.security.RequestInfo;
import techne.wrapper.RequestParamsIdentifierWrapper;

/**
 * Sets the per-request thread-locals (user, attributes, session and remote host) around the
 * handlers, the debug commands and the REST calls, and closes the request's connections and
 * sessions at the end.
 */
public class RequestFilter implements Filter {

	@Override
	public void init(FilterConfig filterConfig) {
	}

	@Override
	public void doFilter(ServletRequest servletRequest, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		final HttpServletRequest request = (HttpServletRequest) servletRequest;
		// The anonymous RequestInfo reads the request only when its methods are called.
		// getSession() creates an HTTP session if there is none yet.
		RequestInfo.set(new RequestInfo() {

			@Override
			public String getSessionId() {
				return request.getSession().getId();
			}

			@Override
			public String getRemoteAddr() {
				return request.getRemoteAddr();
			}

			@Override
			public String getHostName() {
				return request.getRemoteHost();
			}
		});
		// The user principal is resolved once per request, here before the chain, and stored with
		// an attributes handler over the same request.
		Globals.setRequestInfo(ServletDescriptionInput.getUserPrincipal(request), null, new ServletAttributesHandler(request));
		try {
			chain.doFilter(request, response);
		} finally {
			try {
				DbLib.closeAllConnections();
				Globals.closeSessionsInBeanContainers();
			} catch (SQLException e) {
				// Closing errors surface as ServletException, but only after the inner finally has
				// run.
				throw new ServletException(e);
			} finally {
				// Cleared unconditionally so the next request served by this thread does not
				// inherit this user, attributes or description input.
				Globals.setRequestInfo(null, null, null);
				RequestParamsIdentifierWrapper.setDescriptionInput(null);
				RequestInfo.set(null);
			}
		}
	}

	@Override
	public void destroy() {
	}
}
