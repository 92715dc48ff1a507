/*
 * Boolean leaf that wraps any inner element in parentheses; the setter keeps the inner element's
 * parent link in step.
 */
package techne.library.sql.structure;

public class ParenthesesBooleanIdentifier extends BooleanTerminal {

	public ParenthesesBooleanIdentifier(IElement inner) {

		super();

		this.setInnerElement(inner);

	}

	public IElement clone() {

		return new ParenthesesBooleanIdentifier(this.pvInner.clone());

	}

	private IElement pvInner;

	public IElement getInnerElement() {

		return this.pvInner;

	}

	public void setInnerElement(IElement value) {

		if(this.pvInner != null)
			((ElementBase) this.pvInner).setParent(null);

		this.pvInner = value;

		if(this.pvInner != null)
			((ElementBase) this.pvInner).setParent(this);

	}

	public void walk(IWalk walkFunction) {

		super.walk(walkFunction);

		// The inner element is walked without a null check, so it must be set before walking or
		// printing.
		this.getInnerElement().walk(walkFunction);

	}

	public String toString() {

		return '(' + this.getInnerElement().toString() +
				')';

	}

	public IElement remove(IElement childElement) {
		// Any child removal is passed up as removal of the parentheses themselves, so an empty
		// "()" never stays in the tree.
		return this.getParent().remove(this);
	}

	public IElement replace(IElement oldElement, IElement newElement) {
		if(oldElement == this.getInnerElement()) {
			// The inner element is replaced in place and the tree root is returned.
			this.setInnerElement(newElement);

			return Lib.GetRoot(this);
		}
		else
			throw new IllegalArgumentException("O elemento informado n\u00e3o faz parte desta opera\u00e7\u00e3o");

	}

}
