/*
 * Typed list of expressions; ElementCollection gives each one added the owning element as its
 * parent.
 */
package techne.library.sql.structure;

public class ExpressionCollection extends ElementCollection {

    public ExpressionCollection(IElement parentElement) {
        super(parentElement);
    }

    public int add(IExpression expression) {
        super.add(expression);
        // Returns the first index whose element is equal to the expression, which may be an
        // earlier equal element, for example a ColumnIdentifier differing only in case.
        return this.indexOf(expression);
    }

    public void addRange(IExpression[] expressions) {
        for(int i = 0; i < expressions.length; i++)
            this.add(expressions[i]);
    }

    public IExpression set(int index, IExpression expression) {
        return (IExpression)super.set(index, expression);
    }
}
