/*
 * Abstract base that joins ElementBase's parent handling to the IBooleanExpression type.
 */
package techne.library.sql.structure;

public abstract class BooleanExpressionBase extends ElementBase implements IBooleanExpression {

    public BooleanExpressionBase() {
        super();
    }

}
