/*
 * Builds a command that closes the popup window, using a shape that depends on the ExtJS version.
 */
package techne.control.description.command;

import org.json.JSONException;
import org.json.JSONObject;

import techne.config.ExtJSConfig;
import techne.control.util.JavaScriptCommandLineHelper;

/**
 * Command para fechar janela popup
 *
 */
public class ClosePopupCommand extends Command {
	
	/**
	 * Construtor da classe
	 */
	public ClosePopupCommand() {
	}

	@Override
	public JSONObject toJson() {
		try {
			JSONObject closePopupCommand = new JSONObject();
			// Version 4 gets only a closePopupWindow call with no arguments in jsCode; other
			// versions get only an action with an empty params object.
			if (ExtJSConfig.isVersion4()) {
				JavaScriptCommandLineHelper helper = new JavaScriptCommandLineHelper(
						"closePopupWindow");
				closePopupCommand.put("jsCode", helper.getCode());
			} else {
				closePopupCommand.put("action", "closePopup");
				closePopupCommand.put("params", new JSONObject());
			}
			return closePopupCommand;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
}
