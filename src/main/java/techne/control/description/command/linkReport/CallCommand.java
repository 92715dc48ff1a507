/*
 * Command that targets one control id with the fixed method name linkReportCall and returns a null
 * argument array.
 */
package techne.control.description.command.linkReport;

import techne.control.description.command.APICommand;

class CallCommand extends APICommand {

	public static final String METHOD = "linkReportCall";
	
	public CallCommand(String controlId) {
		super(controlId, METHOD);
	}

	@Override
	protected Object[] getArguments() {
		return null;
	}

}
