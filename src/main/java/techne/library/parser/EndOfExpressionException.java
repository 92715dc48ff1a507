/*
 * Thrown when reading runs past the end of the input; an optional non-empty text is appended to
 * the message after a colon.
 */
package techne.library.parser;

public class EndOfExpressionException extends IllegalStateException {

	private static final long serialVersionUID = -2601763384474314217L;

	public EndOfExpressionException() {
		this("");
	}

	public EndOfExpressionException(String expression) {
		super("Final de expressão inesperado" + (expression.length() == 0 ? "" : ": " + expression));
	}
}
