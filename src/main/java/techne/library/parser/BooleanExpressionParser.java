/*
 * Parses a text condition into a tree of boolean expression nodes. parse reads value-level
 * elements from ExpressionParser2. getNextElement and getAtomicExpression fold each run of values
 * into one atomic condition (a comparison, IS [NOT] NULL, [NOT] BETWEEN or [NOT] IN), and pass
 * NOT, AND/OR and parentheses through unchanged. parse then combines these pieces on an
 * operator-precedence stack whose ordering comes from Lib.priorityCompare. Malformed input raises
 * SyntaxException here.
 */
package techne.library.parser;

import techne.library.sql.structure.BetweenOperation;
import techne.library.sql.structure.CompareOperation;
import techne.library.sql.structure.ComparsionOperator;
import techne.library.sql.structure.ElementStack;
import techne.library.sql.structure.IBooleanExpression;
import techne.library.sql.structure.IElement;
import techne.library.sql.structure.IExpression;
import techne.library.sql.structure.Identifier;
import techne.library.sql.structure.InOperation;
import techne.library.sql.structure.Lib;
import techne.library.sql.structure.LogicOperation;
import techne.library.sql.structure.LogicOperator;
import techne.library.sql.structure.NotOperation;
import techne.library.sql.structure.NullIdentifier;
import techne.library.sql.structure.ParenthesesBooleanIdentifier;
import techne.library.sql.structure.ParenthesesCloseElement;
import techne.library.sql.structure.ParenthesesIdentifier;
import techne.library.sql.structure.ParenthesesOpenElement;
import techne.library.sql.structure.UnknownElement;

public class BooleanExpressionParser {

	/**
	 * Private constructor: the class offers only static methods.
	 */
	private BooleanExpressionParser() {
	}

	/**
	 * Returns null when the stream yields no element at all. Otherwise it returns the single
	 * boolean node left once the input ends. The decimal and delimiter characters are only passed
	 * on to ExpressionParser2.
	 */
	public static IBooleanExpression parse(String stream, final char decimalChar,
			final char identifierLeftDelimiter, final char identifierRightDelimiter) {
		ExpressionParser2 parser = new ExpressionParser2(stream, decimalChar, identifierLeftDelimiter, identifierRightDelimiter);

		if (parser.isFinished())
			return null;

		final ElementStack stack = new ElementStack();
		IElement element;
		IElement top;
		int priority;

		// element is the pending lookahead. It stays pending until it is pushed or consumed as a
		// closing parenthesis.
		element = getNextElement(parser);
		do {
			// When the stack top outranks the lookahead, the top is popped. A second comparison
			// against the element now below it decides where the popped node goes; otherwise the
			// lookahead is pushed.
			if (Lib.priorityCompare(stack.peek(), element) > 0) {
				top = (IElement) stack.pop();
				priority = Lib.priorityCompare(stack.peek(), element);

				if (priority > 0) {
					// o topo vira operando do elemento anterior da pilha
					if (top instanceof IBooleanExpression) {
						// Only boolean nodes may be attached. A LogicOperation takes the node as
						// its right side, a CompareOperation as its right expression and a
						// NotOperation as its sole operand. That operator stays on the stack and
						// the same lookahead is tried again.
						if (stack.peek() instanceof LogicOperation)
							((LogicOperation) stack.peek()).setRightExpression((IBooleanExpression) top);
						else if (stack.peek() instanceof CompareOperation)
							((CompareOperation) stack.peek()).setRightExpression((IExpression) top);
						else if (stack.peek() instanceof NotOperation)
							((NotOperation) stack.peek()).setExpression((IBooleanExpression) top);
						else
							throw new SyntaxException();
					} else
						throw new SyntaxException();
				} else if (priority < 0) {
					// o topo vira operando do novo elemento
					if (element instanceof LogicOperation) {
						// The lookahead has not been pushed yet. After it takes the popped node as
						// its left (or, for NOT, sole) operand, the loop compares it with the
						// stack again.
						if (top instanceof IBooleanExpression)
							((LogicOperation) element).setLeftExpression((IBooleanExpression) top);
						else
							throw new SyntaxException();
					} else if (element instanceof NotOperation) {
						if (top instanceof IBooleanExpression)
							((NotOperation) element).setExpression((IBooleanExpression) top);
						else
							throw new SyntaxException();
					} else
						throw new SyntaxException();
				} else {
					// fecha parênteses ou termina a expressão
					if (element instanceof ParenthesesCloseElement) {
						// The popped node must sit directly above its '('. Both are removed, and
						// the node goes back wrapped in ParenthesesBooleanIdentifier before the
						// token after ')' is read.
						if (stack.peek() instanceof ParenthesesOpenElement) {
							stack.pop();

							if (top instanceof IBooleanExpression)
								stack.push(new ParenthesesBooleanIdentifier(top));
							else
								throw new SyntaxException();

							element = getNextElement(parser);
						} else
							throw new SyntaxException();
					} else {
						// Equal priority with no lookahead means the input has ended, so the
						// popped node is the result. Equal priority against any other element is a
						// syntax error.
						if (element == null) {
							if (top instanceof IBooleanExpression)
								return (IBooleanExpression) top;
							else
								throw new SyntaxException();
						} else
							throw new SyntaxException();
					}
				}
			} else {
				stack.push(element);
				element = getNextElement(parser);
			}
		} while (true);
	}

