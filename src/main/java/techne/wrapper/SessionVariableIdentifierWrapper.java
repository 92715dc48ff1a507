/*
 * Server reference that reads a named session attribute through an IAttributesHandler bound to the
 * current thread. setAttributesHandler must run on the reading thread before getValue, which
 * otherwise throws IllegalStateException. The handler stays bound until it is replaced.
 */
package techne.wrapper;

import techne.IAttributesHandler;
import techne.library.sql.structure.SessionVariableIdentifier;

public class SessionVariableIdentifierWrapper implements IServerReference {
	
	private static ThreadLocal<IAttributesHandler> attributesHandlerAccess = new ThreadLocal<>();
	
	public static void setAttributesHandler(IAttributesHandler attributesHandler) {
		attributesHandlerAccess.set(attributesHandler);
	}
	
	@Override
	public Object getValue() {
		IAttributesHandler attributesHandler = attributesHandlerAccess.get();
		
		if (attributesHandler == null) {
			throw new IllegalStateException();
		}
		
		String variableName = getId();
		return attributesHandler.getSessionAttribute(variableName);
	}
	
	public static SessionVariableIdentifierWrapper wrap(SessionVariableIdentifier sessionVariableIdentifier) {
		return new SessionVariableIdentifierWrapper(sessionVariableIdentifier.getId());
	}
	
	private String variableName;
	
	public String getId() {
		return variableName;
	}
	
	private SessionVariableIdentifierWrapper(String variableName) {
		this.variableName = variableName;
	}
	
}
