/*
 * Serializes a component tree into "componente" DOM elements for one screen pattern (PadTela).
 * Both overloads run the same walk and differ only in which properties they keep: the first keeps
 * non-default properties, the second keeps properties that differ from an ancestor component tree.
 * Each element gets a name, the class full name, an ancest flag when another pattern declared the
 * component, its sorted properties and, for classes with children but no layout, its children
 * recursively.
 */
package techne.cronos.xml;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import techne.control.base.ClasseControle;
import techne.control.base.Componente;
import techne.control.base.IPropriedade;
import techne.cronos.PadTela;
import techne.layout.ComponenteTree;

public abstract class LayoutXmlWriter {

	public static Element createComponenteElement(Document doc, Componente componente, ComponenteTree componentes, PadTela padTela) {

		ClasseControle classeControle = componente.getClasseControle();

		Element elemComponente = doc.createElement("componente");
		elemComponente.setAttribute("nome", componente.getNome());
		elemComponente.setAttribute("classe", classeControle.getFullName());
		// Compared by reference: any component whose declaring pattern is not this padTela object
		// is flagged as ancest.
		if (componente.getPadraoDeclara() != padTela) {
			elemComponente.setAttribute("ancest", "true");
		}

		List<IPropriedade> properties = Componente.getNonDefaultProperties(componente, componentes);

		if (properties.size() > 0) {
			Element elemPropriedades = doc.createElement("propriedades");
			elemComponente.appendChild(elemPropriedades);

			// Sorting by key makes the output order independent of the order of the property list.
			Collections.sort(properties, new Comparator<IPropriedade>() {
				@Override
				public int compare(IPropriedade p1, IPropriedade p2) {
					return p1.getKey().compareTo(p2.getKey());
				}
			});

			for (IPropriedade p : properties) {
				final String nome = p.getKey();
				final String valor = p.getValor();

				// Ignora propriedades com prefixo 'z~'
				if (nome.startsWith("z~")) {
					continue;
				}

				// For a gridPanelField, isImageURL = S (case-insensitive) rewrites the classe and
				// writes no property. Because "image" sorts before "isImageURL", image = S runs
				// first and rewrites classe to imageField. After that this test no longer matches,
				// so isImageURL is written as an ordinary property.
				if ("isImageURL".equalsIgnoreCase(nome) && "S".equalsIgnoreCase(valor)
						&& "component/gridPanelField".equalsIgnoreCase(elemComponente.getAttribute("classe"))) {
					elemComponente.setAttribute("classe", "component/checkBoxColumn");
					continue;
				}

				if ("image".equalsIgnoreCase(nome) && "S".equalsIgnoreCase(valor)
						&& "component/gridPanelField".equalsIgnoreCase(elemComponente.getAttribute("classe"))) {
					elemComponente.setAttribute("classe", "component/imageField");
					continue;
				}

				// Properties marked persistInFile are never written; if all are skipped, an empty
				// propriedades element remains.
				if (!p.getClassePropriedade().isPersistInFile()) { // propriedade da classe
					Element elemPropriedade = doc.createElement("propriedade");
					elemPropriedade.setAttribute("nome", nome);
					elemPropriedade.setAttribute("valor", valor);
					elemPropriedades.appendChild(elemPropriedade);
				}
			}

		}

		// Children are written only for classes that have children and no layout, in getChildren
		// order without sorting.
		if (classeControle.getTemFilhos() && !classeControle.getTemLayout()) {
			Element elemComponentes = doc.createElement("componentes");
			elemComponente.appendChild(elemComponentes);

			for (Componente ch : componentes.getChildren(componente)) {
				Element elemComponenteCh = createComponenteElement(doc, ch, componentes, padTela);
				elemComponentes.appendChild(elemComponenteCh);
			}
		}

		return elemComponente;
	}

	/**
	 * Works like the first overload, but ancestComponentes is passed down the whole recursion so
	 * that every level drops values it inherits from the ancestor tree.
	 */
	public static Element createComponenteElement(Document doc, Componente componente, ComponenteTree componentes, PadTela padTela,
			ComponenteTree ancestComponentes) {

		ClasseControle classeControle = componente.getClasseControle();

		Element elemComponente = doc.createElement("componente");
		elemComponente.setAttribute("nome", componente.getNome());
		elemComponente.setAttribute("classe", classeControle.getFullName());
		if (componente.getPadraoDeclara() != padTela) {
			elemComponente.setAttribute("ancest", "true");
		}

		List<IPropriedade> properties = Componente.getNonParentProperties(componente, componentes, ancestComponentes, padTela);

		if (properties.size() > 0) {
			Element elemPropriedades = doc.createElement("propriedades");
			elemComponente.appendChild(elemPropriedades);

			Collections.sort(properties, new Comparator<IPropriedade>() {
				@Override
				public int compare(IPropriedade p1, IPropriedade p2) {
					return p1.getKey().compareTo(p2.getKey());
				}
			});

			for (IPropriedade p : properties) {
				final String nome = p.getKey();
				final String valor = p.getValor();

				// Ignora propriedades com prefixo 'z~'
				if (nome.startsWith("z~")) {
					continue;
				}

				if ("isImageURL".equalsIgnoreCase(nome) && "S".equalsIgnoreCase(valor)
						&& "component/gridPanelField".equalsIgnoreCase(elemComponente.getAttribute("classe"))) {
					elemComponente.setAttribute("classe", "component/checkBoxColumn");
					continue;
				}

				if ("image".equalsIgnoreCase(nome) && "S".equalsIgnoreCase(valor)
						&& "component/gridPanelField".equalsIgnoreCase(elemComponente.getAttribute("classe"))) {
					elemComponente.setAttribute("classe", "component/imageField");
					continue;
				}

				if (!p.getClassePropriedade().isPersistInFile()) { // propriedade da classe
					Element elemPropriedade = doc.createElement("propriedade");
					elemPropriedade.setAttribute("nome", nome);
					elemPropriedade.setAttribute("valor", valor);
					elemPropriedades.appendChild(elemPropriedade);
				}
			}

		}

		if (classeControle.getTemFilhos() && !classeControle.getTemLayout()) {
			Element elemComponentes = doc.createElement("componentes");
			elemComponente.appendChild(elemComponentes);

			for (Componente ch : componentes.getChildren(componente)) {
				Element elemComponenteCh = createComponenteElement(doc, ch, componentes, padTela, ancestComponentes);
				elemComponentes.appendChild(elemComponenteCh);
			}
		}

		return elemComponente;
	}

}
