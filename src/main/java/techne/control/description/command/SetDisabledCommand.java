package techne.control.description.command;

import org.json.JSONException;
import org.json.JSONObject;

import techne.StrLib;
import techne.TechneException;
import techne.control.util.JavaScriptCommandLineHelper;

/**
 * Responsible for creating JavaScript order to set the value of the "disabled" attribute of a component.
 *
 */
public class SetDisabledCommand extends Command {
	
	private String controleId;
	
	private boolean newDisabled;
	
	/**
	 * Construtor da classe.
	 * @param aControleId
	 * @param aNewDisabled
	 */
	public SetDisabledCommand(String aControleId, Object aNewDisabled) {

		if (StrLib.isEmpty(aControleId)) {
			throw new TechneException(
					"setDisabledCommand: id do controle não informado ou nulo");
		}

		this.controleId = aControleId;

		// Boolean.parseBoolean gives true only for "true" in any letter case. "1", "yes" or a null
		// argument leave the control enabled (false).
		if (aNewDisabled != null) {
			this.newDisabled = Boolean.parseBoolean(aNewDisabled.toString());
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
					"setDisabled");
			helper.addParameter(controleId);
			helper.addParameter(newDisabled);

			JSONObject setReadOnlyCommand = new JSONObject();
			setReadOnlyCommand.put("jsCode", helper.getCode());
			return setReadOnlyCommand;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

}
