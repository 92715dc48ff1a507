/*
 * Loads the shared in-memory layout and example databases once. It then checks that converting a
 * page whose component sets a property its class does not define fails with the property's name.
 * Closing commits and releases the layout connection after all tests.
 */
package techne.control.base;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import techne.ExemploDb;
import techne.XmlLib;
import techne.cronos.PadTela;
import techne.layout.ComponenteTreeXmlConverter;
import techne.layout.db.LayoutConnection;

/**
 * A page read against the base classes (techne/crodata/classes.xml) of the tests' in-memory
 * layout database.
 */
class ClassesExemploTest {

	@BeforeAll
	static void loadClassesAndExample() throws Throwable {
		// Goes through ExemploDb, because the first JNDI binding in the shared JVM wins.
		ExemploDb.load();
	}

	@AfterAll
	static void restore() throws Exception {
		// Commits before closing, so data written by these tests is not left pending.
		LayoutConnection.get().commit();
		LayoutConnection.close();
	}

	@Test
	void unknownPropertyInAPageIsRefused() throws Exception {
		ClassesTrees classest = Classes.getClassesTrees();
		String page = "<transacao nome='p'><layout><componente nome='p' classe='component/page'/><layouts><layout>"
				+ "<componente nome='txt' classe='component/control/value/textBox'><propriedades>"
				+ "<propriedade nome='caption' valor='Nome'/>%s</propriedades></componente>"
				+ "</layout></layouts></layout></transacao>";

		// The same page without the extra property must convert, so the later failure comes only
		// from the unknown property.
		new ComponenteTreeXmlConverter(parse(String.format(page, "")), PadTela.FABRICA, classest);
		Document unknown = parse(String.format(page, "<propriedade nome='naoExiste' valor='x'/>"));
		RuntimeException e = assertThrows(RuntimeException.class, () -> new ComponenteTreeXmlConverter(unknown, PadTela.FABRICA, classest));
		// The message must quote the offending property name.
		assertTrue(e.getMessage().contains("'naoExiste'"), e.getMessage());
	}

	private static Document parse(String xml) throws Exception {
		return XmlLib.parseXml(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}
}
