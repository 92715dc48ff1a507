/*
 * Command that targets one control id with the fixed method name enterInsert and returns a null
 * argument array.
 */
package techne.control.description.command.recordPanel;

import techne.control.description.command.APICommand;

public class EnterInsertCommand extends APICommand {
	
	public static final String METHOD = "enterInsert";
	
	public EnterInsertCommand(String controlId) {
		super(controlId, METHOD);
	}

	@Override
	protected Object[] getArguments() {
		return null;
	}

}
