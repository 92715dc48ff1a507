/*
 * Represents a BETWEEN condition, optionally negated, over three operand expressions that it owns
 * as children. Each setter clears the parent of the outgoing operand and sets this node as the
 * parent of the incoming one. Those links are what ElementBase.replace(newElement) and remove()
 * follow to reach this node. walk visits this node and then its operands, and remove drops the
 * whole condition from its own parent.
 */
package techne.library.sql.structure;

public class BetweenOperation extends BooleanOperation {

    private IExpression pvLeft;
    private IExpression pvLow;
    private IExpression pvHigh;
    /**
     * When true, toString inserts NOT before BETWEEN; clone copies it.
     */
    private boolean negation;

    public BetweenOperation(IExpression leftExpression, IExpression lowerBoundExpression, IExpression higherBoundExpression) {
        super();

        this.setLeftExpression(leftExpression);
        this.setLowerBoundExpression(lowerBoundExpression);
        this.setHigherBoundExpression(higherBoundExpression);
        this.setNegation(false);
    }

    @Override
    public IElement clone() {

        // Each operand is deep-copied through its own clone(), so the new node can take them as
        // children without detaching this node's operands. Because of this, all three operands
        // must be set. The constructor resets negation, which is why it is copied afterwards.
        BetweenOperation b = new BetweenOperation((IExpression)((IElement)this.pvLeft).clone(), (IExpression)((IElement)this.pvLow).clone(), (IExpression)((IElement)this.pvHigh).clone());
        b.negation = this.negation;

        return b;
    }

    public IExpression getLeftExpression() {
        return this.pvLeft;
    }

    /**
     * Every operand must extend ElementBase because of the casts. The old operand is detached
     * first, so it no longer points at this node.
     */
    public void setLeftExpression(IExpression value) {
        if (this.pvLeft != null)
            ((ElementBase)this.pvLeft).setParent(null);
        this.pvLeft = value;
        if (this.pvLeft != null)
            ((ElementBase)this.pvLeft).setParent(this);
    }

    public IExpression getLowerBoundExpression() {
        return this.pvLow;
    }

    public void setLowerBoundExpression(IExpression value) {
        if (this.pvLow != null)
            ((ElementBase)this.pvLow).setParent(null);
        this.pvLow = value;
        if (this.pvLow != null)
            ((ElementBase)this.pvLow).setParent(this);
    }

    public IExpression getHigherBoundExpression() {
        return this.pvHigh;
    }

    public void setHigherBoundExpression(IExpression value) {
        if (this.pvHigh != null)
            ((ElementBase)this.pvHigh).setParent(null);
        this.pvHigh = value;
        if (this.pvHigh != null)
            ((ElementBase)this.pvHigh).setParent(this);
    }

    public boolean getNegation() {
        return negation;
    }

    public void setNegation(boolean negation) {
        this.negation = negation;
    }

    @Override
    public String toString() {
        // A null operand prints as null through string concatenation; a negated example prints as
        // x NOT BETWEEN 1 AND 10.
        return this.getLeftExpression() + " " + (negation ? "NOT " : "") + "BETWEEN " + this.getLowerBoundExpression() +  " AND " + this.getHigherBoundExpression();
    }

    @Override
    public void walk(IWalk walkFunction) {
        // Visits in pre-order: this node first, then left, low and high, skipping null operands.
        super.walk(walkFunction);
        if (this.getLeftExpression() != null)
            this.getLeftExpression().walk(walkFunction);
        if (this.getLowerBoundExpression() != null)
            this.getLowerBoundExpression().walk(walkFunction);
        if (this.getHigherBoundExpression() != null)
            this.getHigherBoundExpression().walk(walkFunction);
    }

    @Override
    public IElement replace(IElement oldElement, IElement newElement) {
        // Matches by identity, like CompareOperation.
        if (oldElement == this.getLeftExpression())
            this.setLeftExpression((IExpression)newElement);
        else if (oldElement == this.getLowerBoundExpression())
            this.setLowerBoundExpression((IExpression)newElement);
        else if (oldElement == this.getHigherBoundExpression())
            this.setHigherBoundExpression((IExpression)newElement);
        else
            throw new IllegalArgumentException("O elemento informado não faz parte desta operação");

        // Returns whatever Lib.GetRoot yields for this node after the swap.
        return Lib.GetRoot(this);
    }

    @Override
    public IElement remove(IElement childElement) {
        // Removing any operand removes the whole condition from its parent.
        if (childElement == this.getLeftExpression() || childElement == this.getLowerBoundExpression()
                || childElement == this.getHigherBoundExpression())
            return this.remove();

        // An element that is not one of the three current operands is rejected.
        throw new IllegalArgumentException("O elemento informado não faz parte desta operação");
    }

}
