/*
 * Builds the XML for a transaction's menu. When the descriptor is a menu, each component's
 * properties are first refreshed through PluginPropriedades and then laid out by
 * TransacaoLayoutXmlWriter. The resulting root is deep-copied into a new document and marked
 * isMenu. Any other descriptor yields an empty document.
 */
package techne.cronos.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import techne.XmlLib;
import techne.control.base.ClassesTrees;
import techne.control.base.Componente;
import techne.control.description.TransacaoDescription;
import techne.plugin.PluginPropriedades;

public class MenuXmlWriter {

	public static Document createDocument(TransacaoDescription descriptor, ClassesTrees classest) {

		Document items = null;
		if (descriptor.isMenu()) {
			PluginPropriedades plugin = new PluginPropriedades();
			for (Componente c : descriptor.getComponentes())
				plugin.updatePropriedades(c);
			items = TransacaoLayoutXmlWriter.createDocument(descriptor);
		}

		return createXML(items, descriptor.getNome());
	}

	private static Document createXML(Document items, String name) {
		Document doc = XmlLib.newDocument();
		if (items != null) {
			// importNode copies the first child deeply into the new document, because a node
			// cannot be appended to a different document directly.
			Element element = (Element) doc.importNode(items.getFirstChild(), true);
			element.setAttribute("isMenu", "true");
			doc.appendChild(element);
		}

		return doc;
	}
}
