/*
 * Builds a DOM document with a "transacao" root from a ProposedList tree, treating Block
 * components and, optionally, a page menu specially. createDocument resets both maps, and
 * walkComponentes indexes components by their parent layout's id and collects, per Block, every
 * component beneath it. walkLayout then emits nested "layout" elements. A layout whose component
 * is a Block gets a "bloco" element from createBlockElement and its child layouts are not walked.
 * Other components get a "componente" element, the whole component subtree when the class has
 * children but no layout, and then the child layouts.
 */
package techne.cronos.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import techne.StrLib;
import techne.XmlLib;
import techne.control.Block;
import techne.control.base.ClasseControle;
import techne.control.base.ClassesTrees;
import techne.cronos.PadTela;
import techne.layout.Proposed;
import techne.layout.ProposedComponente;
import techne.layout.ProposedLayout;
import techne.layout.ProposedList;

public class ProposedListTransacaoXmlWriter extends ProposedListXmlWriter {
	
	
	/**
	 * Keyed by a Block component's key; holds every ProposedComponente found at any depth beneath
	 * it, in depth-first order.
	 */
	private Map<String, List<ProposedComponente>> mapBlocoComponentes;
	
	private ClassesTrees classest;
	/**
	 * When true, descendants of a component whose class is named "pageMenu" are also put in
	 * mapComponentes; the two-argument constructor sets it to false.
	 */
	private Boolean isMenu;
	
	public ProposedListTransacaoXmlWriter(ProposedList proposedList, ClassesTrees classest) {
		super(proposedList);
		
		this.classest = classest;
		
		isMenu = false;
	}
	
	public ProposedListTransacaoXmlWriter(ProposedList proposedList, ClassesTrees classest, Boolean isMenu) {
		super(proposedList);
		
		this.classest = classest;
		
		this.isMenu = isMenu;
	}
	
	public Document createDocument(PadTela padrao) {
		proposedList.createComplementaryItems(padrao, classest);
		
		Proposed root = proposedList.findRoot();
		
		mapComponentes = new HashMap<String, ProposedComponente>();
		mapBlocoComponentes = new HashMap<String, List<ProposedComponente>>();
		
		walkComponentes(root, padrao);
		
		doc = XmlLib.newDocument();
		
		Element elemTransacao = createElementTransacao("transacao");
		doc.appendChild(elemTransacao);
		
		if (root instanceof ProposedLayout) {
			walkLayout(root, elemTransacao, padrao);
		} else {
			throw new UnsupportedOperationException();
		}
		
		return doc;
	}
	
	
	private void walkComponentes(Proposed proposed, PadTela padrao) {
		// Every ProposedComponente reached here needs a type that parses as a UUID, since the
		// Block test calls UUID.fromString on it. A Block's subtree goes to addBlocoComponentes
		// and is not recursed into, so components inside a Block are never indexed by layout.
		if (proposed instanceof ProposedComponente &&
				classest.get(padrao, UUID.fromString(proposed.getType())).getClassName().equals(Block.class.getName())) {
			
			Proposed parent = proposedList.findParent(proposed);
			if (parent instanceof ProposedLayout) {
				mapComponentes.put(parent.getId(), (ProposedComponente)proposed);		
			}			
						
			addBlocoComponentes(proposed, proposed);
		} else {
			if (proposed instanceof ProposedComponente) {
				Proposed parent = proposedList.findParent(proposed);
				if (parent instanceof ProposedLayout) {
					mapComponentes.put(parent.getId(), (ProposedComponente)proposed);		
					
					// Menu indexing happens only for a component whose parent is a layout, and
					// only when isMenu is true.
					if (StrLib.equalsString(classest.get(padrao, UUID.fromString(proposed.getType())).getNome(), "pageMenu") && isMenu) {
						addMenuComponentes(proposed, 0);
					}
				}
			} 
			
			List<Proposed> children = proposedList.findChildren(proposed.getKey());
			
			for (Proposed ch : children) {
				walkComponentes(ch, padrao);
			}
		}
	}
	
