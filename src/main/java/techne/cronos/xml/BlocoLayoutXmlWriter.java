/*
 * Serialises a block's layout tree into a new DOM document whose root bloco element holds the
 * block name, the Cronos version attribute and, when known, its stamp. Starting from the layout
 * root and recursing, each layout becomes a layout element with its component, the properties to
 * be stored and a nested layouts element. For blocks whose pattern is not FABRICA, components and
 * properties are computed against the ancestor block found through the static classest trees,
 * which the two-argument createDocument must have set beforehand.
 */
package techne.cronos.xml;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import techne.Globals;
import techne.XmlLib;
import techne.control.base.ClassesTrees;
import techne.control.base.Componente;
import techne.control.description.BlocoDescription;
import techne.control.description.Descriptor;
import techne.cronos.PadTela;
import techne.layout.ComponenteTree;
import techne.layout.Layout;
import techne.layout.LayoutProperty;
import techne.layout.LayoutTree;

/**
 * Escrita do XML de layout de um bloco
 */
public class BlocoLayoutXmlWriter {
	private Document doc;
	private BlocoDescription blocoDescription;
	private PadTela padTela;
	private LayoutTree layouts;
	private ComponenteTree componentes;
	private ComponenteTree ancestComponentes;

	/**
	 * Static and shared by all writers: the two-argument createDocument sets it, and later
	 * one-argument calls reuse whichever trees were set last.
	 */
	private static ClassesTrees classest;
	
	private BlocoLayoutXmlWriter(Document doc, BlocoDescription descriptor) {
		this.doc = doc;
		this.blocoDescription = descriptor;
		padTela = descriptor.getPadrao();
		layouts = descriptor.getLayouts();
		componentes = descriptor.getComponentes();
		ancestComponentes = descriptor.getAncestorComponentes(classest);
	}

	public static Document createDocument(Descriptor descriptor, ClassesTrees classestrees) {
		classest = classestrees;
		return createDocument(descriptor);
	}

	public static Document createDocument(Descriptor descriptor) {
		Document doc = XmlLib.newDocument();
		// The descriptor must be a BlocoDescription; any other kind fails this cast.
		BlocoLayoutXmlWriter writer = new BlocoLayoutXmlWriter(doc, (BlocoDescription)descriptor);
		writer.layoutToXml(descriptor.getNome(), descriptor.getStamp());
		return doc;
	}

	private void layoutToXml(String bloco, Date stamp) {
		Element elemBloco = doc.createElement("bloco");
		elemBloco.setAttribute("nome", bloco);
		elemBloco.setAttribute(Globals.CRONOS_VERSION_ATTRIBUTE, Globals.CRONOS_VERSION.toString());
		// The month comes before the day, with a 24-hour clock and no seconds.
		SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm");
		if (stamp != null) {
			elemBloco.setAttribute("data", formatter.format(stamp));	
		}
		doc.appendChild(elemBloco);
		layoutToXml(layouts.getRoot(), elemBloco);
	}

	private void layoutToXml(Layout layout, Element parent) {
		Element elemLayout = doc.createElement("layout");
		String tipo = layout.getTipo();
		if (!"CTL".equals(tipo) && !"CTL_C".equals(tipo)) {
			elemLayout.setAttribute("tipo", tipo);
		}
		Componente componente = layout.getComponente(componentes);
		if (componente != null) {
			if (!PadTela.FABRICA.equals(padTela)) {
				Element elemComponente = LayoutXmlWriter.createComponenteElement(doc, componente, componentes, padTela, ancestComponentes);
				elemLayout.appendChild(elemComponente);
			} else {
				Element elemComponente = LayoutXmlWriter.createComponenteElement(doc, componente, componentes, padTela);
				elemLayout.appendChild(elemComponente);
			}
		}
		parent.appendChild(elemLayout);

		Map<LayoutProperty, String> properties = new HashMap<>();
		BlocoDescription ancestor = PadTela.FABRICA.equals(padTela) ? null : blocoDescription.getAncestor(classest);
		// When the ancestor uses a different pattern, only properties that differ from the
		// ancestor are stored; in every other case, including FABRICA blocks and blocks without an
		// ancestor, the non-default properties are stored.
		if (ancestor != null && !blocoDescription.getPadrao().equals(ancestor.getPadrao())) {
			properties = layout.getNonParentProperties(blocoDescription, ancestor);
		} else {
			properties = layout.getTechneNonDefaultProperties(componentes, layouts);
		}
		if (properties.size() > 0) {
			Element elemPropriedades = doc.createElement("propriedades");
			elemLayout.appendChild(elemPropriedades);
			for (Map.Entry<LayoutProperty, String> en: properties.entrySet()) {
				Element elemPropriedade = doc.createElement("propriedade");
				elemPropriedade.setAttribute("nome", en.getKey().getNome());
				elemPropriedade.setAttribute("valor", en.getValue());
				elemPropriedades.appendChild(elemPropriedade);
			}
		}
		List<Layout> children = layouts.getChildren(layout);
		if (children.size() > 0) {
			Element elemLayouts = doc.createElement("layouts");
			for (Layout ch: children) {
				// CTL_C children and their subtrees are skipped; layouts is attached only once a
				// child is written, and appending the same node on later iterations just keeps it
				// as the last child, so it appears once.
				if (!"CTL_C".equals(ch.getTipo())) {
					elemLayout.appendChild(elemLayouts);
					layoutToXml(ch, elemLayouts);	
				}
			}
		}
	}
}
