/*
 * Command that targets one control id with the fixed method name enterEdit and returns a null
 * argument array.
 */
package techne.control.description.command.recordPanel;

import techne.control.description.command.APICommand;

public class EnterEditCommand extends APICommand {
	
	public static final String METHOD = "enterEdit";
	
	public EnterEditCommand(String controlId) {
		super(controlId, METHOD);
	}

	@Override
	protected Object[] getArguments() {
		return null;
	}

}
