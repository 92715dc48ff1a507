/*
 * Stateless leaf for the SQL NULL literal; every instance prints "NULL", and a clone is just a
 * fresh instance.
 */
package techne.library.sql.structure;

public class NullIdentifier extends ExpressionTerminal {

	public NullIdentifier() {

		super();

	}

	public IElement clone() {

		return new NullIdentifier();

	}

	public String toString() {

		return "NULL";

	}

}
