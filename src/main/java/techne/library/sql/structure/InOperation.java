package techne.library.sql.structure;

import java.util.Iterator;

/**
 * Boolean "left [NOT] IN (list)" condition. Negation starts false.
 */
public class InOperation extends BooleanOperation {

	private IExpression pvLeft;
	private ExpressionCollection pvExpressions;
	private boolean negation;

	public InOperation(IExpression left, IExpression[] expr) {

		super();

		this.setLeftExpression(left);
		// The list is created with this node as owner, after the left side is set.
		this.pvExpressions = new ExpressionCollection(this);
		for(int i=0; i < expr.length; i++)
			this.getExpressions().add(expr[i]);
		this.setNegation(false);

	}

	/**
	 * Deep copy of the left side and every list item. The negation flag is carried over.
	 */
	public IElement clone() {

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

	/**
	 * Example: "a NOT IN (1, 2)". An empty list renders "a IN ()".
	 */
	public String toString() {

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

	/**
	 * Visits the left side first, then each list item in order. Null items are skipped.
	 */
	public void walk(IWalk walkFunction) {

		super.walk(walkFunction);

		if(this.getLeftExpression() != null)
			this.getLeftExpression().walk(walkFunction);

		ExpressionCollection expressions = this.getExpressions();
		for(int i=0; i < expressions.size(); i++)
			if(expressions.get(i) != null)
				((IExpression) expressions.get(i)).walk(walkFunction);

	}

}
