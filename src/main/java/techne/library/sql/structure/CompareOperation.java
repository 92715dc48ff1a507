/*
 * Binary comparison of two expressions under a ComparsionOperator; it owns both operands as
 * children through the parent links its setters keep. toString prints a comparison against
 * NullIdentifier as IS NULL or IS NOT NULL. walk visits this node, then left, then right. replace
 * swaps one operand, matched by identity. Removing either operand removes the whole comparison
 * from its parent.
 */
package techne.library.sql.structure;

public class CompareOperation extends BooleanOperation {

    private IExpression pvLeft;
    private IExpression pvRight;
    private ComparsionOperator pvOper;

    public CompareOperation(IExpression leftExpression, ComparsionOperator operation, IExpression rightExpression) {
        super();

        this.setLeftExpression(leftExpression);
        this.setRightExpression(rightExpression);
        this.setOperation(operation);
    }

    @Override
    public IElement clone() {
        // Operands are deep-copied, so both must be set. The operator instance is shared, which is
        // enough because ComparsionOperator values are fixed constants.
        return new CompareOperation((IExpression)((IElement)this.pvLeft).clone(), this.pvOper, (IExpression)((IElement)this.pvRight).clone());
    }

    public IExpression getLeftExpression() {
        return this.pvLeft;
    }

    /**
     * The operand must extend ElementBase. The old operand is detached before the new one is
     * attached to this node.
     */
    public void setLeftExpression(IExpression value) {
        if (this.pvLeft != null)
            ((ElementBase)this.pvLeft).setParent(null);
        this.pvLeft = value;
        if (this.pvLeft != null)
            ((ElementBase)this.pvLeft).setParent(this);
    }

    public IExpression getRightExpression() {
        return this.pvRight;
    }

    public void setRightExpression(IExpression value) {
        if (this.pvRight != null)
            ((ElementBase)this.pvRight).setParent(null);
        this.pvRight = value;
        if (this.pvRight != null)
            ((ElementBase)this.pvRight).setParent(this);
    }

    public ComparsionOperator getOperation() {
        return this.pvOper;
    }

    public void setOperation(ComparsionOperator comparsionOperator) {
        this.pvOper = comparsionOperator;
    }

    @Override
    public String toString() {
        String result;
        result = (this.getLeftExpression() == null ? "<null>" : this.getLeftExpression().toString()) + " ";
        // Example: left col with Equal and a NullIdentifier prints col IS NULL, and with NotEqual
        // col IS NOT NULL. Any other operator prints the symbol followed by the NullIdentifier's
        // own text.
        if (this.getRightExpression() instanceof NullIdentifier) {
            if (this.getOperation() == ComparsionOperator.Equal)
                result += "IS NULL";
            else if (this.getOperation() == ComparsionOperator.NotEqual)
                result += "IS NOT NULL";
            else
                result += this.getOperation().toString() + " " + this.getRightExpression().toString() ;
        } else
            result += this.getOperation().toString() + ' ' + (this.getRightExpression() == null ? "<null>" : this.getRightExpression().toString());
        return result;
    }

    @Override
    public void walk(IWalk walkFunction) {
        super.walk(walkFunction);
        if (this.getLeftExpression() != null)
            this.getLeftExpression().walk(walkFunction);
        if (this.getRightExpression() != null)
            this.getRightExpression().walk(walkFunction);

    }

    @Override
    public IElement replace(IElement oldElement, IElement newElement) {
        // Operands are matched by reference, so an equal but distinct element is rejected.
        if (oldElement == this.getLeftExpression())
            this.setLeftExpression((IExpression)newElement);
        else if (oldElement == this.getRightExpression())
            this.setRightExpression((IExpression)newElement);
        else
            throw new IllegalArgumentException("O elemento informado não faz parte desta operação");

        return Lib.GetRoot(this);
    }

    @Override
    public IElement remove(IElement childElement) {
        // Removing either side removes the whole comparison; the result is whatever the parent's
        // remove returns.
        if (childElement == this.getLeftExpression() || childElement == this.getRightExpression())
            return this.remove();

        throw new IllegalArgumentException("O elemento informado não faz parte desta operação");
    }

}
