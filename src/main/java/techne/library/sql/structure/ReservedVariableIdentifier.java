/*
 * Two-word reserved reference held as an SQL expression terminal. clone copies both words into a
 * new instance, and toString joins them with a dot, so ("page", "name") prints page.name.
 */
package techne.library.sql.structure;

/**
 * Reserved reference of the form "first.second", such as search.value or page.name.
 */
public class ReservedVariableIdentifier extends ExpressionTerminal {

	private String firstWord;
	private String secondWord;

	public ReservedVariableIdentifier(String firstWord, String secondWord) {
		super();
		this.firstWord = firstWord;
		this.secondWord = secondWord;
	}

	public IElement clone() {
		return new ReservedVariableIdentifier(this.firstWord, this.secondWord);
	}

	public String getFirstWord() {
		return this.firstWord;
	}

	public String getSecondWord() {
		return this.secondWord;
	}

	public String toString() {
		return this.firstWord + "." + this.secondWord;
	}

}
