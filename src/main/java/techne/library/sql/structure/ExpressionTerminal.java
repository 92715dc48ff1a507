/*
 * Base for leaf expressions; Lib gives every subclass the highest expression priority.
 */
package techne.library.sql.structure;

public abstract class ExpressionTerminal extends ExpressionBase { }
