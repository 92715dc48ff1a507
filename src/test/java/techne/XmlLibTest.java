/*
 * Tests XmlLib at two levels. It checks the null or empty results for missing sources and null
 * contexts. It then checks that a layout document declared as ISO-8859-1 is parsed, queried and
 * written back in that encoding with its non-ASCII text intact.
 */
package techne;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import techne.control.description.DescriptionInput;
import techne.control.description.parameter.LayoutParameters;

class XmlLibTest {

	@Test
	void missingSourcesAndContextsGiveNull(@TempDir File dir) throws Exception {
		// Every missing source gives null: a null path, a file that does not exist, an absent
		// class-path resource and a null stream. None of them throws.
		assertNull(XmlLib.parseXml((String) null));
		assertNull(XmlLib.parseXml(new File(dir, "nada.xml").getPath()));
		assertNull(XmlLib.parseXml("nada/nada.xml", getClass().getClassLoader()));
		assertNull(XmlLib.parseXml((InputStream) null));
		assertNull(XmlLib.selectSingleNode(null, "/transacao"));
		// A null context gives an empty list, not null.
		assertTrue(XmlLib.selectNodes(null, "componente").isEmpty());
		// Without an XML declaration, the encoding reported is UTF-8.
		assertEquals("UTF-8", XmlLib.extractXmlEncoding("<transacao/>"));
	}

	@Test
	void layoutXmlIsReadAndWrittenInTheEncodingOfItsHeader() throws Exception {
		// The declared encoding is ISO-8859-1 and the value "Ação" has non-ASCII letters, so a
		// wrong charset anywhere would garble it.
		String xml = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><transacao><componentes>"
				+ "<componente nome=\"a\"><propriedades><propriedade nome=\"title\" valor=\"Ação\"/></propriedades></componente>"
				+ "<componente nome=\"b\"/></componentes></transacao>";
		// The document is built the way a request sends it, from an "xml" parameter read by
		// LayoutParameters.
		Document doc = new LayoutParameters(new DescriptionInput(Collections.singletonMap("xml", new String[] { xml }))).getXml();

		Node valor = XmlLib.selectSingleNode(doc, "//propriedade[@nome='title']/@valor");
		assertEquals("Ação", valor.getNodeValue());
		List<Node> componentes = XmlLib.selectNodesByName(doc, "componente");
		assertEquals(Collections.singletonMap("title", "Ação"), XmlLib.getPropertyMap((Element) componentes.get(0)));
		// The index is zero-based among same-named siblings, so the second componente gives 1.
		assertEquals(1, XmlLib.indexOf((Element) componentes.get(1), "componente"));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XmlLib.print(doc, doc.getXmlEncoding(), out);
		// Decoding the bytes as ISO-8859-1 only yields "Ação" if the writer used that charset and
		// not UTF-8.
		String written = out.toString(StandardCharsets.ISO_8859_1.name());
		assertEquals("ISO-8859-1", XmlLib.extractXmlEncoding(written));
		assertTrue(written.contains("valor=\"Ação\""));
	}
}
