/*
 * Binary AND/OR node with two boolean operand subtrees whose parent links are kept in step by the
 * setters. Cloning copies both subtrees but reuses the operator singleton. Walking goes left
 * before right, replace matches by identity and returns the root, and removing one operand puts
 * the other in this node's place.
 */
package techne.library.sql.structure;

public class LogicOperation extends BooleanOperation {

	public LogicOperation(LogicOperator oper, IBooleanExpression left, IBooleanExpression right) {

		super();

		this.setOperation(oper);
		this.setLeftExpression(left);
		this.setRightExpression(right);

	}

	/**
	 * Both operands are cloned, and the constructor's setters point the copies at the new node.
	 */
	public IElement clone() {

		return new LogicOperation(
				this.pvOper,
				(IBooleanExpression) this.pvLeft.clone(),
				(IBooleanExpression) this.pvRight.clone()
			);

	}

	private LogicOperator pvOper;

	public LogicOperator getOperation() {

		return this.pvOper;

	}

	public void setOperation(LogicOperator value) {

		this.pvOper = value;

	}

	private IBooleanExpression pvLeft;

	public IBooleanExpression getLeftExpression() {

		return this.pvLeft;

	}

	public void setLeftExpression(IBooleanExpression value) {

		// The outgoing operand is detached before the new one is stored, so a dropped node never
		// still claims this parent.
		if(this.pvLeft != null)
			((ElementBase) this.pvLeft).setParent(null);

		this.pvLeft = value;
		
		if(this.pvLeft != null)
			((ElementBase) this.pvLeft).setParent(this);

	}

	private IBooleanExpression pvRight;

	public IBooleanExpression getRightExpression() {

		return this.pvRight;

	}

	public void setRightExpression(IBooleanExpression value) {

		if(this.pvRight != null)
			((ElementBase) this.pvRight).setParent(null);

		this.pvRight = value;
		
		if(this.pvRight != null)
			((ElementBase) this.pvRight).setParent(this);

	}

	public String toString() {

		// Missing operands render as "<null>"; a left x with no right under AND shows "x AND
		// <null>".
		return (this.getLeftExpression() == null ? "<null>" : this.getLeftExpression().toString()) 
				+ ' ' + this.getOperation().toString() + ' ' +
				(this.getRightExpression() == null ? "<null>" : this.getRightExpression().toString());

	}

	public void walk(IWalk walkFunction) {

		super.walk(walkFunction);

		if(this.getLeftExpression() != null)
			this.getLeftExpression().walk(walkFunction);

		if(this.getRightExpression() != null)
			this.getRightExpression().walk(walkFunction);

	}

	public IElement replace(IElement oldElement, IElement newElement) {
		// The match is by reference identity. The cast makes a non-boolean replacement fail with
		// ClassCastException.
		if(oldElement == this.getLeftExpression()) {
			this.setLeftExpression((IBooleanExpression) newElement);
		}
		else if(oldElement == this.getRightExpression()) {
			this.setRightExpression((IBooleanExpression) newElement);
		}
		else {
			throw new IllegalArgumentException("O elemento informado n\u00e3o faz parte desta opera\u00e7\u00e3o");
		}

		return Lib.GetRoot(this);
	}

	public IElement remove(IElement childElement) {
		if(childElement == this.getLeftExpression()) {
			// Removing A from "A OR B" makes the parent hold B where the OR stood; the parent's
			// replace returns the root.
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
