/*
 * Command that targets one control id with the fixed method name deleteRecord and returns a null
 * argument array.
 */
package techne.control.description.command.recordPanel;

import techne.control.description.command.APICommand;

public class DeleteRecordCommand extends APICommand {
	
	public static final String METHOD = "deleteRecord";

	public DeleteRecordCommand(String controlId) {
		super(controlId, METHOD);
	}

	@Override
	protected Object[] getArguments() {
		return null;
	}

}
