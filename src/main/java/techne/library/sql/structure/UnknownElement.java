/*
 * Holds raw text the expression model does not classify and prints it back exactly as given.
 */
package techne.library.sql.structure;

public class UnknownElement extends ExpressionTerminal {
	private String pvValue;

	public UnknownElement(String value) {
		setValue(value);
	}

	public UnknownElement(char value) {
		this(new Character(value).toString());
	}

	public IElement clone() {
		return new UnknownElement(pvValue);
	}

	public String getValue() {
		return pvValue;
	}

	/**
	 * Null is stored as an empty string, so toString and getValue never return null.
	 */
	public void setValue(String value) {
		pvValue = value == null ? "" : value;
	}

	public String toString() {
		return getValue();
	}
}
