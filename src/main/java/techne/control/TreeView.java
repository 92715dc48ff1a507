/*
 * A tree-view component fed by the SQL in its "sqlSelect" property, with bind parameters taken
 * from "sqlParameters". createDescription parses those parameters into references through WrapLib.
 * It pairs the client-side references with their data types and adds the interpolated parameter
 * types before building a TreeViewDescription. getClientReferences repeats the same parsing
 * independently. addAttributes writes quoted display attributes only for the Ext formatter.
 */
package techne.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import techne.StrLib;
import techne.ValueList;
import techne.control.base.Componente;
import techne.control.description.Controller;
import techne.control.description.Descriptor;
import techne.control.description.IHasController;
import techne.control.description.IHasDescription;
import techne.control.description.TreeViewDescription;
import techne.control.impl.IClientReferenceable;
import techne.control.impl.ICustomControl;
import techne.format.Formatter;
import techne.format.ext.ExtFormatter;
import techne.layout.ComponenteTree;
import techne.library.sql.structure.ExpressionTerminal;
import techne.wrapper.IClientReference;
import techne.wrapper.IReference;
import techne.wrapper.ReferenceInfo;
import techne.wrapper.WrapLib;

public class TreeView extends Componente implements IHasChildren, IHasDescription, IClientReferenceable, IHasController, ICustomControl {
    public TreeView() {
	super(null);
    }
    
    public TreeView(String nome) {
	super(nome);
    }
    
    @Override
    public String getXType(ComponenteTree componentes) {
	return "treeView";
    }
    
    @Override
    public TreeViewDescription createDescription(Descriptor descriptor) {
	final String application = getApplication(descriptor);
	final String sqlSelect = getPropriedade("sqlSelect");
	final String sqlParameters = getPropriedade("sqlParameters");
	// These defaults stand when "sqlParameters" is absent: the ReferenceInfo wraps an empty list,
	// so every array derived below is empty.
	List<IReference> sqlParams = new ArrayList<IReference>();
	ReferenceInfo referenceInfo = new ReferenceInfo(sqlParams);
	int[] paramTypes = new int[0];
	if(sqlParameters != null) {
	    ExpressionTerminal[] paramTokens = ValueList.parseToEnd(sqlParameters);
            referenceInfo = WrapLib.wrapAll(paramTokens, this, descriptor);
	}
        sqlParams = referenceInfo.getReferences();
	IClientReference[] clientReferences = ValueList.getClientReferences(sqlParams);
	// This array runs parallel to clientReferences: entry i holds the data type of
	// clientReferences[i].
	int[] clientReferencesTypes = new int[clientReferences.length];
	for(int refIndex=0; refIndex < clientReferences.length; refIndex++) {
	    clientReferencesTypes[refIndex] = clientReferences[refIndex].getDataType();
	}
        paramTypes = ValueList.getInterpolatedDataType(sqlParams, clientReferences);
	// getClientReferences parses "sqlParameters" a second time. It returns null when the property
	// is absent, while clientReferencesTypes is then an empty array.
	return new TreeViewDescription(application, sqlSelect, sqlParameters, getClientReferences(descriptor),
                                       clientReferencesTypes, referenceInfo, paramTypes);
    }
    
    @Override
    public String getClientRefAttributeName() {
	return "follow";
    }

    @Override
    public IClientReference[] getClientReferences(Descriptor descriptor) {
	String sqlParameters = getPropriedade("sqlParameters");
	if(sqlParameters != null) {
	    ExpressionTerminal[] paramTokens = ValueList.parseToEnd(sqlParameters);
	    List<IReference> references = WrapLib.wrapAll(paramTokens, this, descriptor).getReferences();
	    return ValueList.getClientReferences(references);
	}
	// Callers receive null, not an empty array, when no "sqlParameters" property is set.
	return null;
    }
    
    @Override
    public Controller getControllerAfter(Descriptor descriptor) {
	// No controller runs after this component.
	return null;
    }
    
    @Override
    public Controller getControllerBefore(Descriptor descriptor) {
	// No controller runs before this component.
	return null;
    }
    
    @Override
    public void addAttributes(Map<String, String> attributes, Class<? extends Formatter> formatterClass) {
	// The class is compared by identity, so a subclass of ExtFormatter adds no attributes here.
	if(formatterClass == ExtFormatter.class) {
	    String caption = getPropriedade("caption");
	    String colDisplay = getPropriedade("colDisplay");
	    String colHyperlink = getPropriedade("colHyperlink");
	    String colHyperlinkParams = getPropriedade("colHyperlinkParams");
	    String colNivel = getPropriedade("colNivel");
	    String height = getPropriedade("height");
	    String width = getPropriedade("width");
	    String sqlParameter = getPropriedade("sqlParameter");
	    // Each display attribute is written only when its property is set, and its value is passed
	    // through StrLib.quoteString.
	    if(caption != null) {
		attributes.put("caption", StrLib.quoteString(caption, true));
	    }
	    if(colDisplay != null) {
		attributes.put("colDisplay", StrLib.quoteString(colDisplay, true));
	    }
	    if(colNivel != null) {
		attributes.put("colNivel", StrLib.quoteString(colNivel, true));
	    }
	    if(colHyperlink != null) {
		attributes.put("colHyperlink", StrLib.quoteString(colHyperlink, true));
	    }
	    if(colHyperlinkParams != null) {
		attributes.put("colHyperlinkParams", StrLib.quoteString(colHyperlinkParams, true));
	    }
	    if(height != null) {
		attributes.put("height", StrLib.quoteString(height, true));
	    }
	    if(width != null) {
		attributes.put("width", StrLib.quoteString(width, true));
	    }
	    // Unlike the attributes above, "follow" is written on every call, and its value comes from
	    // the "sqlParameter" property.
	    attributes.put("follow", StrLib.quoteString(sqlParameter, true));
	    String cls = "";
	    // An existing "cls" value is taken to be quoted already, so its first and last characters
	    // are stripped before it is appended. For example, an existing value "x-big" in quotes
	    // becomes " x-big", and the stored value becomes the quoted "t-treeview x-big".
	    if(attributes.containsKey("cls")) {
		String pcls = attributes.get("cls");
		pcls = pcls.substring(1, pcls.length()-1);
		cls = " " + pcls;
	    }
	    attributes.put("cls", StrLib.quoteString("t-treeview" + cls, true));
	}
    }
}
