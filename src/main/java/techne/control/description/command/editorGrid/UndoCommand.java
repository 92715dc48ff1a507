/*
 * Describes a call to undo on an editor grid control, for either the current selection or a given
 * 0-based row.
 */
package techne.control.description.command.editorGrid;

import techne.control.description.command.APICommand;

class UndoCommand extends APICommand {

	public static final String METHOD = "undo";

	/**
	 * -1 marks the selection case, where getArguments returns null. An explicit index of -1
	 * therefore behaves the same, while any other index, such as 2, becomes the single argument
	 * {2}.
	 */
	private static int SELECTED = -1;

	private int rowIndex;

	public UndoCommand(String controlId) {
		super(controlId, METHOD);
		this.rowIndex = SELECTED;
	}

	public UndoCommand(String controlId, int rowIndex) {
		super(controlId, METHOD);
		this.rowIndex = rowIndex;
	}

	@Override
	protected Object[] getArguments() {
		return (rowIndex == SELECTED ? null : new Object[] { rowIndex });
	}

}
