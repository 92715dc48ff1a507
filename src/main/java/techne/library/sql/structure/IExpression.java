/*
 * Marker type for value nodes used as arithmetic operands and IN operands.
 */
package techne.library.sql.structure;

public interface IExpression extends IElement { }
