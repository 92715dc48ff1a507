/*
 * Keeps an ordered list of commands for subclasses. Subclasses add through addCommand, and
 * commandsAsJsonArray emits each command's JSON in insertion order.
 */
package techne.control.description.response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import techne.control.description.command.Command;

public abstract class ResponseBase implements Response {
    /**
     * Starts empty, so hasCommands is false until the first addCommand.
     */
    private List<Command> commands = new ArrayList<Command>();

    protected List<Command> getCommands() {
        return commands;
    }

    @Override
    public boolean hasCommands() {
        return commands.size() > 0;
    }

    @Override
    public JSONArray commandsAsJsonArray() {
        JSONArray jsonArray = new JSONArray();

        for (Command c : commands) {
            jsonArray.put(c.toJson());
        }

        return jsonArray;
    }

    protected void addCommand(Command command) {
        this.commands.add(command);
    }
}
