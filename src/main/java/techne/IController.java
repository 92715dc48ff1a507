/*
 * Lets a controller receive the handler for session and request attributes.
 */
package techne;

public interface IController {
	void setAttributesHandler(IAttributesHandler attributesHandler);
}
