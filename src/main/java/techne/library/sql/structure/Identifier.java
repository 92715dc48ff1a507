/*
 * Named leaf expression whose name is printed unchanged.
 */
package techne.library.sql.structure;

public class Identifier extends ExpressionTerminal {

	public Identifier(String name) {

		super();

		this.setName(name);

	}

	public IElement clone() {

		return new Identifier(this.pvName);

	}

	private String pvName;

	public String getName() {

		return this.pvName;

	}

	public void setName(String value) {

		// A null name is rejected. The constructor also goes through this setter, so toString
		// never returns null.
		if(value == null)
			throw new IllegalArgumentException();

		this.pvName = value;

	}

	public String toString() {

		return this.getName();

	}

}
