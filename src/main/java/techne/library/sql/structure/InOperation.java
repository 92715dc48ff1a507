/*
 * Membership test "left [NOT] IN (list)" with one left operand and a list held in an
 * ExpressionCollection created for this node. The negation flag changes only the rendered text.
 * Walking visits the left side, then the list items in order. replace swaps a child in place,
 * while removing any child drops the whole condition from its parent.
 */
package techne.library.sql.structure;

import java.util.Iterator;

public class InOperation extends BooleanOperation {

	private IExpression pvLeft;
	private ExpressionCollection pvExpressions;
	private boolean negation;

	public InOperation(IExpression left, IExpression[] expr) {

		super();

		this.setLeftExpression(left);
		// The collection must exist before the loop adds items. The left setter can run first
		// because it does not touch the list.
		this.pvExpressions = new ExpressionCollection(this);
		for(int i=0; i < expr.length; i++)
			this.getExpressions().add(expr[i]);
		this.setNegation(false);

	}

	public IElement clone() {

		// An empty array is passed so that the list holds only clones of the original items; the
		// negation flag is then copied directly.
		InOperation i = new InOperation((IExpression) this.pvLeft.clone(), new IExpression[0]);
		ExpressionCollection c = i.getExpressions();

		Iterator<?> o = this.pvExpressions.iterator();
		while(o.hasNext())
			c.add(((IElement) o.next()).clone());

		i.negation = this.negation;

		return i;

	}

	public IExpression getLeftExpression() {

		return this.pvLeft;

	}

	public void setLeftExpression(IExpression value) {

		// The old left operand is detached so that it stops naming this node as its parent.
		if(this.pvLeft != null)
			((ElementBase) this.pvLeft).setParent(null);

		this.pvLeft = value;

		if(this.pvLeft != null)
			((ElementBase) this.pvLeft).setParent(this);

	}

	public ExpressionCollection getExpressions() {

		return this.pvExpressions;

	}

	public boolean getNegation() {

		return this.negation;

	}

	public void setNegation(boolean value) {

		this.negation = value;

	}

	public String toString() {

		// String concatenation prints a missing left side as "null". For example, left a, items 1
		// and 2, negated, gives "a NOT IN (1, 2)".
		StringBuffer result = new StringBuffer(this.getLeftExpression() + " " +
				(this.negation ? "NOT " : "") + "IN (");

		ExpressionCollection expressions = this.getExpressions();
		for(int i=0; i < expressions.size(); i++) {
			if(i > 0)
				result.append(", ");

			result.append(expressions.get(i).toString());
		}
		result.append(")");

		return result.toString();

	}

	public void walk(IWalk walkFunction) {

		super.walk(walkFunction);

		if(this.getLeftExpression() != null)
			this.getLeftExpression().walk(walkFunction);

		ExpressionCollection expressions = this.getExpressions();
		// Null list items are skipped rather than walked.
		for(int i=0; i < expressions.size(); i++)
			if(expressions.get(i) != null)
				((IExpression) expressions.get(i)).walk(walkFunction);

	}

	/**
	 * Matches the left side or a list item by identity. Returns the tree root.
	 */
	public IElement replace(IElement oldElement, IElement newElement) {

		if(oldElement == this.getLeftExpression()) {
			this.setLeftExpression((IExpression) newElement);

			return Lib.GetRoot(this);
		}

		ExpressionCollection expressions = this.getExpressions();
		for(int i=0; i < expressions.size(); i++)
			if(expressions.get(i) == oldElement) {
				expressions.set(i, newElement);

				return Lib.GetRoot(this);
			}

		throw new IllegalArgumentException("O elemento informado n\u00e3o faz parte desta opera\u00e7\u00e3o");

	}

	/**
	 * Removing the left side or any list item removes the whole condition from its parent.
	 */
	public IElement remove(IElement childElement) {

		if(childElement == this.getLeftExpression())
			return this.remove();

		ExpressionCollection expressions = this.getExpressions();
		for(int i=0; i < expressions.size(); i++)
			if(expressions.get(i) == childElement)
				return this.remove();

		throw new IllegalArgumentException("O elemento informado n\u00e3o faz parte desta opera\u00e7\u00e3o");

	}

}
