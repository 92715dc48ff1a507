package techne;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import techne.config.ExtJSConfig;

/**
 * Globals on the plain class path of JDK 17: its class loader, the version of cronos.properties and
 * the parameters read after the init parameters are applied.
 */
class GlobalsTest {

	@Test
	void initialisesWithClassLoaderAndVersion() throws Exception {
		assertSame(Globals.class, Globals.classLoader.loadClass("techne.Globals"));
		Properties properties = new Properties();
		try (InputStream stream = Globals.classLoader.getResourceAsStream("cronos.properties")) {
			properties.load(stream);
		}
		assertEquals(CronosVersion.fromString(properties.getProperty("cronos.version")), Globals.CRONOS_VERSION);
	}

	@Test
	void systemPropertyOverridesCronosProperties() {
		System.setProperty("cronos.build.git-hash", "0a1b2c3");
		try {
			assertEquals("0a1b2c3", CronosVersion.getBuiltGitHash());
		} finally {
			System.clearProperty("cronos.build.git-hash");
		}
	}

	@Test
	void parametersFollowTheInitParameters() {
		Map<String, String> init = new HashMap<>();
		init.put("defaultApplication", "exemplo");
		init.put("debugMode", "true");
		init.put("extRequestTimeout", "30");
		Globals.applyInitParameters(init);
		assertTrue(ExtJSConfig.DEBUG_MODE.getBooleanValue());
		assertEquals(30, ExtJSConfig.EXT_REQUEST_TIMEOUT.getIntegerValue());

		init.remove("debugMode");
		init.remove("extRequestTimeout");
		Globals.applyInitParameters(init);
		assertFalse(ExtJSConfig.DEBUG_MODE.getBooleanValue());
		assertEquals(0, ExtJSConfig.EXT_REQUEST_TIMEOUT.getIntegerValue());
	}
}
