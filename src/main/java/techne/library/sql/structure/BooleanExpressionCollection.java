/*
 * Typed list of boolean expressions; ElementCollection gives each one added the owning element as
 * its parent.
 */
package techne.library.sql.structure;

public class BooleanExpressionCollection extends ElementCollection {

    public BooleanExpressionCollection(IElement parentElement) {
        super(parentElement);
    }

    public int add(IBooleanExpression expression) {
        super.add(expression);
        // Returns the first index whose element is equal to the expression. That is the new
        // element's position unless an equal element already comes before it.
        return this.indexOf(expression);
    }

    public void addRange(IBooleanExpression[] expressions) {
        for(int i = 0; i < expressions.length; i++)
            this.add(expressions[i]);
    }

    public IBooleanExpression set(int index, IBooleanExpression expression) {
        return (IBooleanExpression)super.set(index, expression);
    }
}
