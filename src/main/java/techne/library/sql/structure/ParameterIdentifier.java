/*
 * Positional placeholder leaf printed as "?", carrying a bound value and an int type that Lib's
 * parameter helpers read and write in walk order.
 */
package techne.library.sql.structure;

public class ParameterIdentifier extends ExpressionTerminal {

	public static final char IDENTIFIER = '?';

	public ParameterIdentifier(Object value) {

		super();

		this.setValue(value);

	}

	public IElement clone() {

		// The copy keeps the value but not the type, which starts at 0.
		return new ParameterIdentifier(this.pvValue);

	}

	private Object pvValue;

	public Object getValue() {

		return this.pvValue;

	}

	public void setValue(Object value) {

		this.pvValue = value;

	}

	private int pvType;

	public int getType() {

		return this.pvType;

	}

	public void setType(int value) {

		this.pvType = value;

	}

	public String toString() {

		return Character.toString(IDENTIFIER);

	}

}
