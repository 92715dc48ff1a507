/*
 * A literal delimited by single quotes; cloning builds a new instance with the same id through the
 * public constructor.
 */
package techne.library.sql.structure;

public class StringIdentifier extends SameDelimiterIdentifier {
	public final static char DELIMITER = '\'';

	private StringIdentifier() {
		super(DELIMITER);
	}

	public StringIdentifier(String id) {
		this();
		this.setId(id);
	}

	public IElement clone() {
		return new StringIdentifier(getId());
	}
}
