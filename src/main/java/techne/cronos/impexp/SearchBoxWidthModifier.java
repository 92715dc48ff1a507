/*
 * Adjusts the column and total widths of search-box components and widens their enclosing
 * container. A columnWidths property with a single value is removed. One with two values raises
 * the component's width to their sum when the current or class-default width is smaller. Inside a
 * layout whose tipo is COL, the parent element's width is then raised to the component width plus
 * label width plus a border of 5. Each step can add its own ChangedItem, so one component may be
 * reported twice.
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

//Seta a propriedade width para a largura das colunas separadas por ','
//Seta para o width do layout se ele esta cadastrado e se ele é correspondente ao layout do searchbox
//java -cp bin;lib/commons-io-1.3.2.jar;lib/commons-lang3-3.1.jar techne.cronos.impexp.SearchBoxWidthModifier 
//-path <diretorio1>,<diretorio2>
public class SearchBoxWidthModifier extends XMLPageModifier {
	
	public SearchBoxWidthModifier(String path, String xPathExpression,
			boolean replaceFile) {
		super(path, xPathExpression, replaceFile);
	}
	
	private static String _xpathExpression = "//componente[@classe='component/control/value/unbound/searchBoxObj']|//componente[@classe='component/control/value/unbound/searchBox']|//componente[@classe='component/editField/searchBox']|" +
			"//blocoComponente[@classe='component/control/value/unbound/searchBoxObj']|//blocoComponente[@classe='component/control/value/unbound/searchBox']|//blocoComponente[@classe='component/editField/searchBox']";
	
	/**
	 * Class names that getWidth maps to default widths when a component has no width property.
	 */
	private static String _searchBoxObj = "component/control/value/unbound/searchBoxObj";
	private static String _searchBox = "component/control/value/unbound/searchBox";
	private static String _searchBoxField = "component/editField/searchBox";
	
	public static void main(String[] args) {		
		Map<String, String> margs = initialize(args);
		
		String loadPaths = margs.get("path");
		
		if (StrLib.isEmpty(loadPaths)) {
			throw new RuntimeException("Argumento -path não informado.");
		}
		
		String[] paths = loadPaths.split(",");
		
		boolean replaceFile = "true".equalsIgnoreCase(margs.get("replaceFile"));	
		
		for (String path : paths) {
			new SearchBoxWidthModifier(path, _xpathExpression, replaceFile).execute();
		}
	}
	
	
	@Override
	public List<ChangedItem> doMyBusiness(File transacao, Document doc,
			List<Node> selectedNodes) {
		List<ChangedItem> changedItems = new ArrayList<ChangedItem>();
		
		Node propriedades = null;
		Element cWidthProperty = null, widthProperty = null;
		String valor = null,reason=null;
		String classeId = null, controleId = null;
		
		for (Node cmp : selectedNodes) {			
			
			boolean changed = false, changedLayout = false;
			
			Integer totalWidth = null;
			
			cWidthProperty = (Element)XmlLib.selectSingleNode(cmp, "./propriedades/propriedade[@nome='columnWidths']");
			
						
			if(cWidthProperty != null) {
				valor = cWidthProperty.getAttribute("valor");
				propriedades = cWidthProperty.getParentNode();
				
				// An empty value also splits into one element, so both cases remove the property;
				// three or more values fail both tests and change nothing here.
				if(valor.split(",").length == 1 || "".equals(valor)) {
					propriedades.removeChild(cWidthProperty);
					reason =  "Propriedade columnWidths encontrada com único valor: " + valor;
					changed = true; 
				} if(valor.split(",").length == 2) {
					// Example: "150,120" gives 270. A non-numeric entry makes parseInt throw
					// NumberFormatException, which this method does not catch.
					totalWidth = (Integer.parseInt(valor.split(",")[0].trim())+Integer.parseInt(valor.split(",")[1].trim()));
					
					//Pega width do component: se não existir pega default do tipo
					//Seta a width somente com a soma se for maior
					widthProperty = (Element)XmlLib.selectSingleNode(cmp, "./propriedades/propriedade[@nome='width']");
					int width = 0;
							
					if(widthProperty != null) { 
						width = Integer.parseInt(widthProperty.getAttribute("valor"));
					} else {
						width = getWidth(cmp);
						
					}
						
					// Example: a searchBoxObj with no width defaults to 200, so 270 replaces it; a
					// searchBox defaulting to 400 keeps its width.
					if (width < totalWidth) {
						if(widthProperty != null && widthProperty.hasAttributes()) {
							widthProperty.setAttribute("valor", totalWidth.toString());
						} else {
							// Cria novo elemento
							  widthProperty = doc.createElement("propriedade");
						
							widthProperty.setAttribute("nome", "width");
							widthProperty.setAttribute("valor", totalWidth.toString());
							// The new width goes into the same propriedades element that holds
							// columnWidths.
							propriedades =  cWidthProperty.getParentNode();
							
							propriedades.appendChild(widthProperty);
						}
						reason = "Soma de columnWidths ("+valor+") maior que width " 
								+"("+width+"): novo width: "+widthProperty.getAttribute("valor") ;
						changed = true; 				
					}					
				}
				
			}	
			
			if (changed) {
				classeId = ((Element) cmp).getAttribute("classe");
				controleId = ((Element) cmp).getAttribute("nome");
				changedItems.add(new ChangedItem(transacao.getName(), classeId,
						controleId, reason));
			} 
			
			/*parent node atributo tipo/id  = layout / COL
			 * 1 - verifica se existe layout COL acima do componente
			 * 2 - verifica se existe propriedade width ou pega o default do tipo para a width do combo  
			 * 3 - verifica a propriedade width do parent componente e seta o valor para que seja maior que do filho 
			 * */
			
			Node layoutCOL = XmlLib.selectSingleNode(cmp,
					"ancestor::layout[@tipo='COL']");
			
			
			// The COL layout may be at any ancestor level, but the width changed below belongs to
			// the component's direct parent.
			if(layoutCOL != null) {
					
					Element widthLSB = (Element)XmlLib.selectSingleNode(cmp.getParentNode(),
									"./propriedades/propriedade[@nome='width']");
					boolean existsPropriedade = true;
					
					// A parent without a width gets a width property of 0 in its propriedades
					// element (created if missing), so any positive result below replaces it.
					if(widthLSB == null) {
						existsPropriedade = false;
						
						Node propriedadesLSB = XmlLib.selectSingleNode(cmp.getParentNode(), "./propriedades");
						if(propriedadesLSB == null) {
							propriedadesLSB = doc.createElement("propriedades");
							cmp.getParentNode().appendChild(propriedadesLSB);
						}
						widthLSB = doc.createElement("propriedade");
						widthLSB.setAttribute("nome", "width");
						widthLSB.setAttribute("valor", "0");
						propriedadesLSB.appendChild(widthLSB);
					}
					
					int width = 0;
					
					// The computed sum is used only when the column step raised the width. After a
					// removal totalWidth is null, so the width property or the class default is
					// read instead.
					if(changed && totalWidth!=null ) {
						width = totalWidth; 
					} else {
						widthProperty = (Element)XmlLib.selectSingleNode(cmp, "./propriedades/propriedade[@nome='width']");
						
						if(widthProperty != null) { 
							width = Integer.parseInt(widthProperty.getAttribute("valor"));
						} else {
							width = getWidth(cmp);
						}
					}
					
					int labelWidth = 0;
					
					Element labelWidthLSB = (Element)XmlLib.selectSingleNode(cmp.getParentNode(),
							"./propriedades/propriedade[@nome='labelWidth']");
					
					if(labelWidthLSB != null) {
						labelWidth = Integer.parseInt(labelWidthLSB.getAttribute("valor"));
					} else {
						// A parent without labelWidth is treated as having 100.
						labelWidth = 100;
					}
					
					int border = 5;
					int previousValue =  Integer.parseInt(widthLSB.getAttribute("valor"));
					// Example: a searchBox with default width 400 and a parent without labelWidth
					// gives 400 + 100 + 5 = 505, replacing a parent width of 300 or the created 0.
					int newValue = (width+labelWidth+border);
					
					// The parent width only grows. An equal or larger value is kept, so rerunning
					// on a file already adjusted adds nothing here.
					if(newValue > previousValue) {
						//Alterar o width de LSB
						widthLSB.setAttribute("valor", Integer.toString(newValue));
						if(existsPropriedade) {
							reason =  "Width do layout do componente alterado de '" 
									+previousValue+"' para '"+newValue+"'";
						} else {
							reason =  "Width do layout do componente foi criado e tem valor: '"
									+newValue+"'";
						}
						changedLayout = true;
					}
			}
			
			// reason now holds the layout message set just above, separate from the column message
			// reported earlier.
			if (changedLayout) {
				classeId = ((Element) cmp).getAttribute("classe");
				controleId = ((Element) cmp).getAttribute("nome");
				changedItems.add(new ChangedItem(transacao.getName(), classeId,
						controleId, reason));
			}
		}
		return changedItems;
	}
	
	/**
	 * Returns 0 for any class other than the three named fields.
	 */
	private int getWidth(Node cmp) {
		int width = 0;
		String classe = ((Element) cmp).getAttribute("classe");
		if(_searchBoxObj.equals(classe)) {
			width = 200;
		} else if(_searchBox.equals(classe)) {
			width = 400;
		} else if(_searchBoxField.equals(classe)) {
			width = 220;
		}
		
		return width;
	}
	

}
