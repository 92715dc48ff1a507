/*
 * Gives search-box components an onAfterSearch script that clears the value when the search
 * returns nothing. It skips components that are read-only, hidden, or already have a non-blank
 * onAfterSearch. main splits -path on commas and runs one instance per directory through the
 * inherited execute. doMyBusiness gets each document with the matched nodes and returns one
 * ChangedItem per component it wrote to.
 */
package techne.cronos.impexp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import techne.StrLib;
import techne.XmlLib;

//Atualiza com script no componente combobox
//java -cp bin;lib/commons-io-1.3.2.jar;lib/commons-lang3-3.1.jar techne.cronos.impexp.SearchBoxOnAfterSearchModifier 
//-path <diretorio> 
public class SearchBoxOnAfterSearchModifier extends XMLPageModifier {
	
	public SearchBoxOnAfterSearchModifier(String path, String xPathExpression,
			boolean replaceFile) {
		super(path, xPathExpression, replaceFile);
	}
	
	/**
	 * Matches the three search-box classes both as componente and as blocoComponente elements,
	 * with the six paths joined by the XPath union operator.
	 */
	private static String _xpathExpression = "//componente[@classe='component/control/value/unbound/searchBoxObj']|//componente[@classe='component/control/value/unbound/searchBox']|//componente[@classe='component/editField/searchBox']|" +
			"//blocoComponente[@classe='component/control/value/unbound/searchBoxObj']|//blocoComponente[@classe='component/control/value/unbound/searchBox']|//blocoComponente[@classe='component/editField/searchBox']";			
	
	public static void main(String[] args) {		
		Map<String, String> margs = initialize(args);
		
		String loadPaths = margs.get("path");
		
		if (StrLib.isEmpty(loadPaths)) {
			throw new RuntimeException("Argumento -path não informado.");
		}
		
		String[] paths = loadPaths.split(",");
		
		boolean replaceFile = "true".equalsIgnoreCase(margs.get("replaceFile"));	
		
		for (String path : paths) {
			new SearchBoxOnAfterSearchModifier(path, _xpathExpression, replaceFile).execute();
		}
	}
	
	
	@Override
	public List<ChangedItem> doMyBusiness(File transacao, Document doc,
			List<Node> selectedNodes) {
		List<ChangedItem> changedItems = new ArrayList<ChangedItem>();
		
		Node propriedades = null;
		Element cReadOnlyProperty = null, cHideValueProperty = null, cOnAfterSearchProperty = null;
		String valor = null,reason=null;
		String classeId = null, controleId = null;
		
		for (Node cmp : selectedNodes) {			
			
			boolean readOnly = false, hideValue = false, changed = false;			
			
			cReadOnlyProperty = 
			   (Element)XmlLib.selectSingleNode(cmp, "./propriedades/propriedade[@nome='readOnly']");
			
			cHideValueProperty = 
			   (Element)XmlLib.selectSingleNode(cmp, "./propriedades/propriedade[@nome='hideValue']");
			
			cOnAfterSearchProperty = 
			   (Element)XmlLib.selectSingleNode(cmp, "./propriedades/propriedade[@nome='onAfterSearch']");
			
			//se ja existir/atribuir atributo não faz nada
			
			if(cOnAfterSearchProperty != null) {
				valor = cOnAfterSearchProperty.getAttribute("valor");
				// A whitespace-only value counts as blank, so such a property is reused below
				// instead of skipped.
				if(valor != null && !valor.trim().equalsIgnoreCase("")) {
					continue;
				}
			}
				// Starts from the component's own propriedades. The two reads below replace it
				// with the parent of a found property, which is that same element given their
				// ./propriedades/ paths.
				propriedades =
				 (Element)XmlLib.selectSingleNode(cmp, "./propriedades");
				
				if(cReadOnlyProperty != null) {
					valor = cReadOnlyProperty.getAttribute("valor");
					propriedades = cReadOnlyProperty.getParentNode();
					// Only "true" or "S", in any case, sets the flag; any other value, including
					// an empty one, leaves the component editable.
					if(valor.equalsIgnoreCase("true") || valor.equalsIgnoreCase("S")) {
						readOnly = true;
					}
				}
				if(cHideValueProperty != null) {
					valor = cHideValueProperty.getAttribute("valor");
					propriedades = cHideValueProperty.getParentNode();
					if(valor.equalsIgnoreCase("true") || valor.equalsIgnoreCase("S")) {
						hideValue = true;
					}
				}
				
			//se for editavel e visivel adiciona onAfterSearch
			if(!hideValue && !readOnly) {
				// Cria novo elemento, ou reaproveita o existente em branco.
				// A new property goes after any existing ones, in the same propriedades element.
				Element onAfterSearchProperty = cOnAfterSearchProperty;
				// Reached only when no onAfterSearch exists; a blank one found above is
				// overwritten in place.
				if(onAfterSearchProperty == null) {
					onAfterSearchProperty = doc.createElement("propriedade");
					// A component without propriedades gets a new one appended as its last child.
					if(propriedades == null) {
						propriedades = doc.createElement("propriedades");
						cmp.appendChild(propriedades);
					}
					propriedades.appendChild(onAfterSearchProperty);
				}
				// Atribui o nome
				onAfterSearchProperty.setAttribute("nome", "onAfterSearch");
				
				// Atribui o valor
				onAfterSearchProperty.setAttribute("valor", "if(this._combo.store.data.length==0){this.setValue('');}");
				
				// reason is shared across iterations but is reassigned here before each use.
				reason = "onAfterSearch adicionado com script";
				changed = true;
			}
			
			if (changed){
				classeId = ((Element)cmp).getAttribute("classe");
				controleId = ((Element)cmp).getAttribute("nome");
				changedItems.add(new ChangedItem(transacao.getName(), classeId, controleId, reason));   
			}									
		}
		return changedItems;
	}
	

}
