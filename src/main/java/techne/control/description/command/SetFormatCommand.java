package techne.control.description.command;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import techne.TechneException;

/**
 * Responsible for creating JavaScript order to change the format of a component.
 *
 */
public class SetFormatCommand extends Command {
	
	private String controleId;
	
	private String format;
	
	private Map<String, Object> formatConfig;

	/**
	 * Constructs a new SetFormatCommand
	 * @param aControlId the id of the component to have its format changed
	 * @param aNewFormatConfig the new format configuration to the component. Passing null or empty is not allowed
	 */
	public SetFormatCommand(String aControlId, Map<String, Object> aNewFormatConfig) {

		if (aControlId == null || aControlId.trim().isEmpty()) {
			throw new TechneException(
					"setFormatCommand: id do controle não informado ou nulo");
		}

		this.controleId = aControlId;

		// Each constructor sets exactly one of format and formatConfig and leaves the other null.
		if (aNewFormatConfig == null || aNewFormatConfig.isEmpty()) {			
			throw new TechneException(
					"setFormatCommand: configuração de formato vazio ou nulo"); 
		 } else {
			 this.formatConfig = aNewFormatConfig;
			 this.format = null;
		} 
	}
	
	public SetFormatCommand(String aControlId, String aNewFormat) {

		if (aControlId == null || aControlId.trim().isEmpty()) {
			throw new TechneException(
					"setFormatCommand: id do controle não informado ou nulo");
		}

		this.controleId = aControlId;

		if (aNewFormat == null || aNewFormat.isEmpty()) {			
			throw new TechneException(
					"setFormatCommand: configuração de formato vazio ou nulo"); 
		 } else {
			 this.format = aNewFormat;
			 this.formatConfig = null;
		} 
	}
	
	/**
	 * Returns the instance as a JSONObject.
	 * @return the JSONObject containing into the right format
	 */
	@Override
	public JSONObject toJson() {
		try {
			JSONObject setFormatCommand = new JSONObject();
			String format;
			
			// Guards the rule that only one of the two formats may be set.
			if(this.format != null && this.formatConfig != null){
				throw new TechneException(
						"setFormatCommand: configuração de formato duplicada"); 
			}
			
			if(this.formatConfig != null){
				// With a map, jsCode uses only its "format" entry, which must be a String or the
				// cast throws ClassCastException.
				format = (String) this.formatConfig.get("format");
			} else {
				format = this.format;
			}
			
			setFormatCommand.put("jsCode", "setFormat('" + escapeJs(controleId) + "', '" + escapeJs(format) + "')");
			setFormatCommand.put("action", "setformat");
			JSONObject params = new JSONObject();
			params.put("id", controleId);
			// params.formatConfig holds the whole map in one case and the plain format string in
			// the other.
			if(this.formatConfig != null){
				params.put("formatConfig", this.formatConfig);
			} else {
				params.put("formatConfig", format);
			}
			setFormatCommand.put("params", params);
			return setFormatCommand;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	private static String escapeJs(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}

}
