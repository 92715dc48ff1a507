/*
 * Rewrites the old clear-on-empty onAfterSearch script of search-box components into the
 * options.scope form. A component changes only when its onAfterSearch property exists and its
 * value, trimmed and compared ignoring case, equals the old script. Any other value is kept and
 * the file name printed, and components without the property are left alone. main runs one
 * instance per comma-separated -path directory.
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

//Atualiza o script do onAfterSearch com o valor atual
//java -cp bin;lib/commons-io-1.3.2.jar;lib/commons-lang3-3.1.jar techne.cronos.impexp.SearchBoxOnAfterSearchModifier2 
//-path /home
public class SearchBoxOnAfterSearchModifier2 extends XMLPageModifier {
	
	public SearchBoxOnAfterSearchModifier2(String path, String xPathExpression,
			boolean replaceFile) {
		super(path, xPathExpression, replaceFile);
	}
	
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
			new SearchBoxOnAfterSearchModifier2(path, _xpathExpression, replaceFile).execute();
		}
	}
	
	
	@Override
	public List<ChangedItem> doMyBusiness(File transacao, Document doc,
			List<Node> selectedNodes) {
		List<ChangedItem> changedItems = new ArrayList<ChangedItem>();
		
		Element  cOnAfterSearchProperty = null;
		String valor = null,reason=null;
		String classeId = null, controleId = null;
		
		for (Node cmp : selectedNodes) {			
			
			boolean changed = false;			
			
			cOnAfterSearchProperty = 
			   (Element)XmlLib.selectSingleNode(cmp, "./propriedades/propriedade[@nome='onAfterSearch']");
			
			//se ja existir/atribuir atributo verifica
			
			//substitui o valor antigo por um novo setando o novo valor
			
			if(cOnAfterSearchProperty != null) {
				valor = cOnAfterSearchProperty.getAttribute("valor");
				// Example: a blank valor trims to "", which differs from the old script, so it is
				// kept and reported on standard output rather than rewritten.
				if(valor != null && !valor.trim().equalsIgnoreCase("if(this._combo.store.data.length==0){this.setValue('');}")) {
					System.out.println(transacao.getName()+" foi alterada, mantido script anterior");									
					continue;
				}
			}
			
			// Getting here with the property present means the old script was found, so the new
			// one replaces it; no property is ever created.
			if(cOnAfterSearchProperty != null) {	
				cOnAfterSearchProperty.setAttribute("valor", "if(options.scope._combo.store.data.length ==0){options.scope.setValue('')};");
				reason = "onAfterSearch atualizado com script";
				changed = true;
			}
						
	
			// Only rewritten components are reported; skipped ones appear just in the printed
			// line.
			if (changed){
				classeId = ((Element)cmp).getAttribute("classe");
				controleId = ((Element)cmp).getAttribute("nome");
				changedItems.add(new ChangedItem(transacao.getName(), classeId, controleId, reason));   
			}									
		}
		return changedItems;
	}
	

}
