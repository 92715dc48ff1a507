/*
 * Describes a call to save on an editor grid control; there are no arguments, so getArguments
 * returns null.
 */
package techne.control.description.command.editorGrid;

import techne.control.description.command.APICommand;

class SaveCommand extends APICommand {

	public static final String METHOD = "save";

	public SaveCommand(String controlId) {
		super(controlId, METHOD);
	}

	@Override
	protected Object[] getArguments() {
		return null;
	}

}
