/*
 * Abstract base for boolean nodes that combine operand expressions.
 */
package techne.library.sql.structure;

public abstract class BooleanOperation extends BooleanExpressionBase {

    public BooleanOperation() {
        super();
    }
}
