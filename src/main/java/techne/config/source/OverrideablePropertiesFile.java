package techne.config.source;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * A properties file read once from the class path; a system property of the same key overrides
 * its value. A missing file gives no values.
 */
public class OverrideablePropertiesFile implements ParameterSource {

	private final Properties properties = new Properties();

	public OverrideablePropertiesFile(String resource) {
		// Not through Globals.classLoader: CronosVersion reads this file while Globals initialises.
		try (InputStream stream = OverrideablePropertiesFile.class.getClassLoader().getResourceAsStream(resource)) {
			if (stream != null) {
				properties.load(stream);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public String getProperty(String parameterName) {
		return System.getProperty(parameterName, properties.getProperty(parameterName));
	}
}
