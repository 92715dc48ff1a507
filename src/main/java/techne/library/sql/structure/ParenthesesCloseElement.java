/*
 * Closing-parenthesis token, printed as ")", which Lib's precedence comparison checks for.
 */
package techne.library.sql.structure;

public class ParenthesesCloseElement extends ElementBase {

	public IElement clone() {

		return new ParenthesesCloseElement();

	}

	public String toString() {

		return ")";

	}

}
