/*
 * Page response that adds nothing to DescriptionResponseBase.
 */
package techne.control.description.response;

public class PaginaResponse extends DescriptionResponseBase {
}
