/*
 * Root unchecked exception of the library, plus a helper that picks the most specific message
 * along a cause chain.
 */
package techne;

/**
 * Classe exceção mestra do Techne.
 */
public class TechneException extends RuntimeException {

	private static final long serialVersionUID = 3317617188912638935L;

	public TechneException() {
		super();
	}

	public TechneException(String message) {
		super(message);
	}
	
	public TechneException(String message, Throwable cause) {
		super(message, cause);
	}

	public TechneException(Throwable cause) {
		super(cause);
	}

	public static String getProperExceptionMessage(Throwable t) {
		if(t instanceof TechneException) {
			return ((TechneException)t).getMessage();
		}
		// Recurses until a TechneException answers. If StrLib reports the deeper message empty,
		// this throwable's own message is returned instead.
		if(t.getCause() != null) {
			String deeperMessage = getProperExceptionMessage(t.getCause());
			if(!StrLib.isEmpty(deeperMessage)) {
				return deeperMessage;
			} else {
				return t.getMessage();
			}
		} else {
			return t.getMessage();
		}
	}
}
