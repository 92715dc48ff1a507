/*
 * Cursor over a string for parsing it character by character. peek and get read at the position,
 * and get also advances it. Both throw EndOfExpressionException once the position reaches the
 * length.
 */
package techne.library.parser;

public class ParserBase {

	private String pvExpression = "";
	private int pvLength = 0;
	private int pvPosition = 0;
	
	public ParserBase(String expression) {
		super();
		
		// Rejecting null up front keeps the cached length below valid.
		if (expression == null)
			throw new IllegalArgumentException();
		
		this.pvExpression = expression;
		this.pvLength = this.pvExpression.length();
	}
	
	public String getExpression() {
		return this.pvExpression;
	}
	
	public int getPosition() {
		return this.pvPosition;
	}
	
	public void setPosition(int position) {
		this.pvPosition = position;
	}
	
	public boolean isFinished() {
		// setPosition does no checks; any position at or beyond the length counts as finished.
		return this.pvPosition >= this.pvLength;
	}
	
	public char peek() {
		if (isFinished())
			throw new EndOfExpressionException();
		else
			return this.pvExpression.charAt(this.pvPosition);
	}
	
	public char get() {
		if (isFinished())
			throw new EndOfExpressionException();
		else {
			char result = this.pvExpression.charAt(this.pvPosition);
			this.pvPosition++;
			return result;
		}
	}
	
	public boolean isPeek(String charSet) {
		// Throws at end of input, as peek does.
		return charSet.indexOf(peek()) >= 0;
	}
	
	public void skipSpaces() {
		// Only space, CR, LF and tab are skipped.
		while (!isFinished() && (peek() == ' ' || peek() == '\r' || peek() == '\n' || peek() == '\t'))
			get();
	}
}
