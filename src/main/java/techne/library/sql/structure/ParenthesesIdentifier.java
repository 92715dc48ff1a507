/*
 * Wraps one inner expression in parentheses as a terminal node of the expression tree, and keeps
 * the inner node's parent link pointing at this wrapper. Cloning deep-copies the inner node.
 * Walking visits this node and then the inner one. Replacing the inner node rebinds it and returns
 * the tree root found by Lib.GetRoot.
 */
package techne.library.sql.structure;

public class ParenthesesIdentifier extends ExpressionTerminal {
	private IExpression pvInner;
	
	
	public ParenthesesIdentifier(IExpression innerElement) {
		setInnerElement(innerElement);
	}

	public IElement clone() {
		
		return new ParenthesesIdentifier((IExpression)(((IElement) pvInner).clone()));
	}

	public IExpression getInnerElement() {
		return pvInner;
	}

	/**
	 * Detaches the previous inner element before attaching the new one, so a swapped-out node no
	 * longer points back here; passing null just empties the slot.
	 */
	public void setInnerElement(IExpression value) {
		if (pvInner != null) {
			((ElementBase) pvInner).setParent((IElement) null);
		}

		pvInner = value;

		if (pvInner != null) {
			((ElementBase) pvInner).setParent((IElement) this);
		}
	}

	public void walk(IWalk walkFunction) {
		super.walk(walkFunction);
		getInnerElement().walk(walkFunction);
	}

	public String toString() {
		return '(' + getInnerElement().toString() + ')';
	}

	/**
	 * The argument is ignored: removing any child asks the parent to drop this whole parenthesized
	 * term.
	 */
	public IElement remove(IElement childElement) {
		return getParent().remove(this);
	}

	public IElement replace(IElement oldElement, IElement newElement) {
		IElement innerElement = getInnerElement();

		// Only the current inner element, compared by identity, can be replaced; any other element
		// throws.
		if (oldElement == innerElement) {
			setInnerElement((IExpression) newElement);
			return Lib.GetRoot(this);
		}

		throw new IllegalArgumentException("O elemento informado não faz parte desta operação");
	}

}
