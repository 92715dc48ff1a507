/*
 * Reference identifier marked with '@', optionally created with its name already set through
 * setId.
 */
package techne.library.sql.structure;

public class PageParameterIdentifier extends ReferenceIdentifier {

	public static final char DELIMITER = '@';

	public PageParameterIdentifier() {

		super(DELIMITER);

	}

	public PageParameterIdentifier(String parameterName) {

		this();

		this.setId(parameterName);

	}

}
