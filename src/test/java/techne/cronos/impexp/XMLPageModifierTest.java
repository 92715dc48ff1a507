/*
 * Runs the mains of the page-modifier tools against a copy of the pessoa.xml page from the test
 * resources, and reads the page back with XmlLib. Each test starts from a fresh copy in its own
 * temporary directory, which is passed to the tool as -path.
 */
package techne.cronos.impexp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import techne.XmlLib;

public class XMLPageModifierTest {

	@TempDir
	Path dir;

	private Path copyPage() throws Exception {
		// Kept under trans/cadastro, as in the crodata tree the resource comes from.
		Path page = dir.resolve("trans/cadastro/pessoa.xml");
		Files.createDirectories(page.getParent());
		// Reads the page from the test class path, not from the file system.
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("ferramentas/crodata/trans/cadastro/pessoa.xml")) {
			Files.copy(in, page);
		}
		return page;
	}

	@Test
	void pageDateModifierWritesTheDateIntoThePage() throws Exception {
		Path page = copyPage();
		// With -replaceFile true, the tool writes its change back into the page itself.
		PageDateModifier.main(new String[] { "-path", dir.toString(), "-replaceFile", "true" });
		String data = XmlLib.parseXml(page.toFile()).getDocumentElement().getAttribute("data");
		// The attribute must be two digits, two digits and four digits separated by slashes, then
		// hours and minutes, and must differ from the fixed value on this line.
		assertTrue(data.matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d") && !"12/01/2026 10:00".equals(data), data);
	}

	@Test
	void searchBoxOnAfterSearchWritesOnlyWithReplaceFile() throws Exception {
		Path page = copyPage();
		String xpath = "//componente[@nome='pesquisa']/propriedades/propriedade[@nome='onAfterSearch']";

		// Without -replaceFile the page on disk is left as it was, so the property is still
		// absent.
		SearchBoxOnAfterSearchModifier.main(new String[] { "-path", dir.toString() });
		assertEquals(null, XmlLib.selectSingleNode(XmlLib.parseXml(page.toFile()), xpath));

		SearchBoxOnAfterSearchModifier.main(new String[] { "-path", dir.toString(), "-replaceFile", "true" });
		Document doc = XmlLib.parseXml(page.toFile());
		assertNotNull(XmlLib.selectSingleNode(doc, xpath));
		assertTrue(((Element) XmlLib.selectSingleNode(doc, xpath)).getAttribute("valor").contains("setValue('')"));
	}

	@Test
	void withoutPathFails() {
		// A missing -path ends the main with a RuntimeException carrying this message.
		RuntimeException e = assertThrows(RuntimeException.class, () -> SearchBoxWidthModifier.main(new String[] { "-replaceFile", "true" }));
		assertEquals("Argumento -path não informado.", e.getMessage());
	}
}
