/*
 * Describes a call to remove on an editor grid control, for either the current selection or a
 * given 0-based row.
 */
package techne.control.description.command.editorGrid;

import techne.control.description.command.APICommand;

class RemoveCommand extends APICommand {

	public static final String METHOD = "remove";

	/**
	 * -1 marks the selection case, where getArguments returns null. An explicit index of -1
	 * therefore also targets the selection, while any other index, such as 3, becomes the single
	 * argument {3}.
	 */
	private static int SELECTED = -1;

	private int rowIndex;

	public RemoveCommand(String controlId) {
		super(controlId, METHOD);
		this.rowIndex = SELECTED;
	}

	public RemoveCommand(String controlId, int rowIndex) {
		super(controlId, METHOD);
		this.rowIndex = rowIndex;
	}

	@Override
	protected Object[] getArguments() {
		return (rowIndex == SELECTED ? null : new Object[] { rowIndex });
	}

}
