package techne.control.description.command;

import org.json.JSONException;
import org.json.JSONObject;

import techne.StrLib;
import techne.TechneException;
import techne.control.util.JavaScriptCommandLineHelper;

/**
 * Responsible for creating JavaScript order to change the label of a component.
 *
 */
public class SetCaptionCommand extends Command {
	
	private String controleId;
	
	private String newCaption;

	/**
	 * Constructs a new SetCaptionCommand
	 * @param aControlId the id of the component to have its label changed
	 * @param aNewCaption the new label to the component. Passing null empties the label
	 */
	public SetCaptionCommand(String aControlId, Object aNewCaption) {

		if (StrLib.isEmpty(aControlId)) {
			throw new TechneException(
					"setCaptionCommand: id do controle não informado ou nulo");
		}

		this.controleId = aControlId;

		// The caption is turned into a string once here, so later changes to the passed object do
		// not show. A null argument leaves newCaption null.
		if (aNewCaption != null) {
			this.newCaption = aNewCaption.toString();
		}

	}
	
	/**
	 * Returns the instance as a JSONObject.
	 * @return the JSONObject containing into the right format
	 */
	@Override
	public JSONObject toJson() {
		try {
			JavaScriptCommandLineHelper helper = new JavaScriptCommandLineHelper(
					"setCaption");
			helper.addParameter(controleId);
			helper.addParameter(newCaption);

			JSONObject setCaptionCommand = new JSONObject();
			setCaptionCommand.put("jsCode", helper.getCode());
			return setCaptionCommand;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
}
