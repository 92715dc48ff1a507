/*
 * Closed set of token kinds, each a single shared instance, so ExpressionParser2 compares kinds
 * with ==. toString gives the kind's name, which ExpressionParser2 puts into its error for an
 * unhandled kind.
 */
package techne.library.parser;

public final class TokenType {

	private static final String IDENTIFIER = "Identifier";
	public static final TokenType Identifier = new TokenType(IDENTIFIER);

	private static final String RESERVED = "Reserved";
	public static final TokenType Reserved = new TokenType(RESERVED);

	private static final String NULL = "Null";
	public static final TokenType Null = new TokenType(NULL);

	private static final String NUMBER = "Number";
	public static final TokenType Number = new TokenType(NUMBER);

	private static final String DELIMITED = "Delimited";
	public static final TokenType Delimited = new TokenType(DELIMITED);

	private static final String OPERATION = "Operation";
	public static final TokenType Operation = new TokenType(OPERATION);

	private static final String COMPARSION = "Comparsion";
	public static final TokenType Comparsion = new TokenType(COMPARSION);

	private static final String LEFTPARENTHESES = "LeftParentheses";
	public static final TokenType LeftParentheses = new TokenType(LEFTPARENTHESES);

	private static final String RIGHTPARENTHESES = "RightParentheses";
	public static final TokenType RightParentheses = new TokenType(RIGHTPARENTHESES);

	private static final String UNKNOWNCHAR = "UnknownChar";
	public static final TokenType UnknownChar = new TokenType(UNKNOWNCHAR);

	/**
	 * Name returned by toString, set once by the constructor.
	 */
	private String tokenType;

	/**
	 * Private, so only the constants above ever exist, which is what makes comparison by identity
	 * valid.
	 */
	private TokenType(String tokenType) {
		this.tokenType = tokenType;
	}

	@Override
	public String toString() {
		return tokenType;
	}
}
