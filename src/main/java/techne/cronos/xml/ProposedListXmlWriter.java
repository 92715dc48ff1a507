/*
 * Base for writers that turn a ProposedList into a DOM document. It holds the list, the document
 * under construction and the layout-id-to-component map that subclasses fill before writing.
 * Subclasses must assign doc before calling any builder, since each one creates nodes through it.
 * createElementTransacao writes the root element with the root control's name, the Cronos version,
 * the current time and the control's parameters. The two createElement overloads write
 * "componente" and "layout" elements whose properties are sorted by name.
 */
package techne.cronos.xml;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import techne.DataLib;
import techne.Globals;
import techne.control.base.ClasseControle;
import techne.control.base.ClassesTree;
import techne.control.base.ClassesTrees;
import techne.control.base.Parametro;
import techne.cronos.PadTela;
import techne.layout.Proposed;
import techne.layout.ProposedComponente;
import techne.layout.ProposedLayout;
import techne.layout.ProposedList;

public abstract class ProposedListXmlWriter {

	protected ProposedList proposedList;
	
	/**
	 * Keyed by the id of a component's parent layout; assigned and filled by subclasses in
	 * createDocument.
	 */
	protected Map<String, ProposedComponente> mapComponentes;

	protected Document doc;

	public ProposedListXmlWriter(ProposedList proposedList) {
		super();
	
		this.proposedList = proposedList;
	}
	
	protected Element createElementTransacao(String tag) {
		Proposed root = proposedList.findRoot();
		
		ProposedComponente rootControle;
		// For a layout root, the name and parameters come from the control that findControleFor
		// returns for it.
		if (root instanceof ProposedLayout) {
			rootControle = proposedList.findControleFor(root);	
		} else if (root instanceof ProposedComponente) {
			rootControle = (ProposedComponente)root;
		} else {
			throw new UnsupportedOperationException();
		}
		
		Element elemTransacao = doc.createElement(tag);

		elemTransacao.setAttribute("nome", rootControle.getName());
		
		elemTransacao.setAttribute(Globals.CRONOS_VERSION_ATTRIBUTE, Globals.CRONOS_VERSION.toString());  //Versão do Cronos
		
		// Month-first date with minute precision, formatted in the JVM's default time zone at the
		// moment the document is written.
		SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm");
		elemTransacao.setAttribute("data", formatter.format(new Date()));
		
		Parametro[] parameters = rootControle.getParameters();
		// The "parametros" wrapper is written only when there is at least one parameter.
		if (parameters.length > 0) {
			Element elemParametros = doc.createElement("parametros");
			elemTransacao.appendChild(elemParametros);
			
			for (Parametro p: parameters) {
				Element elemParametro = doc.createElement("parametro");
				elemParametros.appendChild(elemParametro);
				
				elemParametro.setAttribute("id", p.getNome());
				
		    	String type = DataLib.fromSqlType(p.getTipo());
		    	// A VARCHAR parameter gets no "tipo" attribute; any other type name from DataLib
		    	// is written as is.
		    	if (!"VARCHAR".equals(type)) {
		    		elemParametro.setAttribute("tipo", type);
		    	}				    				
			}
		}
		return elemTransacao;
	}
	
	protected Element createElement(ProposedComponente proposedComponente, PadTela padrao, ClassesTrees classest) {
		ClassesTree classes = classest.getClasses();
		
		Element elemComponente = doc.createElement("componente");
		
		String componenteNome = proposedComponente.getName();
		elemComponente.setAttribute("nome", componenteNome);
		
		// Written only when true, so when present the attribute always reads "true".
		if (proposedComponente.isAncestor()) {
			elemComponente.setAttribute("ancest", Boolean.toString(proposedComponente.isAncestor()));
		}
		
		ClasseControle classeControle;
		String classe;
		
		String type = proposedComponente.getType();
		// Without a type, the class falls back to "component/" plus the name, e.g. a component
		// named grid gets "component/grid".
		if (type != null) {
			UUID classeId = UUID.fromString(type);
			
			classeControle = classest.get(padrao, classeId);

			classe = classeControle.getFullName();
		} else {
			classeControle = null;
			classe = String.format("component/%s", componenteNome);
		}
		elemComponente.setAttribute("classe", classe);
		
		
		Map<Integer, String> componenteProperties = proposedComponente.getComponenteProperties();
		// Property names come from the component class, so a component with no type writes none.
		if (componenteProperties.size() > 0 && classeControle != null) {
			Element elemPropriedades = doc.createElement("propriedades");
			elemComponente.appendChild(elemPropriedades);
			
			// The TreeMap orders properties by name, so output does not depend on the iteration
			// order of the component's map.
			TreeMap<String, String> mapProperties = new TreeMap<String, String>();
			for (Map.Entry<Integer, String> en: componenteProperties.entrySet()) {
				mapProperties.put(classeControle.findPropriedade(en.getKey(), classes).getNome(), en.getValue());
			}
			
			for (Map.Entry<String, String> en: mapProperties.entrySet()) {
				Element elemPropriedade = doc.createElement("propriedade");
				elemPropriedades.appendChild(elemPropriedade);
				
				elemPropriedade.setAttribute("nome", en.getKey());
				elemPropriedade.setAttribute("valor", en.getValue());
			}
		}
		
		return elemComponente;
	}
	
	protected Element createElement(ProposedLayout proposedLayout) {
		Element elemLayout = doc.createElement("layout");
		
		String type = proposedLayout.getType();
		// A layout of type "CTL" gets no "tipo" attribute; any other type is written.
		if (!"CTL".equals(type)) {
			elemLayout.setAttribute("tipo", type);
		}
		
		Map<String, String> layoutProperties = proposedLayout.getLayoutProperties();
		if (layoutProperties.size() > 0) {
			Element elemPropriedades = doc.createElement("propriedades");
			elemLayout.appendChild(elemPropriedades);
			
			// Copied into a TreeMap so properties come out sorted by name; the source map is not
			// changed.
			TreeMap<String, String> mapPropriedades = new TreeMap<String, String>(layoutProperties);
			for (Map.Entry<String, String> en: mapPropriedades.entrySet()) {
				Element elemPropriedade = doc.createElement("propriedade");
				elemPropriedades.appendChild(elemPropriedade);
			
				elemPropriedade.setAttribute("nome", en.getKey());
				elemPropriedade.setAttribute("valor", en.getValue());
			}
		}
		
		return elemLayout;
	}

}
