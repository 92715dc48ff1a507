/*
 * Builds the framework's request input from a servlet request. It passes the parameter map to the
 * base class and, for multipart bodies, reads each uploaded file fully into memory as
 * FileTransferData. Other accessors delegate to the wrapped request. The static principal lookup
 * is shared with RequestFilter and TechneServlet.
 */
package techne.web;

import java.io.IOException;
import java.io.InputStream;
import java.security.Principal;
import java.util.Set;

import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;

import org.apache.commons.io.IOUtils;

import techne.IAttributesHandler;
import techne.control.description.DescriptionInput;
import techne.data.FileTransferData;
import techne.security.TechnePrincipal;

/**
 * DescriptionInput over a servlet request: a mutable copy of its parameters, the file of a
 * multipart upload and the request's URI, headers, attributes and user.
 */
public class ServletDescriptionInput extends DescriptionInput {

	private HttpServletRequest request;

	public ServletDescriptionInput(HttpServletRequest request) throws IOException, ServletException {
		// The parameter map is handed to the base constructor before any multipart parts are read.
		super(request.getParameterMap());
		this.request = request;
		String contentType = request.getContentType();
		// Only multipart bodies are scanned for parts. For other content types, or a missing
		// content type, no upload data is set.
		if (contentType != null && contentType.startsWith("multipart/")) {
			for (Part part : request.getParts()) {
				// Under the Servlet API, plain form fields have no submitted file name and are
				// skipped. Each file part is handed to setUploadData in turn.
				if (part.getSubmittedFileName() != null) {
					// Try-with-resources closes the part stream once its bytes are copied.
					try (InputStream in = part.getInputStream()) {
						setUploadData(new FileTransferData(part.getSubmittedFileName(), part.getContentType(),
								IOUtils.toByteArray(in)));
					}
				}
			}
		}
	}

	@Override
	public IAttributesHandler getAttributesHandler() {
		return new ServletAttributesHandler(request);
	}

	@Override
	public String getHeaderAccept() {
		return request.getHeader("Accept");
	}

	@Override
	public String getRequestURI() {
		return request.getRequestURI();
	}

	@Override
	public String getRequestURL() {
		return request.getRequestURL().toString();
	}

	@Override
	public String getContextPath() {
		return request.getContextPath();
	}

	@Override
	public TechnePrincipal getUserPrincipal() {
		return getUserPrincipal(request);
	}

	/**
	 * The TechnePrincipal that TechneLoginModule put in the JAAS subject. The container's
	 * principal is either that one or wraps the subject (Jetty's JAASUserPrincipal.getSubject).
	 */
	public static TechnePrincipal getUserPrincipal(HttpServletRequest request) {
		// Returns null for an anonymous request and returns the principal as-is when it is already
		// a TechnePrincipal. Otherwise it calls a public no-argument getSubject() by reflection.
		// Any ReflectiveOperationException, for example NoSuchMethodException on a principal
		// without that method, gives null.
		Principal principal = request.getUserPrincipal();
		if (principal == null || principal instanceof TechnePrincipal) {
			return (TechnePrincipal) principal;
		}
		Subject subject;
		try {
			subject = (Subject) principal.getClass().getMethod("getSubject").invoke(principal);
		} catch (ReflectiveOperationException e) {
			return null;
		}
		Set<TechnePrincipal> principals = subject.getPrincipals(TechnePrincipal.class);
		// When the subject holds several TechnePrincipals, the first one in the set's iteration
		// order is returned. An empty set gives null.
		return principals.isEmpty() ? null : principals.iterator().next();
	}
}
