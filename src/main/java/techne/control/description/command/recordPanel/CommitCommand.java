/*
 * Command that targets one control id with the fixed method name commit and returns a null
 * argument array.
 */
package techne.control.description.command.recordPanel;

import techne.control.description.command.APICommand;

class CommitCommand extends APICommand {
	
	public static final String METHOD = "commit";
	
	public CommitCommand(String controlId) {
		super(controlId, METHOD);
	}
	
	@Override
	protected Object[] getArguments() {
		return null;
	}

}
