/*
 * A standalone opening-parenthesis token that prints as "(" and clones to a fresh instance.
 */
package techne.library.sql.structure;

public class ParenthesesOpenElement extends ElementBase{


	public IElement clone() {
		return new ParenthesesOpenElement();
	}

	
	public String toString() {
		return "(";
	}
}
