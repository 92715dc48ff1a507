package techne.library.sql.structure;

/**
 * Routine name of the form "group:routine", kept and printed exactly as written.
 */
public class RoutineIdentifier extends ExpressionTerminal {

	private String value;

	public RoutineIdentifier(String value) {
		super();
		this.value = value;
	}

	public IElement clone() {
		return new RoutineIdentifier(this.value);
	}

	public String toString() {
		return this.value;
	}

}
