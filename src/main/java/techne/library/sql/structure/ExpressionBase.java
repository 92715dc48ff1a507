/*
 * Abstract base that joins ElementBase's parent handling to the IExpression type.
 */
package techne.library.sql.structure;

public abstract class ExpressionBase extends ElementBase implements IExpression {

    public ExpressionBase() {
        super();
    }

}
