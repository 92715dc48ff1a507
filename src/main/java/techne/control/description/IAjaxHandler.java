/*
 * Handles an AJAX request by reading the input and writing the output.
 */
package techne.control.description;

public interface IAjaxHandler {
    public void handleRequest(DescriptionInput input, DescriptionOutput output) throws SendErrorException;
}
