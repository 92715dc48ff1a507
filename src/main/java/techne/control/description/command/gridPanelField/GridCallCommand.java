/*
 * Grid command holding a control id, a method name and an optional row, which is sent as the only
 * argument when it is set.
 */
package techne.control.description.command.gridPanelField;

import techne.control.description.command.APICommand;

class GridCallCommand extends APICommand {
	
	private static int SELECTED = -1;
	private int rowIndex;

	public GridCallCommand(String controlId, String method) {
		super(controlId, method);
		this.rowIndex = SELECTED;
	}
	
	public GridCallCommand(String controlId, String method, int rowIndex) {
		super(controlId, method);
		if (rowIndex < 0) {
			throw new IllegalArgumentException("Índice de coluna não pode ser negativo");
		}
		this.rowIndex = rowIndex;
	}

	@Override
	protected Object[] getArguments() {
		// Example: row 3 gives {3}, while the no-row constructor stores -1 and gives null.
		if (this.rowIndex >= 0) return new Object[]{this.rowIndex};
		else return null;
	}
	
}
