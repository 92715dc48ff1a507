/*
 * Reads and writes attributes in two scopes: session and request.
 */
package techne;

public interface IAttributesHandler {
	Object getSessionAttribute(String key);
	void setSessionAttribute(String key, Object value);
	Object getRequestAttribute(String key);
	void setRequestAttribute(String key, Object value);
}
