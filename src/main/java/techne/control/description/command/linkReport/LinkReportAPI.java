/*
 * For the stored control id, builds a new linkReportCall command each time call() is invoked.
 */
package techne.control.description.command.linkReport;

import techne.control.description.command.APICommand;

public class LinkReportAPI {
	
	private final String id;
	
	public LinkReportAPI(String id) {
		this.id = id;
	}
	
	public APICommand call() {
		return new CallCommand(this.id);
	}

}
