package techne.control.description.command;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Esse Command deve ser utilizado para executar uma string de codigo JavaScript no lado cliente.
 */
public class ExecuteJSCommand extends Command {
	
	private String jscode;
	
	/**
	 * Construtor da classe.
	 * @param jscode
	 */
	public ExecuteJSCommand(String jscode) {
		this.jscode = jscode;
	}

	@Override
	public JSONObject toJson() {
		try {
			JSONObject command = new JSONObject();
			// The string goes out as jsCode unchanged, without passing through
			// JavaScriptCommandLineHelper.
			command.put("jsCode", jscode);
			return command;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
	

}
