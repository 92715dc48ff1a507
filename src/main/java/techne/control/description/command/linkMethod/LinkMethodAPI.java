/*
 * For the stored control id, builds a new linkMethodCall command each time call() is invoked.
 */
package techne.control.description.command.linkMethod;

import techne.control.description.command.APICommand;

public class LinkMethodAPI {
	
	private final String id;
	
	public LinkMethodAPI(String id) {
		this.id = id;
	}
	
	public APICommand call() {
		return new CallCommand(this.id);
	}

}
