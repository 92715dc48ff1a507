/*
 * Turns description input into PaginaDescriptionParameters and answers each request with a newly
 * created PaginaResponse carrying no further data.
 */
package techne.control.description;

import techne.control.description.parameter.PaginaDescriptionParameters;
import techne.control.description.response.PaginaResponse;

public class PaginaDescription extends ControlJsonDescription<PaginaDescriptionParameters> {
	
	@Override
	public PaginaDescriptionParameters createRequestParameters(DescriptionInput input) {
		return new PaginaDescriptionParameters(input);
	}

	@Override
	protected PaginaResponse handleRequest(PaginaDescriptionParameters parameters) {
		PaginaResponse response = new PaginaResponse();
		
		
		return response;
	}
}
