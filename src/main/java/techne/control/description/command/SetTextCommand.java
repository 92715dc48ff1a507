/*
 * Builds a jsCode call to setText with a control id and the new text. The value is turned into a
 * string in the constructor, so later changes to the object passed in do not reach the output.
 */
package techne.control.description.command;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import techne.StrLib;
import techne.TechneException;
import techne.control.util.JavaScriptCommandLineHelper;

public class SetTextCommand extends Command {

	private final String controleId;
	private final String newValue;

	/**
	 * forceValue is ignored here; the call just delegates to the two-argument constructor.
	 */
	@Deprecated
	public SetTextCommand(String controleId, Object newValue, boolean forceValue) {
		this(controleId, newValue);
	}

	public SetTextCommand(String controleId, Object newValue) {
		super();

		if (StrLib.isEmpty(controleId)) {
			throw new TechneException(
					"SetTextCommand: id do controle não informado ou nulo");
		}

		this.controleId = controleId;
		if (newValue != null) {
			// Dates are converted with StrLib.toInvariantString instead of Date.toString, and
			// other values use their own toString. A null value is stored as null and handed to
			// the helper as such.
			if (newValue instanceof Date) {
				this.newValue = StrLib.toInvariantString(newValue);
			} else {
				this.newValue = newValue.toString();
			}
		} else {
			this.newValue = null;
		}
	}

	@Override
	public JSONObject toJson() {
		try {
			JavaScriptCommandLineHelper helper = new JavaScriptCommandLineHelper("setText");
			helper.addParameter(controleId);
			helper.addParameter(newValue);

			JSONObject setTextCommand = new JSONObject();
			setTextCommand.put("jsCode", helper.getCode());
			return setTextCommand;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
}
