/*
 * Describes a call to removeAll on an editor grid control; it takes no arguments, which
 * getArguments signals by returning null.
 */
package techne.control.description.command.editorGrid;

import techne.control.description.command.APICommand;

class RemoveAllCommand extends APICommand {

	public static final String METHOD = "removeAll";

	public RemoveAllCommand(String controlId) {
		super(controlId, METHOD);
	}

	@Override
	protected Object[] getArguments() {
		return null;
	}

}
