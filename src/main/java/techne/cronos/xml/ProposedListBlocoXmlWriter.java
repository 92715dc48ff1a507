/*
 * Builds a DOM document with a "bloco" root element from a ProposedList tree of layouts and
 * components. createDocument first lets the list add its complementary items. walkComponentes then
 * indexes each component whose parent is a layout under that layout's id, and walkLayout turns the
 * layout tree into nested "layout" elements. Each layout's indexed component is inserted ahead of
 * its "propriedades" child. The root must be a ProposedLayout, otherwise
 * UnsupportedOperationException is thrown. The inherited fields doc and mapComponentes are rebuilt
 * on every call and must be set before the element builders run.
 */
package techne.cronos.xml;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import techne.XmlLib;
import techne.control.base.ClasseControle;
import techne.control.base.ClassesTrees;
import techne.cronos.PadTela;
import techne.layout.Proposed;
import techne.layout.ProposedComponente;
import techne.layout.ProposedLayout;
import techne.layout.ProposedList;

public class ProposedListBlocoXmlWriter extends ProposedListXmlWriter {
	
	private ClassesTrees classest;
	
	public ProposedListBlocoXmlWriter(ProposedList proposedList, ClassesTrees classest) {
		super(proposedList);
		
		this.classest = classest;
	}
		
	public Document createDocument(PadTela padrao) {
		proposedList.createComplementaryItems(padrao, classest);
		
		Proposed root = proposedList.findRoot();
		
		// Rebuilt per call so entries from an earlier document are not reused; it must be filled
		// before walkLayout reads it.
		mapComponentes = new HashMap<String, ProposedComponente>();
		
		walkComponentes(root);
		
		doc = XmlLib.newDocument();
		
		Element elemTransacao = createElementTransacao("bloco");
		doc.appendChild(elemTransacao);
		
		if (root instanceof ProposedLayout) {
			walkLayout(root, elemTransacao, padrao);
		} else {
			throw new UnsupportedOperationException();
		} 
			
		return doc;
	}
	
	/**
	 * Depth-first over the whole tree. Because this is a plain put keyed by layout id, a later
	 * component under the same layout replaces an earlier one, so each layout ends up with at most
	 * one component.
	 */
	private void walkComponentes(Proposed proposed) {
		if (proposed instanceof ProposedComponente) {
			Proposed parent = proposedList.findParent(proposed);
			if (parent instanceof ProposedLayout) {
				mapComponentes.put(parent.getId(), (ProposedComponente)proposed);		
			}
		} 
		
		List<Proposed> children = proposedList.findChildren(proposed.getKey());
		
		for (Proposed ch : children) {
			walkComponentes(ch);
		}
	}
	
	// Uso de parent apenas para propiciar a construcao de elemLayouts, que é um
	// elemento intermediario. Não seria necessário se sempre houvesse um ProposedLayout root.
	private void walkLayout(Proposed proposed, Element parent, PadTela padrao) {
		if (proposed instanceof ProposedLayout) {
    		Element elemLayout = createElement((ProposedLayout)proposed);
    		
    		if (parent != null) {
    			parent.appendChild(elemLayout);
    		} else {
    			doc.appendChild(elemLayout);
    		}
    		
    		if (mapComponentes.containsKey(proposed.getId())) {
    			ProposedComponente proposedComponente = mapComponentes.get(proposed.getId());
    			
	    		Element elemComponente = createElement(proposedComponente, padrao, classest);
	    			    			
    			String type = proposedComponente.getType();
    			boolean temFilhos;
    			boolean temLayout;
    			// A component with no type is treated as having a layout and no children, so its
    			// sub-components are not written here.
    			if (type != null) {
    				ClasseControle classeControle = classest.get(padrao, UUID.fromString(type));

    				temFilhos = classeControle.getTemFilhos();
    				temLayout = classeControle.getTemLayout();	
    			} else {
    				temFilhos = false;
    				temLayout = true;
    			}
    			
    			// Only classes that have children but no layout of their own get a nested
    			// "componentes" list, and only one level deep; each child is cast to
    			// ProposedComponente, so it must be one.
    			if (temFilhos && (!temLayout)) {
    				Element elemComponentes = null;
    				
		    		for (Proposed ch: proposedList.findChildren(proposedComponente.getKey())) {	
		    			Element elemCh = createElement((ProposedComponente)ch, padrao, classest);
		    			
		    			// The wrapper is created on the first child, so a component without
		    			// children gets no empty "componentes" element.
		    			if (elemComponentes == null) {
		    				elemComponentes = doc.createElement("componentes");
		    				elemComponente.appendChild(elemComponentes);
		    			} 
		    			elemComponentes.appendChild(elemCh);
		    		}
    			}

	    		// Keeps the component ahead of the layout's properties; when the lookup yields
	    		// null, DOM insertBefore appends the component at the end instead.
	    		Node elemPropriedades = XmlLib.selectSingleNode(elemLayout, "propriedades");
	    		elemLayout.insertBefore(elemComponente, elemPropriedades);
    		}
    		
    		// Child layouts are collected in a fresh "layouts" element that is attached only if at
    		// least one child produced a node.
    		Element elemLayouts = doc.createElement("layouts");
    		
    		for (Proposed ch: proposedList.findChildren(proposed.getKey())) {
    			walkLayout(ch, elemLayouts, padrao);
    		}
    	
    		if (elemLayouts.hasChildNodes()) {
    			elemLayout.appendChild(elemLayouts);
    		}
		} else if (proposed instanceof ProposedComponente) {
    		for (Proposed ch: proposedList.findChildren(proposed.getKey())) {
    			walkLayout(ch, parent, padrao);
    		}	
    	} else {
    		throw new UnsupportedOperationException();
    	}
	}
	
}
