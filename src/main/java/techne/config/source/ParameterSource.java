/*
 * Abstraction for where a named setting is read from, with two shared instances: context
 * parameters and JVM system properties.
 */
package techne.config.source;

public interface ParameterSource {

    public String getProperty(String parameterName);

	public static final ParameterSource CONTEXT_XML = new ContextXML();
    public static final ParameterSource SYSTEM_PROPERTY = new SystemProperty();
    
}
