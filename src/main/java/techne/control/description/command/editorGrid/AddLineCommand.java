/*
 * Describes a call to addLine on an editor grid control; it takes no arguments, so getArguments
 * returns null.
 */
package techne.control.description.command.editorGrid;

import techne.control.description.command.APICommand;

class AddLineCommand extends APICommand {

	public static final String METHOD = "addLine";

	public AddLineCommand(String controlId) {
		super(controlId, METHOD);
	}

	@Override
	protected Object[] getArguments() {
		return null;
	}
}
