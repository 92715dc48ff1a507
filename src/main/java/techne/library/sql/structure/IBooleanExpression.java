/*
 * Marker type for nodes used as operands of logical operations and NOT.
 */
package techne.library.sql.structure;

public interface IBooleanExpression extends IElement { }
