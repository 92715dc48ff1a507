/*
 * Turns the tokenizer's token stream into parser elements, keeping one element of lookahead in
 * current. getExpression assembles values, column references, parameters, function calls,
 * parenthesized values and arithmetic into one IExpression tree, using an operator-precedence
 * stack. Comparison operators, reserved words, commas and unmatched parentheses come back as
 * single marker elements. Tokenizer save points let getExpression read past a parenthesis and give
 * it back when the value ends there. get returns the current element and advances; peek only
 * looks.
 */
package techne.library.parser;

import java.math.BigDecimal;

import techne.library.sql.structure.BetweenOperation;
import techne.library.sql.structure.ColumnIdentifier;
import techne.library.sql.structure.CompareOperation;
import techne.library.sql.structure.ComparsionOperator;
import techne.library.sql.structure.ElementStack;
import techne.library.sql.structure.ExpressionOperation;
import techne.library.sql.structure.ExpressionOperator;
import techne.library.sql.structure.FunctionIdentifier;
import techne.library.sql.structure.IElement;
import techne.library.sql.structure.IExpression;
import techne.library.sql.structure.Identifier;
import techne.library.sql.structure.InOperation;
import techne.library.sql.structure.Lib;
import techne.library.sql.structure.LogicOperation;
import techne.library.sql.structure.LogicOperator;
import techne.library.sql.structure.NotOperation;
import techne.library.sql.structure.NullIdentifier;
import techne.library.sql.structure.NumericIdentifier;
import techne.library.sql.structure.ParameterIdentifier;
import techne.library.sql.structure.ParenthesesBooleanIdentifier;
import techne.library.sql.structure.ParenthesesCloseElement;
import techne.library.sql.structure.ParenthesesIdentifier;
import techne.library.sql.structure.ParenthesesOpenElement;
import techne.library.sql.structure.ReferenceIdentifier;
import techne.library.sql.structure.StringIdentifier;
import techne.library.sql.structure.UnknownElement;

public class ExpressionParser2 {
	
	private final Tokenizer tokenizer;
	private final char identifierLeftDelimiter ;
	private final char identifierRightDelimiter;
	/**
	 * Preloaded lookahead element; null once the tokens run out.
	 */
	private IElement current ;
	
	private static final char[] LEFTS;
	private static final char[] RIGHTS;
	
	static {
		// Builds the delimiter templates shared by all instances: each ReferenceIdentifier
		// delimiter, then the single quote, then one spare last slot that each instance fills.
		// With two reference delimiters, the arrays hold four characters.
		final int delimitersCount = ReferenceIdentifier.DELIMITERS.size();
		final char[] lefts = new char[delimitersCount+2];
		int i=0;
		for (char delimiter : ReferenceIdentifier.DELIMITERS)
			lefts[i++] = delimiter;
		
		lefts[i++] = '\'';
		
		// Reference delimiters and quotes close with the same character they open with, so the
		// right-hand list starts as a copy.
		final char[] rights = lefts.clone();
		
		LEFTS = lefts;
		RIGHTS = rights;
	}
	
	public ExpressionParser2(String stream, final char decimalChar,
			final char identifierLeftDelimiter, final char identifierRightDelimiter) {
		// Cloning lets the configured identifier delimiters go into the last slot without touching
		// the shared templates. The left and right strings stay paired by index.
		final char[] lefts = LEFTS.clone();
		final char[] rights = RIGHTS.clone();
		
		lefts[lefts.length-1] = identifierLeftDelimiter;
		rights[rights.length-1] = identifierRightDelimiter;
		
		this.tokenizer = new Tokenizer(stream, decimalChar, new String(lefts), new String(rights));
		this.identifierLeftDelimiter = identifierLeftDelimiter;
		this.identifierRightDelimiter = identifierRightDelimiter;
		this.current = null;
		
		// Preloads the first element so that peek and isFinished are valid before any get.
		getNext();
	}
	
	public IElement get() {
		// At the end this keeps returning null, since getNext then sets current to null again.
		IElement current = peek();
		getNext();
		return current;
	}
	
	public boolean isFinished() {
		return this.current == null;
	}
	
	public IElement peek() {
		return this.current;
	}
	