	/**
	 * Keys come from a counter passed by value, e.g. a menu with childless children A and B stores
	 * A under "_layoutMenu_new_0" and B under "_layoutMenu_new_1"; a recursive call starts from
	 * the index after its parent.
	 */
	private void addMenuComponentes(Proposed proposed, int index) {
		List<Proposed> children = proposedList.findChildren(proposed.getKey());
		
		for (Proposed ch : children) {			
			if (ch instanceof ProposedComponente) {
				mapComponentes.put(String.format("_layoutMenu_new_%s", index), (ProposedComponente)ch);
			}	
			
			// Incremented before the recursive call so a first grandchild gets the index following
			// its parent's.
			index++;
				
			addMenuComponentes(ch, index);
		}
	}
	
	/**
	 * blocoPai stays fixed while proposed descends, so components at every depth are listed under
	 * the same Block; the list is created on the first component found.
	 */
	private void addBlocoComponentes(Proposed blocoPai, Proposed proposed) {
		List<Proposed> children = proposedList.findChildren(proposed.getKey());
		
		for (Proposed ch : children) {			
			if (ch instanceof ProposedComponente) {
				if (mapBlocoComponentes.get(blocoPai.getKey()) == null) {
					mapBlocoComponentes.put(blocoPai.getKey(), new ArrayList<ProposedComponente>());
				}	
				
				mapBlocoComponentes.get(blocoPai.getKey()).add((ProposedComponente)ch);
			}	
			
			addBlocoComponentes(blocoPai, ch);
		}
	}
	
	/**
	 * Writes the full component subtree as nested "componentes" elements; each descendant is cast
	 * to ProposedComponente and so must be one.
	 */
	private void walkProposedComponente(ProposedComponente proposedComponente, Element elemComponente, PadTela padrao) {
		Element elemComponentes = null;
		
		for (Proposed ch : proposedList.findChildren(proposedComponente.getKey())) {
			ProposedComponente chComponente = (ProposedComponente)ch;
			Element elemCh = createElement(chComponente, padrao, classest);
			
			// Created lazily so a leaf component gets no empty "componentes" element.
			if (elemComponentes == null) {
				elemComponentes = doc.createElement("componentes");
				elemComponente.appendChild(elemComponentes);
			} 
			elemComponentes.appendChild(elemCh);
			
			walkProposedComponente(chComponente, elemCh, padrao);
		}
	}
	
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
    			
    			// The Block test uses the class from getComponenteClasse, while the non-Block
    			// branch resolves the class again from getType.
    			ClasseControle classe = classest.get(padrao, proposedComponente.getComponenteClasse());
    			
