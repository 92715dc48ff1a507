/*
 * Template for JSON Ajax handlers. handleRequest(input) builds typed parameters with
 * createRequestParameters and then runs the optional before-controller. A non-null response from
 * it short-circuits both the subclass handleRequest(P) and the after-controller. Otherwise the
 * subclass produces the response and a non-null after-controller result replaces it. The output
 * overload then sets a JSON UTF-8 content type and stores the response.
 */
package techne.control.description;

import techne.IAttributesHandler;
import techne.control.description.parameter.IDescriptionParameters;
import techne.control.description.response.DescriptionResponse;

public abstract class ControlJsonDescription<P extends IDescriptionParameters> implements ControlDescription {

	private Controller controllerBefore;
	private Controller controllerAfter;

	public abstract P createRequestParameters(DescriptionInput input);

	protected abstract DescriptionResponse handleRequest(P parameters);

	public void setControllers(Controller controllerBefore, Controller controllerAfter) {
		this.controllerBefore = controllerBefore;
		this.controllerAfter = controllerAfter;
	}

	/**
	 * The controller's evaluated reference values are written into parameters before invoking it,
	 * so the same parameters object carries whichever controller ran last.
	 */
	private DescriptionResponse execControllerBefore(P parameters, IAttributesHandler handler) {
		if (controllerBefore == null) {
			return null;
		}

		parameters.setControllerParameters(controllerBefore.getParameters());
		return controllerBefore.exec(parameters, handler);
	}

	private DescriptionResponse execControllerAfter(P parameters, DescriptionResponse response,
			IAttributesHandler handler) {
		if (controllerAfter == null) {
			return null;
		}

		parameters.setControllerParameters(controllerAfter.getParameters());
		return controllerAfter.exec(parameters, response, handler);
	}

	public DescriptionResponse handleRequest(DescriptionInput input) {
		P parameters = createRequestParameters(input);

		DescriptionResponse response = execControllerBefore(parameters, input.getAttributesHandler());
		if (response == null) {
			try {
				// Only the subclass call is wrapped; exceptions from either controller propagate
				// unwrapped.
				response = handleRequest(parameters);
			} catch (Exception e) {
				// The "_id" request parameter names the failing control in the message when
				// present.
				String[] arrayId = input.getParameterMap().get("_id");
				if (arrayId != null && arrayId.length > 0) {
					throw new RuntimeException(
							String.format("Ocorreu um problema no request Ajax do controle '%s'", arrayId[0]), e);
				} else {
					throw new RuntimeException("Ocorreu um problema no request Ajax", e);
				}
			}
			DescriptionResponse response2 = execControllerAfter(parameters, response, input.getAttributesHandler());
			if (response2 != null) {
				response = response2;
			}
		}

		return response;

	}

	@Override
	public void handleRequest(DescriptionInput input, DescriptionOutput output) {
		DescriptionResponse response = handleRequest(input);
		setPrintResponse(output, response);
		output.setResponse(response);
	}

	/**
	 * Subclasses may override to change headers; the response argument is unused here.
	 */
	protected void setPrintResponse(DescriptionOutput output, DescriptionResponse response) {
		output.setContentType("application/json");
		output.setCharacterEncoding("UTF-8");
	}

	public Controller getControllerBefore() {
		return controllerBefore;
	}

	public Controller getControllerAfter() {
		return controllerAfter;
	}
}