	/**
	 * Fills current from the next token or tokens. Comparison tokens and AND, OR, NOT, BETWEEN, IN
	 * and IS become operation nodes with empty operands, which the boolean parser fills later. IS
	 * becomes an Identifier marker, and any other reserved word throws
	 * UnsupportedOperationException.
	 */
	private void getNext() {
		final String operator;
		
		if (tokenizer.isFinished()) {
			current = null;
			return;
		}
		
		final TokenType peekType = tokenizer.peekType();
		
		if (peekType == TokenType.Comparsion) {
			current = new CompareOperation(null, ComparsionOperator.parse(tokenizer.get()), null);
			
		} else if (peekType == TokenType.Reserved) {
			operator = tokenizer.get();
			
			if (operator.equalsIgnoreCase("AND"))
				current = new LogicOperation(LogicOperator.And, null, null);
			else if (operator.equalsIgnoreCase("OR"))
				current = new LogicOperation(LogicOperator.Or, null, null);
			else if (operator.equalsIgnoreCase("NOT"))
				current = new NotOperation(null);
			else if (operator.equalsIgnoreCase("BETWEEN"))
				current = new BetweenOperation(null, null, null);
			else if (operator.equalsIgnoreCase("IN"))
				current = new InOperation(null, new IExpression[0]);
			else if (operator.equalsIgnoreCase("IS"))
				current = new Identifier("IS");
			else
				throw new UnsupportedOperationException();

		} else if (peekType == TokenType.UnknownChar) {
			// A '?' parameter begins a value expression, so the whole expression is read. Any
			// other unknown character, such as a comma, passes through as an UnknownElement
			// holding its text.
			if (tokenizer.peek().charAt(0) == '?') {
				current = getExpression();
				
			} else
				current = new UnknownElement(tokenizer.get());
			
		} else if (peekType == TokenType.LeftParentheses) {
			// The save point makes the attempt undoable. If getExpression returns null, the
			// tokenizer goes back to the '(' and only that character is consumed, as a bare open
			// element.
			tokenizer.savePoint();
			final IElement temp = getExpression();
			
			if (temp == null) {
				tokenizer.rollbackSavePoint();
				tokenizer.get();
				current = new ParenthesesOpenElement();
			} else {
				current = temp;
				tokenizer.clearSavePoint();
			}
			
		} else if (peekType == TokenType.RightParentheses) {
			tokenizer.get();
			current = new ParenthesesCloseElement();

		} else if (peekType == TokenType.Identifier ||
				peekType == TokenType.Number || peekType == TokenType.Delimited ||
				peekType == TokenType.Operation || peekType == TokenType.Null) {
			current = getExpression();
			
		} else
			throw new UnsupportedOperationException();
	}
	
	/**
	 * Reads one value expression on a stack ordered by Lib.priorityCompare. It stops at the first
	 * token for which getNextElement returns null. It returns null at end of input, or when an
	 * operand would have to bind to a '(' left on the stack; getNext then rolls back its save
	 * point.
	 */
	private IExpression getExpression() {
		if (tokenizer.isFinished())
			return null;
		
		final ElementStack stack = new ElementStack();
		IElement element;
		IElement top;
		int priority;
		
		element = getNextElement();
		do {
			// This loop keeps reducing against the same lookahead until the top no longer outranks
			// it, and only then pushes.
			while (Lib.priorityCompare(stack.peek(), element) > 0) {
				top = stack.pop();
				priority = Lib.priorityCompare(stack.peek(), element);

				if (priority > 0) {
					// o topo vira operando direito da operação anterior
					if (stack.peek() instanceof ParenthesesOpenElement) {
						return null;
					} else
						((ExpressionOperation) stack.peek()).setRightExpression((IExpression) top);
					
				} else if (priority < 0) {
					// o topo vira operando esquerdo da nova operação
					if (element instanceof ParenthesesCloseElement) {
						// This ')' does not close a '(' opened inside this expression, so it
						// belongs to the caller, for example the end of a function argument list.
						// Rolling back to the save point taken just before it was read leaves it
						// in the tokenizer.
						tokenizer.rollbackSavePoint();
						return (IExpression) top;
						
					} else
						((ExpressionOperation) element).setLeftExpression((IExpression) top);
					
				} else {
					// fecha parênteses ou termina a expressão
					if (stack.peek() == null)
						return (IExpression) top;
					else if (element instanceof ParenthesesCloseElement) {
						if (stack.peek() instanceof ParenthesesOpenElement) {
							stack.pop();
							
							// The popped node is wrapped according to its kind and pushed back as
							// one operand. The save point for this ')' is dropped because its own
							// '(' consumed it.
							stack.push(top instanceof IExpression ?
									new ParenthesesIdentifier((IExpression) top) :
									new ParenthesesBooleanIdentifier(top));

							top = (IElement) stack.peek();
							tokenizer.clearSavePoint();

							element = getNextElement();
						} else
							throw new UnsupportedOperationException();
					} else
						throw new UnsupportedOperationException();
				}
			}
			
			// Nothing can be pushed, so the stack could not be reduced.
			if (element == null)
				throw new IllegalStateException();

			stack.push(element);
			element = getNextElement();

		} while (true);
	}
	
