package techne.library.sql.structure;

/**
 * Reference identifier delimited by '|'; the session attribute name becomes its id.
 */
public class SessionVariableIdentifier extends ReferenceIdentifier {

	public static final char DELIMITER = '|';

	public SessionVariableIdentifier() {
		super(DELIMITER);
	}

	public SessionVariableIdentifier(String variableName) {
		this();
		this.setId(variableName);
	}

}
