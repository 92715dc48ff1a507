/*
 * Expression terminal for an unspecified value, printed as "?"; having no state, clone just builds
 * a new instance.
 */
package techne.wrapper;

import techne.library.sql.structure.ExpressionTerminal;
import techne.library.sql.structure.IElement;

public class NotInformedIdentifier extends ExpressionTerminal {
	
	@Override
	public String toString() {
		return "?";
	}
	
	@Override
	public IElement clone() {
		return new NotInformedIdentifier();
	}
}
