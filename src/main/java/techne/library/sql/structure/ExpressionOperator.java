/*
 * The four arithmetic operators, each a singleton, so operators can be compared with == as the
 * precedence table in Lib does. parse maps a symbol back to its instance.
 */
package techne.library.sql.structure;

public final class ExpressionOperator {

	private static final String SUM = "+";
	public static final ExpressionOperator Sum = new ExpressionOperator(SUM);

	private static final String SUBTRACT = "-";
	public static final ExpressionOperator Subtract = new ExpressionOperator(SUBTRACT);

	private static final String MULTIPLY = "*";
	public static final ExpressionOperator Multiply = new ExpressionOperator(MULTIPLY);

	private static final String DIVIDE = "/";
	public static final ExpressionOperator Divide = new ExpressionOperator(DIVIDE);

	private String expressionOperator;

	private ExpressionOperator(String value) {

		this.expressionOperator = value;

	}

	public String toString() {

		return this.expressionOperator;

	}

	/**
	 * Exact, case-sensitive match against "+", "-", "*" or "/"; any other text throws
	 * IllegalArgumentException.
	 */
	public static ExpressionOperator parse(String value) {

		if(value.equals(SUM))
			return Sum;
		else if(value.equals(SUBTRACT))
			return Subtract;
		else if(value.equals(MULTIPLY))
			return Multiply;
		else if(value.equals(DIVIDE))
			return Divide;
		else
			throw new IllegalArgumentException();

	}

	/**
	 * The char is wrapped as a one-character string and passed on, so '*' yields Multiply.
	 */
	public static ExpressionOperator parse(char value) {

		return parse(new Character(value).toString());

	}

}
