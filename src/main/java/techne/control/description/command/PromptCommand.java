package techne.control.description.command;

import org.json.JSONException;
import org.json.JSONObject;

import techne.TechneException;
import techne.control.util.JavaScriptCommandLineHelper;

/**
 * Generic mechanism for user interaction.
 *
 * It is a configurable prompt dialog.
 *
 */
public class PromptCommand extends Command {
	
	private String message;
	
	private CommandButton okButton;
	
	private CommandButton cancelButton;
	
	/**
	 * Constructs a new PromptCommand.
	 * @param aMessage the question to present to the user
	 * @param aOkButton the configuration of the OK button
	 * @param aCancelButton the configuration of the cancel button
	 */
	public PromptCommand(String aMessage, CommandButton aOkButton,
			CommandButton aCancelButton) {

		// The OK button is mandatory; the cancel button may be null.
		if (aOkButton == null) {
			throw new TechneException(
					"promptCommand: okButton não pode ser nulo");
		}

		// A null message is replaced so the prompt always has text.
		this.message = (aMessage != null) ? aMessage : "[sem mensagem]";
		this.okButton = aOkButton;
		this.cancelButton = aCancelButton;

	}

	/**
	 * Returns the instance as a JSONObject.
	 * @return the JSONObject containing into the right format
	 */
	@Override
	public JSONObject toJson() {
		try {
			JSONObject command = new JSONObject();
			JavaScriptCommandLineHelper helper = new JavaScriptCommandLineHelper(
					"prompt");
			helper.addParameter(message);
			
			// The buttons object always has "ok" and has "cancel" only when a cancel button was
			// given. It is emitted as prompt(message, buttons).
			JSONObject buttons = new JSONObject();
			
			buttons.put("ok", okButton.toJson());
			if (cancelButton != null)
				buttons.put("cancel", cancelButton.toJson());
			
			helper.addParameter(buttons);
			command.put("jsCode", helper.getCode());
			return command;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
}
