/*
 * Parameter source backed by JVM system properties; an unset property yields null.
 */
package techne.config.source;

public class SystemProperty implements ParameterSource {

	@Override
	public String getProperty(String parameterName) {
		return System.getProperty(parameterName);
	}

}
