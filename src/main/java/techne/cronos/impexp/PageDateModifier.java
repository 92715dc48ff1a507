/*
 * Stamps the current time into a "data" attribute on each selected transacao element and reports
 * one change per stamped element. main reads the -path argument as comma-separated directories and
 * runs one modifier per directory through the inherited execute. doMyBusiness receives a file, its
 * parsed document and the selected nodes, and returns the ChangedItem records for what it altered.
 */
package techne.cronos.impexp;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import techne.StrLib;
import techne.XmlLib;

//Atualiza ou acrescenta atributo data com a data de agora.
//	neste caso filtra transacao.
//java -cp bin;lib/commons-io-1.3.2.jar;lib/commons-lang3-3.1.jar techne.cronos.impexp.PageDateModifier 
//-path <diretorio> 
public class PageDateModifier extends XMLPageModifier {
	
	public PageDateModifier(String path, String xPathExpression,
			boolean replaceFile) {
		super(path, xPathExpression, replaceFile);
	}
	
	/**
	 * XPath handed to every instance created by main, naming the transacao elements that get the
	 * stamp.
	 */
	private static String _xpathExpression = "transacao";			
	
	public static void main(String[] args) {		
		Map<String, String> margs = initialize(args);
		
		String loadPaths = margs.get("path");
		
		if (StrLib.isEmpty(loadPaths)) {
			throw new RuntimeException("Argumento -path não informado.");
		}
		
		String[] paths = loadPaths.split(",");
		
		// A missing key or any value other than true, in any letter case, gives false.
		boolean replaceFile = "true".equalsIgnoreCase(margs.get("replaceFile"));	
		
		for (String path : paths) {
			new PageDateModifier(path, _xpathExpression, replaceFile).execute();
		}
	}
	
	
	@Override
	public List<ChangedItem> doMyBusiness(File transacao, Document doc,
			List<Node> selectedNodes) {
		List<ChangedItem> changedItems = new ArrayList<ChangedItem>();
		
		Element elemTransacao = null;
		String classeId = null, controleId = null;
		
		for (Node cmp : selectedNodes) {			
			
			boolean changed = false;			
			// The "." path selects the context node itself; a null result leaves the node
			// unchanged and unreported.
			elemTransacao = (Element)XmlLib.selectSingleNode(cmp, ".");
			
			if(elemTransacao != null) {
				changed = true;
				// Month first, 24-hour clock, minutes but no seconds; an existing data attribute
				// is overwritten.
				SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm");
				elemTransacao.setAttribute("data", formatter.format(new Date()));
			}
			
			if (changed){
				classeId = ((Element)cmp).getAttribute("classe");
				controleId = ((Element)cmp).getAttribute("nome");
				changedItems.add(new ChangedItem(transacao.getName(), classeId, controleId, "data alterada"));   
			}									
		}
		return changedItems;
	}
	

}
