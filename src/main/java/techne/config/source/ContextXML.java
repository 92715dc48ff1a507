/*
 * Parameter source that answers each lookup by asking Globals for the context parameter of that
 * name.
 */
package techne.config.source;

import techne.Globals;

public class ContextXML implements ParameterSource {

	@Override
	public String getProperty(String parameterName) {
		return Globals.getContextParameter(parameterName);
	}

}
