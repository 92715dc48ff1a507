package techne.library.sql.structure;

/**
 * Unquoted text value, kept and printed exactly as written.
 */
public class AlphaNumericIdentifier extends ExpressionTerminal {

	private String id;

	public AlphaNumericIdentifier(String value) {
		super();
		this.id = value;
	}

	public IElement clone() {
		return new AlphaNumericIdentifier(this.id);
	}

	public String getId() {
		return this.id;
	}

	public String toString() {
		return this.id;
	}

}
