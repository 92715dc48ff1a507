/*
 * Holds the on/off web socket setting, read from the context parameter "webSocket" with default
 * "false", and a fixed endpoint path; both are logged once when the class is first initialized.
 */
package techne.config;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import techne.config.source.ParameterSource;

public class WebSocketConfig {

	private static Logger LOGGER = LoggerFactory
			.getLogger(ExtJSConfig.class.getName());

	public static final ParameterHolder IS_ACTIVE = new ParameterHolder(
			"webSocket", "false", ParameterSource.CONTEXT_XML);

	/**
	 * Fixed path, not read from any parameter source.
	 */
	public static final String APPLET_URL = "/echoAll";

	static {
		LOGGER.info("WebSocketConfig.ACTIVE     : " + IS_ACTIVE.getValue());
		LOGGER.info("WebSocketConfig.APPLET_URL : " + APPLET_URL);
	}
}
