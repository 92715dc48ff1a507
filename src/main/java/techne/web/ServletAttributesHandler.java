/*
 * Adapts an HttpServletRequest to IAttributesHandler by delegating session-scoped calls to the
 * request's session and request-scoped calls to the request itself.
 */
package techne.web;

import javax.servlet.http.HttpServletRequest;

import techne.IAttributesHandler;

/**
 * Session and request attributes of a servlet request.
 */
public class ServletAttributesHandler implements IAttributesHandler {

	private HttpServletRequest request;

	public ServletAttributesHandler(HttpServletRequest request) {
		this.request = request;
	}

	@Override
	public Object getSessionAttribute(String key) {
		// getSession() creates a session if none exists, so even a read can start one.
		return request.getSession().getAttribute(key);
	}

	@Override
	public void setSessionAttribute(String key, Object value) {
		request.getSession().setAttribute(key, value);
	}

	@Override
	public Object getRequestAttribute(String key) {
		return request.getAttribute(key);
	}

	@Override
	public void setRequestAttribute(String key, Object value) {
		request.setAttribute(key, value);
	}
}
