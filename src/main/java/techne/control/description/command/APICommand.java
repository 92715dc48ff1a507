package techne.control.description.command;

import org.json.JSONException;
import org.json.JSONObject;

import techne.config.ExtJSConfig;
import techne.control.util.JavaScriptCommandLineHelper;

/**
 * The APICommand descendat command class is used by Techne classes to construct calls to API commands.
 * Suppose a command that can be executed by executing myControl.doSomething('123', 'abc'). This is
 * the same as executing the following in Javascript:<BR>
 * <BR>
 * <code>
 * Ext.getCmp('myControl').doSomething('123', 'abc');
 * </code><BR>
 * <BR>
 * A generic APICommand would encapsulate this action.
 */
public abstract class APICommand extends Command {

	private final String controlId;
	
	private final String method;
	
	/**
	 * Constructs a new APICommand.
	 * @param aControlId the id of the control
	 * @param aMethod the name of the method
	 */
	public APICommand(String aControlId, String aMethod) {
		this.controlId = aControlId;
		this.method = aMethod;
	}

	/**
	 * Should return the arguments of the method to be called.
	 * @return the list of arguments for the method call
	 */
	protected abstract Object[] getArguments();

	/**
	 * Returns the instance as a JSONObject.
	 * @return the JSONObject containing into the right format
	 */
	@Override
	public JSONObject toJson() {
		try {
			JSONObject command = new JSONObject();
			
			String getControlCode;

			// In ExtJS 4 mode the control and method are resolved together by
			// Techne.core.Commands.getControlFunction(id, method). Otherwise the method name is
			// appended as a property access on Ext.getCmp(id).
			if (ExtJSConfig.isVersion4()) {
				JavaScriptCommandLineHelper innerHelper = new JavaScriptCommandLineHelper(
						"Techne.core.Commands.getControlFunction");
				innerHelper.addParameter(controlId);
				innerHelper.addParameter(method);
				getControlCode = innerHelper.getCode(false);
			} else {
				JavaScriptCommandLineHelper innerHelper = new JavaScriptCommandLineHelper(
						"Ext.getCmp");
				innerHelper.addParameter(controlId);
				getControlCode = innerHelper.getCode(false) + "." + method;
			}

			// The lookup expression is both the function called and the condition passed to
			// conditionToExecute, so the call is guarded by the same lookup it invokes.
			JavaScriptCommandLineHelper helper = new JavaScriptCommandLineHelper(
					getControlCode);
			helper.conditionToExecute(getControlCode);
			// arguments
			if (getArguments() != null) {
				for (Object anObject : getArguments()) {
					helper.addParameter(anObject);
				}
			}
			command.put("jsCode", helper.getCode());
			return command;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
	

}
