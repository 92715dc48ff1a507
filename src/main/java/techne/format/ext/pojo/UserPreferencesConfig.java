/*
 * Collects per-control preference content into one JSON object keyed by control id, rethrowing a
 * checked JSONException as a RuntimeException.
 */
package techne.format.ext.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPreferencesConfig {

	public JSONObject controles;
	
	public UserPreferencesConfig() {
		this.controles = new JSONObject();
	}
	
	public void addControle(String controleId, String conteudo) {
		try {
			// Putting an id that already exists overwrites its earlier content.
			this.controles.put(controleId, conteudo);			
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
	
}
