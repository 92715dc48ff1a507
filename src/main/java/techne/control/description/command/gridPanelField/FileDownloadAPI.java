/*
 * Builds fileDownloadCall grid commands for one control id, either with no row, which gives no
 * arguments, or for a given non-negative row index.
 */
package techne.control.description.command.gridPanelField;

import techne.control.description.command.APICommand;

public class FileDownloadAPI {
	
	private final String id;
	
	public FileDownloadAPI(String id) {
		this.id = id;
	}
	
	public APICommand call() {
		return new GridCallCommand(this.id, "fileDownloadCall");
	}
	
	public APICommand call(int rowIndex) {
		return new GridCallCommand(this.id, "fileDownloadCall", rowIndex);
	}

}
