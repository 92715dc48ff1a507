/*
 * Builds a single hide call that covers one or more control ids.
 */
package techne.control.description.command;

import org.json.JSONException;
import org.json.JSONObject;

import techne.TechneException;
import techne.control.util.JavaScriptCommandLineHelper;

/**
 * Responsible for creating JavaScript order of hiding control
 *
 */
public class HideCommand extends Command {
	
	private String[] idsControles;

	/**
	 * Construtor da classe
	 * @param idsControles
	 */
	public HideCommand(String... idsControles) {

		// Only a null or empty id array is rejected; null or empty ids inside the array pass
		// unchecked. The array is stored as given, not copied.
		if (idsControles == null || idsControles.length == 0) {
			throw new TechneException(
					"hideCommand: id do controle não informado ou nulo");
		}
		this.idsControles = idsControles;
	}
	
	@Override
	public JSONObject toJson() {
		try {
			JavaScriptCommandLineHelper jsBuilder = new JavaScriptCommandLineHelper(
					"hide");
			// Each id becomes its own argument in the given order, so ids "a" and "b" give one
			// hide call with two arguments.
			for(String idControle : idsControles){
				jsBuilder.addParameter(idControle);
			}
			JSONObject hideCommand = new JSONObject();
			hideCommand.put("jsCode", jsBuilder.getCode());
			return hideCommand;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
}
