/*
 * The two logical connectives as singletons, compared by reference in Lib's precedence table.
 * parse ignores case, so "and" and "AND" both yield And, and other text throws
 * IllegalArgumentException.
 */
package techne.library.sql.structure;

public final class LogicOperator {

	private static final String AND = "AND";
	public static final LogicOperator And = new LogicOperator(AND);

	private static final String OR = "OR";
	public static final LogicOperator Or = new LogicOperator(OR);

	private String logicOperator;

	private LogicOperator(String oper) {

		this.logicOperator = oper;

	}

	public String toString() {

		return logicOperator;

	}

	public static LogicOperator parse(String value) {

		if(value.equalsIgnoreCase(AND))
			return And;
		else if(value.equalsIgnoreCase(OR))
			return Or;
		else
			throw new IllegalArgumentException();

	}

}
