/*
 * Declares the ExtJS client settings as static ParameterHolder constants, each pairing a context
 * parameter name with a default value and reading it through ParameterSource.CONTEXT_XML.
 * isVersion4 tests the configured version string against a three-part pattern that starts with 4.
 * logExtSettings writes every current value to the log at info level, one line per setting.
 */
package techne.config;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import techne.config.source.ParameterSource;

public class ExtJSConfig {
    /**
     * String.matches needs the whole value to match, so "4.2.1" and "4.2.10"
     * match but the default "3.4.0" does not.
     */
    private static final String EXT4_REGEX = "4\\.\\d+\\.\\d+";
    /**
     * Logger for this class, used only by logExtSettings.
     */
    private static Logger LOGGER = LoggerFactory.getLogger(ExtJSConfig.class.getName());    
    
    public static final ParameterHolder EXT_VERSION = new ParameterHolder("extVersion", "3.4.0", ParameterSource.CONTEXT_XML);
    public static final ParameterHolder PATH_EXT = new ParameterHolder("extPath", "/script/lib/ext", ParameterSource.CONTEXT_XML);
    public static final ParameterHolder PATH_EXT_CUSTOM = new ParameterHolder("extCustomPath", "/script/ext", ParameterSource.CONTEXT_XML);
    public static final ParameterHolder DEBUG_MODE = new ParameterHolder("debugMode", "false", ParameterSource.CONTEXT_XML);
    public static final ParameterHolder EXT_REQUEST_TIMEOUT = new ParameterHolder("extRequestTimeout", "0", ParameterSource.CONTEXT_XML);
    public static final ParameterHolder EXT_AUTO_REFRESH_LIMIT = new ParameterHolder("extAutoRefreshLimit", "10", ParameterSource.CONTEXT_XML);
    
    /**
     * Static, so it can be called without an instance; a two-part value such as "4.2" returns
     * false because the pattern needs three numeric parts.
     */
    public static boolean isVersion4(){
    	return EXT_VERSION.getValue().matches(ExtJSConfig.EXT4_REGEX);
    }
    
    /**
     * An instance method although it reads only static values, so a caller needs an ExtJSConfig
     * object; each getValue call reads the current value at logging time.
     */
    public void logExtSettings() {
        LOGGER.info("EXT_VERSION            : " + EXT_VERSION.getValue());
        LOGGER.info("PATH_EXT               : " + PATH_EXT.getValue());
        LOGGER.info("PATH_EXT_CUSTOM        : " + PATH_EXT_CUSTOM.getValue());
        LOGGER.info("DEBUG_MODE             : " + DEBUG_MODE.getValue());
        LOGGER.info("EXT_REQUEST_TIMEOUT    : " + EXT_REQUEST_TIMEOUT.getValue());
        LOGGER.info("EXT_AUTO_REFRESH_LIMIT : " + EXT_AUTO_REFRESH_LIMIT.getValue());
    }
}
