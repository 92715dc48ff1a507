package techne.control.description.command;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import techne.StrLib;
import techne.TechneException;

/**
 * CommandButtons are used by callback commands such as PromptCommand. They encapsulate the
 * label and the action of a button.
 *
 */
public class CommandButton {
	/**
	 * Must be non-empty, as checked by the constructor.
	 */
	private String text;

	/**
	 * Commands are serialized in the order they were added.
	 */
	private List<Command> commands;

	/**
	 * Creates a new CommandButton.
	 * @param aText the label of the button
	 */
	public CommandButton(String aText) {
		if (StrLib.isEmpty(aText)) {
			throw new TechneException(
					"CommandButton: texto do botão não pode ser nulo");
		}

		this.text = aText;
		this.commands = new ArrayList<Command>();
	}

	/**
	 * Returns the label of this CommandButton.
	 * @return the label of the button
	 */
	public String getText() {
		return text;
	}

	/**
	 * Returns the list of commands of this CommandButton.
	 * @return the list of commands of the button
	 */
	public List<Command> getCommands() {
		// Returns the internal list itself, so changes made through it affect later serialization.
		return commands;
	}

	/**
	 * Adds a command to the button.
	 * @param aCommand the command to be added
	 */
	public void addCommand(Command aCommand) {
		commands.add(aCommand);
	}
	
	// jsonificador
	public JSONObject toJson() {
		JSONObject buttonObject = new JSONObject();
		try {
			buttonObject.put("text", text);
			buttonObject.put("commands", commandsAsJsonArray());
			return buttonObject;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	// jsonificador

	private JSONArray commandsAsJsonArray() {
		// Each command is converted when toJson runs, so it reflects the commands' state at that
		// moment.
		JSONArray jsonArray = new JSONArray();

		for (Command eachCommand : commands) {
			jsonArray.put(eachCommand.toJson());
		}

		return jsonArray;
	}

}