	/**
	 * Builds one atomic condition starting at the current element. That element must be a value
	 * expression, or null is returned with nothing consumed. After the first value, elements are
	 * consumed as they are read, so a null return at the end has already taken the value and the
	 * element after it. For example, "x NOT BETWEEN 1 AND 5" gives a BetweenOperation with left x,
	 * negation true and bounds 1 and 5.
	 */
	private static IBooleanExpression getAtomicExpression(ExpressionParser2 parser) {
		IExpression expr1, expr2;
		IElement elem2;
		CompareOperation op1;
		boolean not = false;

		if (!(parser.peek() instanceof IExpression))
			return null;

		expr1 = (IExpression) parser.get();

		if (parser.peek() instanceof CompareOperation) {
			op1 = (CompareOperation) parser.get();
			op1.setLeftExpression(expr1);

			if (parser.peek() instanceof IExpression)
				expr2 = (IExpression) parser.get();
			else
				throw new SyntaxException();
			op1.setRightExpression(expr2);

			return op1;

		} else if (parser.peek() instanceof Identifier && ((Identifier) parser.peek()).getName().equalsIgnoreCase("IS")) {
			// IS arrives as a plain Identifier marker. The condition starts as x = NULL, and an
			// optional NOT turns it into not-equal, so "x IS NOT NULL" yields CompareOperation(x,
			// NotEqual, NULL).
			parser.get();

			op1 = new CompareOperation(expr1, ComparsionOperator.Equal, new NullIdentifier());

			if (parser.peek() instanceof NotOperation) {
				parser.get();
				op1.setOperation(ComparsionOperator.NotEqual);
			}

			// Consumes the next element whatever it is. At end of input this gives null, which
			// fails the check.
			if (parser.get() instanceof NullIdentifier)
				return op1;
			else
				throw new SyntaxException("NULL esperado.");

		} else {
			elem2 = parser.get();
			not = elem2 instanceof NotOperation;
			if (not)
				elem2 = parser.get();

			// Entre
			if (elem2 instanceof BetweenOperation) {
				BetweenOperation betwnOp = (BetweenOperation) elem2;
				betwnOp.setLeftExpression(expr1);
				betwnOp.setNegation(not);

				if (parser.peek() instanceof IExpression)
					betwnOp.setLowerBoundExpression((IExpression) parser.get());
				else
					throw new SyntaxException();

				// The AND between the bounds is consumed here, so it never reaches parse as a
				// logical operator.
				if (parser.peek() instanceof LogicOperation && ((LogicOperation) parser.peek()).getOperation() == LogicOperator.And) {
					parser.get();
				} else
					throw new SyntaxException("AND esperado.");

				if (parser.peek() instanceof IExpression)
					betwnOp.setHigherBoundExpression((IExpression) parser.get());
				else
					throw new SyntaxException();

				return betwnOp;

			} else if (elem2 instanceof InOperation) {
				InOperation inOp = (InOperation) elem2;
				IExpression expr;

				inOp.setLeftExpression(expr1);
				inOp.setNegation(not);

				// A one-item list such as "(#x#)" arrives as one value in parentheses.
				if (parser.peek() instanceof ParenthesesIdentifier) {
					inOp.getExpressions().add(((ParenthesesIdentifier) parser.get()).getInnerElement());
					return inOp;
				}

				// Otherwise the list must start with a bare '('. ExpressionParser2 emits one when
				// its attempt to read a value expression after '(' returns null.
				if (parser.peek() instanceof ParenthesesOpenElement)
					parser.get();
				else
					throw new SyntaxException("'(' esperado.");

				if (parser.peek() instanceof IExpression) {
					do {
						expr = (IExpression) parser.get();
						inOp.getExpressions().add(expr);

						// A comma arrives as an UnknownElement and is consumed when present. The
						// loop runs while another value follows, so "(1, 2, 3)" collects three
						// expressions.
						if (parser.peek() instanceof UnknownElement && ((UnknownElement) parser.peek()).getValue().equals(","))
							parser.get();
					} while (parser.peek() instanceof IExpression);
				} else
					throw new SyntaxException("Expressão esperada.");

				if (parser.peek() instanceof ParenthesesCloseElement)
					parser.get();
				else
					throw new SyntaxException("')' esperado.");

				return inOp;
			} else
				// Não é booleano atomico
				return null;
		}
	}

	/**
	 * Reads the next element for parse. A value expression must grow into an atomic condition, or
	 * SyntaxException is thrown. NOT, AND/OR and parentheses are taken as they are, and end of
	 * input yields the null end marker. Anything else, such as a stray comma, is rejected.
	 */
	private static IElement getNextElement(ExpressionParser2 parser) {
		IElement next = parser.peek();

		if (next instanceof IExpression) {
			IBooleanExpression exp = getAtomicExpression(parser);

			if (exp == null)
				throw new SyntaxException("Expressão booleana esperada.");

			return exp;
		} else if (next instanceof NotOperation || next instanceof LogicOperation || next instanceof ParenthesesOpenElement
				|| next instanceof ParenthesesCloseElement) {
			return (IElement) parser.get();
		} else if (next == null) {
			return null;
		} else
			throw new SyntaxException();
	}

}
