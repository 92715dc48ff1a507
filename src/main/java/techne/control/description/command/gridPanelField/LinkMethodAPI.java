/*
 * Builds linkMethodCall grid commands for one control id, either with no row, which gives no
 * arguments, or for a given non-negative row index.
 */
package techne.control.description.command.gridPanelField;

import techne.control.description.command.APICommand;

public class LinkMethodAPI {
	
	private final String id;
	
	public LinkMethodAPI(String id) {
		this.id = id;
	}
	
	public APICommand call() {
		return new GridCallCommand(this.id, "linkMethodCall");
	}
	
	public APICommand call(int rowIndex) {
		return new GridCallCommand(this.id, "linkMethodCall", rowIndex);
	}

}
