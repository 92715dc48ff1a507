/*
 * For the stored control id, builds a new fileDownloadCall command each time call() is invoked.
 */
package techne.control.description.command.fileDownload;

import techne.control.description.command.APICommand;

public class FileDownloadAPI {
	
	private final String id;
	
	public FileDownloadAPI(String id) {
		this.id = id;
	}

	public APICommand call() {
		return new CallCommand(this.id);
	}

}
