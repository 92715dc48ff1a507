/*
 * Abstract base for boolean leaf nodes, adding no state.
 */
package techne.library.sql.structure;

public abstract class BooleanTerminal extends BooleanExpressionBase {

    public BooleanTerminal() {
        super();
    }
}