	    		// A Block gets only its "bloco" element inserted before "propriedades"; unlike the
	    		// other branches, its child layouts are not walked.
	    		if (classe.getClassName().equals(Block.class.getName())) {
	    			Element elemBlocoComponente = createBlockElement(proposedComponente, padrao);
	    			
	    			Node elemPropriedades = XmlLib.selectSingleNode(elemLayout, "propriedades");
		    		elemLayout.insertBefore(elemBlocoComponente, elemPropriedades);
	    		} else {
	    			Element elemComponente = createElement(proposedComponente, padrao, classest);
		    			
	    			String type = proposedComponente.getType();
	    			ClasseControle classeControle = classest.get(padrao, UUID.fromString(type));
	    			// Same rule as the "bloco" writer: only classes with children and no layout
	    			// get their sub-components, here at every depth.
	    			if (classeControle.getTemFilhos() && (!classeControle.getTemLayout())) {
	    				walkProposedComponente(proposedComponente, elemComponente, padrao);
	    			}
	
		    		Node elemPropriedades = XmlLib.selectSingleNode(elemLayout, "propriedades");
		    		elemLayout.insertBefore(elemComponente, elemPropriedades);
	    		
		    		Element elemLayouts = doc.createElement("layouts");
		    		
		    		for (Proposed ch: proposedList.findChildren(proposed.getKey())) {
		    			walkLayout(ch, elemLayouts, padrao);
		    		}
		    	
		    		if (elemLayouts.hasChildNodes()) {
		    			elemLayout.appendChild(elemLayouts);
		    		}
	    		}
    		} else {
	    		// Layouts with no indexed component still walk their children, so nested layouts
	    		// are kept; "layouts" is attached only when non-empty.
	    		Element elemLayouts = doc.createElement("layouts");
	    		
	    		for (Proposed ch: proposedList.findChildren(proposed.getKey())) {
	    			walkLayout(ch, elemLayouts, padrao);
	    		}
	    	
	    		if (elemLayouts.hasChildNodes()) {
	    			elemLayout.appendChild(elemLayouts);
	    		}
    		}
		} else if (proposed instanceof ProposedComponente) {
    		// Components write nothing themselves; their children attach to the enclosing layout's
    		// "layouts" element.
    		for (Proposed ch: proposedList.findChildren(proposed.getKey())) {
    			walkLayout(ch, parent, padrao);
    		}	
    	} else {
    		throw new UnsupportedOperationException();
    	}
	}
	
	/**
	 * Writes the Block's own properties sorted by name, then one "blocoComponente" for each
	 * component listed for this Block in mapBlocoComponentes, each with its own sorted properties.
	 */
	private Element createBlockElement(ProposedComponente proposedComponente, PadTela padrao) {		
		Element elemComponente = doc.createElement("bloco");
		elemComponente.setAttribute("nome", proposedComponente.getName());
		
		UUID classeId = UUID.fromString(proposedComponente.getType());
		
		ClasseControle classeControle = classest.get(padrao, classeId);
		elemComponente.setAttribute("classe", classeControle.getFullName());	
		
		Map<Integer, String> componenteProperties = proposedComponente.getComponenteProperties();
		if (componenteProperties.size() > 0) {
			Element elemPropriedades = doc.createElement("propriedades");
			elemComponente.appendChild(elemPropriedades);
			
			TreeMap<String, String> mapProperties = new TreeMap<String, String>();
			for (Map.Entry<Integer, String> en: componenteProperties.entrySet()) {
				// Integer property ids become names through the Block's class; if two ids map to
				// the same name, the later entry's value is kept.
				mapProperties.put(classeControle.findPropriedade(en.getKey()).getNome(), en.getValue());
			}
			
			for (Map.Entry<String, String> en: mapProperties.entrySet()) {
				Element elemPropriedade = doc.createElement("propriedade");
				elemPropriedades.appendChild(elemPropriedade);
				
				elemPropriedade.setAttribute("nome", en.getKey());
				elemPropriedade.setAttribute("valor", en.getValue());
			}
		}
		
		// Components gathered during walkComponentes are written in the order they were found.
		if (mapBlocoComponentes.containsKey(proposedComponente.getId())) {
			for (Proposed p : mapBlocoComponentes.get(proposedComponente.getId())) {
				ProposedComponente prop = (ProposedComponente)p;
				
				Element elemBlocoComponente = doc.createElement("blocoComponente");
				elemComponente.appendChild(elemBlocoComponente);
				
				elemBlocoComponente.setAttribute("nome", prop.getName());
				UUID classeControleBlId = UUID.fromString(prop.getType());
				ClasseControle classeControleBl = classest.get(padrao, classeControleBlId);
				
				elemBlocoComponente.setAttribute("classe", classeControleBl.getFullName());	
				
				Map<Integer, String> componenteBlocoProperties = prop.getComponenteProperties();
				if (componenteBlocoProperties.size() > 0) {
					Element elemPropriedades = doc.createElement("propriedades");
					elemBlocoComponente.appendChild(elemPropriedades);
					
					TreeMap<String, String> mapProperties = new TreeMap<String, String>();
					for (Map.Entry<Integer, String> en: componenteBlocoProperties.entrySet()) {
						// Here, unlike for the Block's own properties, findPropriedade is also
						// given the full class tree.
						mapProperties.put(classeControleBl.findPropriedade(en.getKey(), classest.getClasses()).getNome(), en.getValue());
					}
					
					for (Map.Entry<String, String> en: mapProperties.entrySet()) {
						Element elemPropriedade = doc.createElement("propriedade");
						elemPropriedades.appendChild(elemPropriedade);
						
						elemPropriedade.setAttribute("nome", en.getKey());
						elemPropriedade.setAttribute("valor", en.getValue());
					}
				}		
			}
		}
		
		return elemComponente;
	}
}
