/*
 * Command that targets one control id with the fixed method name linkMethodCall and returns a null
 * argument array.
 */
package techne.control.description.command.linkMethod;

import techne.control.description.command.APICommand;

class CallCommand extends APICommand {
	
	public static final String METHOD = "linkMethodCall";
	
	public CallCommand(String controlId) {
		super(controlId, METHOD);
	}

	@Override
	protected Object[] getArguments() {
		return null;
	}

}
