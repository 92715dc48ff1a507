/*
 * Builds a command that makes the client refresh one control, passing an allowSelfRefresh flag
 * along with it. The output shape depends on the ExtJS version.
 */
package techne.control.description.command;

import org.json.JSONException;
import org.json.JSONObject;

import techne.StrLib;
import techne.TechneException;
import techne.config.ExtJSConfig;
import techne.control.util.JavaScriptCommandLineHelper;

/**
 * RefreshCommand é uma classe utilizada para criar comandos que executam operações de invalidação do controle no lado JavaScript.
 *
 */
public class RefreshCommand extends Command {
	private String controleId;
	private boolean allowSelfRefresh;
	
	public RefreshCommand(String aControleId) {
		// Defaults allowSelfRefresh to false.
		this(aControleId, false);
	}
	
	public RefreshCommand(String aControleId, boolean aAllowSelfRefresh) {
		if (StrLib.isEmpty(aControleId)) {
			throw new TechneException("refreshCommand: id do controle não informado ou nulo");
		}
		
		this.controleId = aControleId;
		this.allowSelfRefresh = aAllowSelfRefresh;
	}

	@Override
	public JSONObject toJson() {
		try {
			JSONObject refreshCommand = new JSONObject();
			// Version 4 writes only a refreshControl call with the id and flag in jsCode. Other
			// versions write only an action named invalidate, with id and allowSelfRefresh in
			// params. The client must read whichever shape matches its version.
			if (ExtJSConfig.isVersion4()) {
				JavaScriptCommandLineHelper helper = new JavaScriptCommandLineHelper("refreshControl");
				helper.addParameter(controleId);
				helper.addParameter(allowSelfRefresh);
				refreshCommand.put("jsCode", helper.getCode());
			} else {
				refreshCommand.put("action", "invalidate");
				JSONObject params = new JSONObject(); 
				params.put("id", controleId);
				params.put("allowSelfRefresh", allowSelfRefresh);
				refreshCommand.put("params", params);
			}
			return refreshCommand;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
}
