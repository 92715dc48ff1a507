/*
 * Marker type grouping manager responses, adding no methods.
 */
package techne.control.description.response;

public interface IManagerDescriptionResponse extends DescriptionResponse {
}
