/*
 * Common contract of the tree nodes: copying, parent navigation, walking, and in-place replacement
 * or removal.
 */
package techne.library.sql.structure;

public interface IElement {

	IElement clone();

	IElement findRoot();

	IElement getParent();

	void walk(IWalk walkFunction);

	IElement replace(IElement oldElement, IElement newElement);

	IElement replace(IElement newElement);

	IElement remove(IElement childElement);

	IElement remove();

}
