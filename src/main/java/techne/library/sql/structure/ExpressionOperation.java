/*
 * Binary arithmetic node in the expression tree. It holds one operator and two operand subtrees,
 * and its setters keep each operand's parent link in step. Cloning copies both subtrees but reuses
 * the operator singleton. Walking runs the base walk, then the left operand, then the right.
 * replace and remove find the child by reference identity, and removing one operand puts the other
 * operand in this node's place within its parent.
 */
package techne.library.sql.structure;

public class ExpressionOperation extends ExpressionBase {

	public ExpressionOperation(ExpressionOperator oper, IExpression left, IExpression right) {

		super();

		this.setOperation(oper);
		this.setLeftExpression(left);
		this.setRightExpression(right);

	}

	/**
	 * Deep copy: both operands are cloned, and because the constructor goes through the setters,
	 * the copies get the new node as their parent. The operator constants are shared singletons,
	 * so the same instance is reused.
	 */
	public IElement clone() {

		return new ExpressionOperation(
				this.pvOper,
				(IExpression) this.pvLeft.clone(),
				(IExpression) this.pvRight.clone()
			);

	}

	private ExpressionOperator pvOper;

	public ExpressionOperator getOperation() {

		return this.pvOper;

	}

	public void setOperation(ExpressionOperator value) {

		this.pvOper = value;

	}

	private IExpression pvLeft;

	public IExpression getLeftExpression() {

		return this.pvLeft;

	}

	public void setLeftExpression(IExpression value) {

		// The old operand is detached first so that, once dropped from the tree, it no longer
		// points back here.
		if(this.pvLeft != null)
			((ElementBase) this.pvLeft).setParent(null);

		this.pvLeft = value;
		
		if(this.pvLeft != null)
			((ElementBase) this.pvLeft).setParent(this);

	}

	private IExpression pvRight;

	public IExpression getRightExpression() {

		return this.pvRight;

	}

	public void setRightExpression(IExpression value) {

		if(this.pvRight != null)
			((ElementBase) this.pvRight).setParent(null);

		this.pvRight = value;
		
		if(this.pvRight != null)
			((ElementBase) this.pvRight).setParent(this);

	}

	public String toString() {

		return (getLeftExpression() == null ? "<null>" : getLeftExpression().toString()) 
				+ ' ' + this.getOperation().toString() + ' ' +
				(getRightExpression() == null ? "<null>" : getRightExpression().toString());

	}

	public void walk(IWalk walkFunction) {

		super.walk(walkFunction);

		if(this.getLeftExpression() != null)
			this.getLeftExpression().walk(walkFunction);

		if(this.getRightExpression() != null)
			this.getRightExpression().walk(walkFunction);

	}

	public IElement replace(IElement oldElement, IElement newElement) {
		// The match is by reference, so an equal but distinct node falls through to the exception.
		if(oldElement == this.getLeftExpression()) {
			this.setLeftExpression((IExpression) newElement);
		}
		else if(oldElement == this.getRightExpression()) {
			this.setRightExpression((IExpression) newElement);
		}
		else {
			throw new IllegalArgumentException("O elemento informado n\u00e3o faz parte desta opera\u00e7\u00e3o");
		}

		// The top of the tree is returned, not this node, so callers keep hold of the whole edited
		// expression.
		return Lib.GetRoot(this);
	}

	public IElement remove(IElement childElement) {
		if(childElement == this.getLeftExpression()) {
			// Removing a from "a + b" replaces the whole operation in its parent with b.
			return this.getParent().replace(this, this.getRightExpression());
		}
		else if(childElement == this.getRightExpression()) {
			return this.getParent().replace(this, this.getLeftExpression());
		}
		else {
			throw new IllegalArgumentException("O elemento informado n\u00e3o faz parte desta opera\u00e7\u00e3o");
		}
	}

}
