/*
 * Unary NOT over one boolean subtree, printed as "NOT x". The setter keeps the child's parent link
 * in step, and walk visits the child after this node's base walk. replace swaps the child in place
 * and returns the root. Removing the child removes the whole NOT, since nothing is left to negate.
 */
package techne.library.sql.structure;

public class NotOperation extends BooleanOperation {

	public NotOperation(IBooleanExpression negated) {

		super();

		this.setExpression(negated);
	
	}

	public IElement clone() {

		// Deep copy through the constructor, so the cloned child gets the new node as its parent.
		return new NotOperation((IBooleanExpression) this.pvExpression.clone());

	}

	private IBooleanExpression pvExpression;

	public IBooleanExpression getExpression() {

		return this.pvExpression;

	}

	public void setExpression(IBooleanExpression value) {

		// The old child is released before the new one is attached.
		if(this.pvExpression != null)
			((ElementBase) this.pvExpression).setParent(null);

		this.pvExpression = value;

		if(this.pvExpression != null)
			((ElementBase) this.pvExpression).setParent(this);

	}

	public String toString() {

		return "NOT " + (this.getExpression() == null ?
				"<null>" : this.getExpression().toString());

	}

	public void walk(IWalk walkFunction) {

		super.walk(walkFunction);

		if(this.getExpression() != null)
			this.getExpression().walk(walkFunction);

	}

	public IElement replace(IElement oldElement, IElement newElement) {
		if(oldElement == this.getExpression()) {
			this.setExpression((IBooleanExpression) newElement);
		}
		else {
			throw new IllegalArgumentException("O elemento informado n\u00e3o faz parte desta opera\u00e7\u00e3o");
		}

		return Lib.GetRoot(this);
	}

	public IElement remove(IElement childElement) {
		if(childElement == this.getExpression()) {
			return this.remove();
		}
		else {
			throw new IllegalArgumentException("O elemento informado n\u00e3o faz parte desta opera\u00e7\u00e3o");
		}
	}

}
