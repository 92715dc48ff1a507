package techne.library.sql.structure;

/**
 * Leaf written between two equal delimiter characters, such as 'text' or #control#. Two
 * identifiers are equal when they are of the same class and hold the same id.
 */
public abstract class SameDelimiterIdentifier extends ExpressionTerminal {

	private final char delimiter;
	private String id;

	protected SameDelimiterIdentifier(char delimiter) {
		super();
		this.delimiter = delimiter;
	}

	public char getDelimiter() {
		return this.delimiter;
	}

	public String getId() {
		return this.id;
	}

	public void setId(String value) {
		this.id = value;
	}

	public String toString() {
		return "" + this.delimiter + this.id + this.delimiter;
	}

	public boolean equals(Object obj) {
		if (obj == null || obj.getClass() != this.getClass())
			return false;
		String otherId = ((SameDelimiterIdentifier) obj).id;
		return this.id == null ? otherId == null : this.id.equals(otherId);
	}

	public int hashCode() {
		return this.getClass().hashCode() * 31 + (this.id == null ? 0 : this.id.hashCode());
	}

}
