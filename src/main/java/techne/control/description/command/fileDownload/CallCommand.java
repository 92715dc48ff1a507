/*
 * Command that targets one control id with the fixed method name fileDownloadCall and returns a
 * null argument array.
 */
package techne.control.description.command.fileDownload;

import techne.control.description.command.APICommand;

class CallCommand extends APICommand {
	
	public static final String METHOD = "fileDownloadCall";
	
	public CallCommand(String controlId) {
		super(controlId, METHOD);
	}

	@Override
	protected Object[] getArguments() {
		return null;
	}
	
}
