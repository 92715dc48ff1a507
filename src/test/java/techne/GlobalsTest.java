/*
 * Checks that Globals loads its own classes through Globals.classLoader and takes CRONOS_VERSION
 * from cronos.properties on the class path. It also checks that enabling exception display without
 * a maximum leaves MAX_CAUSES at 5.
 */
package techne;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * Globals on the plain class path of JDK 17: its class loader and the version of cronos.properties.
 */
class GlobalsTest {

	@Test
	void initialisesWithClassLoaderAndVersion() throws Exception {
		// The same Class object proves that classLoader resolves to the loader that defined
		// Globals.
		assertSame(Globals.class, Globals.classLoader.loadClass("techne.Globals"));
		Properties properties = new Properties();
		try (InputStream stream = Globals.classLoader.getResourceAsStream("cronos.properties")) {
			properties.load(stream);
		}
		assertEquals(CronosVersion.fromString(properties.getProperty("cronos.version")), Globals.CRONOS_VERSION);
	}

	@Test
	void showingExceptionsWithoutMaxCausesKeepsTheDefault() {
		try {
			// No "maxCauses" entry is given, so the default must stay.
			Globals.applyInitParameters(Map.of("defaultApplication", "exemplo", "enableShowExceptions", "true"));
			assertEquals(5, Globals.MAX_CAUSES);
		} finally {
			// Globals fields are static and the tests share one JVM, so the flag set by the init
			// parameters is turned back off.
			Globals.SHOW_EXCEPTIONS = false;
		}
	}
}