	/**
	 * Reads one raw element for getExpression. It returns null without consuming at end of input
	 * and at tokens that end a value: comparisons, reserved words and unknown characters other
	 * than '?'.
	 */
	private IElement getNextElement() {
		IElement element = null;
		
		if (tokenizer.isFinished() || tokenizer.peekType() == TokenType.Comparsion || tokenizer.peekType() == TokenType.Reserved)
			element = null;
		else if (tokenizer.peekType() == TokenType.UnknownChar) {
			if (tokenizer.peek().charAt(0) == '?') {
				element = new ParameterIdentifier(null);

				tokenizer.get();
			} else
				element = null;
			
		} else if (tokenizer.peekType() == TokenType.LeftParentheses) {
			element = new ParenthesesOpenElement();
			tokenizer.get();
			
		} else if (tokenizer.peekType() == TokenType.RightParentheses) {
			element = new ParenthesesCloseElement();			
			// The save point is taken before the ')' is consumed, so getExpression can give it
			// back if it closes an outer construct.
			tokenizer.savePoint();
			tokenizer.get();

		} else if (tokenizer.peekType() == TokenType.Identifier || tokenizer.peekType() == TokenType.Number
				|| tokenizer.peekType() == TokenType.Delimited) {
			final TokenType type = tokenizer.peekType();
			String token = tokenizer.get();
			
			if (type == TokenType.Number)
				element = new NumericIdentifier(new BigDecimal(token));
			
			else if (type == TokenType.Delimited) {
				// A delimited token keeps its delimiters. The first and last characters are
				// checked and the inner text becomes delimStr, so "'abc'" yields a
				// StringIdentifier holding abc.
				final int last = token.length() - 1;
				final String delimStr = token.substring(1, last);
				final char leftDelim = token.charAt(0);
				final char rightDelim = token.charAt(last);
				
				// The same character on both sides means a reference delimiter, a quoted string or
				// the configured identifier delimiters. A different pair must be the configured
				// identifier delimiters. Identifier delimiter content is handled like a plain name.
				if (leftDelim == rightDelim) {
					if (ReferenceIdentifier.DELIMITERS.contains(leftDelim))
						element = ReferenceIdentifier.createInstance(leftDelim, delimStr);
					else if ('\''==leftDelim)
						element = new StringIdentifier(delimStr);
					else if (leftDelim == identifierLeftDelimiter && rightDelim == identifierRightDelimiter)
						token = delimStr;
					else
						throw new UnsupportedOperationException();
				} else if (leftDelim == identifierLeftDelimiter && rightDelim == identifierRightDelimiter) {
					token = delimStr;
				} else 
					throw new UnsupportedOperationException();
			}
			
			// element is still null for a plain identifier or for identifier-delimited content.
			// That name becomes a column or a function, optionally qualified by one '.' part.
			if (element == null) {
				final String token1 = token;
				String token2 = null;
				
				if (!tokenizer.isFinished() && tokenizer.peek().equals(".")) {
					tokenizer.get();
					token = tokenizer.peek();
					
					// The part after the dot may use any non-quote delimiter, whose outer
					// characters are stripped; otherwise it must be a plain identifier. "t.name"
					// gives ColumnIdentifier("t", "name").
					if (tokenizer.peekType() == TokenType.Delimited && tokenizer.peek().charAt(0) != '\'')
						token = token.substring(1, token.length() - 1);
					else if (tokenizer.peekType() != TokenType.Identifier)
						throw new SyntaxException();
					
					token2 = token;
					tokenizer.get();
				}
				
				// É FUNCAO
				if (!tokenizer.isFinished() && tokenizer.peekType() == TokenType.LeftParentheses) {
					// The qualified name is joined with '.', so "s.f(a, 1)" yields
					// FunctionIdentifier "s.f" with two parameters. "f()" yields none, since the
					// loop does not run.
					element = new FunctionIdentifier(token1 + (token2 != null ? "." + token2 : ""));
					tokenizer.get();
					
					while (tokenizer.peekType() != TokenType.RightParentheses) {
						// Each argument is a full value expression. getExpression leaves the
						// following ',' or ')' unread, and a null argument is a syntax error.
						final IExpression expr = getExpression();
						
						if (expr == null)
							throw new SyntaxException();
						
						((FunctionIdentifier) element).getParameters().add(expr);

						if (tokenizer.peekType() != TokenType.RightParentheses) {
							if (tokenizer.peekType() == TokenType.UnknownChar && tokenizer.peek().equals(","))
								tokenizer.get();
							else
								throw new SyntaxException("',' ou ')' esperado.");
						}
					}
					
					tokenizer.get();

				} else {
					if (token2 != null)
						element = new ColumnIdentifier(token1, token2);
					else
						element = new ColumnIdentifier(token1);
				}
			}
			
		} else if (tokenizer.peekType() == TokenType.Operation) {
			// Arithmetic operators become operation nodes whose operands getExpression fills in.
			element = new ExpressionOperation(ExpressionOperator.parse(tokenizer.get()), null, null);
			
		} else if (tokenizer.peekType() == TokenType.Null) {
			tokenizer.get();
			element = new NullIdentifier();
			
		} else
			throw new UnsupportedOperationException("TokenType não tratado: "+tokenizer.peekType().toString()+".");
		
		return element;
	}
}
