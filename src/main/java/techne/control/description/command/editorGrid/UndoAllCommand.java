/*
 * Describes a call to undoAll on an editor grid control; it takes no arguments, which getArguments
 * signals by returning null.
 */
package techne.control.description.command.editorGrid;

import techne.control.description.command.APICommand;

class UndoAllCommand extends APICommand {

	public static final String METHOD = "undoAll";

	public UndoAllCommand(String controlId) {
		super(controlId, METHOD);
	}

	@Override
	protected Object[] getArguments() {
		return null;
	}

}
