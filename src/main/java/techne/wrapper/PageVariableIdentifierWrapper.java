/*
 * Server reference for page.application, page.module and page.transaction, answered from the
 * current request's transaction through Globals.
 */
package techne.wrapper;

import techne.Globals;

public class PageVariableIdentifierWrapper extends ReservedVariableIdentifierWrapper implements IServerReference {
	public PageVariableIdentifierWrapper(final String variavel) {
		super("system", variavel);
	}
	
	@Override
	public String toString() {
		return getFirst() + '.' + getSecond();
	}

	@Override
	public Object getValue() {
		// Without an active request transaction, every second word yields null, even an unknown
		// one. Unlike upload and panel, the word match below is case-sensitive.
		if (Globals.getRequestTransacao() == null) {
			return null;
		}
		if ("application".equals(this.getSecond())) {
			return Globals.getRequestTransacao().getSistema();
		}
		else if ("module".equals(this.getSecond())) {
			return Globals.getRequestTransacao().getModulo();
		}
		else if ("transaction".equals(this.getSecond())) {
			return Globals.getRequestTransacao().getTransacao();
		}
		else {
			throw new IllegalStateException("A segunda palavra pode ser 'application', 'module' ou 'transaction'.");
		}
	}

}
