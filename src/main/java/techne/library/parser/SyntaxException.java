/*
 * Runtime syntax error. The message adds a position only when it is non-negative, shown one-based
 * so 4 reads as 5, and a text only when it is non-empty.
 */
package techne.library.parser;

public class SyntaxException extends RuntimeException {
	private static final long serialVersionUID = 1362603623420247848L;

	public SyntaxException() {
		this("", -1);
	}
	
	public SyntaxException(int position) {
		this("", position);
	}
	
	public SyntaxException(String message) {
		this(message, -1);
	}
	
	public SyntaxException(String message, int position) {
		super("Erro de sintaxe" + (position < 0 ? "" : " na posição "+(position + 1)) + ("".equals(message) ? "" : ": "+message));
	}
}
