/*
 * Builds a command whose only output is a jsCode call to setReadOnly with the control id and a
 * boolean, assembled by JavaScriptCommandLineHelper; it has no action or params entries.
 */
package techne.control.description.command;

import org.json.JSONException;
import org.json.JSONObject;

import techne.StrLib;
import techne.TechneException;
import techne.control.util.JavaScriptCommandLineHelper;

public class SetReadOnlyCommand extends Command {

	private String controleId;
	private boolean newReadOnly;

	public SetReadOnlyCommand(String controleId, Object newReadOnly) {
		super();

		if (StrLib.isEmpty(controleId)) {
			throw new TechneException(
					"setReadOnlyCommand: id do controle não informado ou nulo");
		}

		this.controleId = controleId;
		// A null argument leaves the flag false. Otherwise its string form is parsed, so
		// Boolean.TRUE or "TRUE" give true, while "yes" or 1 give false.
		if (newReadOnly != null) {
			this.newReadOnly = Boolean.parseBoolean(newReadOnly.toString());
		}
	}

	@Override
	public JSONObject toJson() {
		try {
			JavaScriptCommandLineHelper helper = new JavaScriptCommandLineHelper(
					"setReadOnly");
			helper.addParameter(this.controleId);
			helper.addParameter(this.newReadOnly);

			JSONObject setReadOnlyCommand = new JSONObject();
			setReadOnlyCommand.put("jsCode", helper.getCode());
			return setReadOnlyCommand;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
}
