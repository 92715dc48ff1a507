/*
 * A container control that groups text panels and describes them to the client. createDescription
 * records the group and each child panel by name, and it picks as the default the first child
 * whose tree order is 0. getClientReferences takes its references from the group's own
 * "parameters" property when "text" is set. Otherwise it delegates to the first child, which is
 * cast to TextPanel.
 */
package techne.control;

import java.util.HashMap;
import java.util.List;

import techne.TechneException;
import techne.ValueList;
import techne.control.base.Componente;
import techne.control.base.Controle;
import techne.control.description.Descriptor;
import techne.control.description.IHasDescription;
import techne.control.description.TextPanelDescription;
import techne.control.impl.ExecMethod;
import techne.control.impl.IClientReferenceable;
import techne.control.impl.IExecMethod;
import techne.layout.ComponenteTree;
import techne.library.sql.structure.ExpressionTerminal;
import techne.wrapper.IClientReference;
import techne.wrapper.ReferenceInfo;
import techne.wrapper.WrapLib;

public class TextPanelGroup extends Controle implements IClientReferenceable, IHasDescription, IExecMethod {
    public TextPanelGroup() {
	this(null);
    }
    
    public TextPanelGroup(String nome) {
	super(nome);
    }

    @Override
    public String getXType(ComponenteTree componentes) {
	return "textpanelgroup";
    }
    
    @Override
    public String getClientRefAttributeName() {
	return "follow";
    }
    
    @Override
    public String getCaption(Descriptor descriptor) {
	String propCaption = getPropriedade("caption");
	// Any caption other than "?" is returned as is, including a null one; only the literal "?"
	// falls back to the control name.
	if(!"?".equals(propCaption)) {
	    return propCaption;   
	}
    	return getNome();  
    }
    
    @Override
    public TextPanelDescription createDescription(Descriptor descriptor) {
	TextPanelDescription.TextPanelInfo textPanelGroupInfo = new TextPanelDescription.TextPanelInfo(this, descriptor);
	String defaultTextPanel = null;
	HashMap<String, TextPanelDescription.TextPanelInfo> textPanelInfos = new HashMap<String, TextPanelDescription.TextPanelInfo>();
	for(Componente child : descriptor.getComponentes().getChildren(this)) {
	    String childNome = child.getNome();
	    // Only the first child found at order 0 becomes the default; if no child has order 0, the
	    // description gets a null default panel.
	    if(defaultTextPanel == null && descriptor.getComponentes().getOrder(child) == 0) {
		defaultTextPanel = childNome;
	    }
	    // The map is keyed by child name, so a later child with a duplicate name replaces the
	    // earlier entry.
	    textPanelInfos.put(childNome, new TextPanelDescription.TextPanelInfo(child, descriptor));
	}
	return new TextPanelDescription(textPanelGroupInfo, textPanelInfos, defaultTextPanel);
    }

    @Override
    public ExecMethod getExecMethod(Descriptor descriptor) {
	ExecMethod execMethod = new ExecMethod(this);
	// The ExecMethod is initialised against the same descriptor before it is handed out.
	execMethod.init(descriptor);
	return execMethod;
    }

    @Override
    public IClientReference[] getClientReferences(Descriptor descriptor) {
	if(getPropriedade("text") != null) {
	    String parameters = getPropriedade("parameters");
	    if(parameters == null) {
		// A missing "parameters" property is parsed as an empty string rather than skipped.
		parameters = "";
	    }
	    ExpressionTerminal[] paramTokens = ValueList.parseToEnd(parameters);
	    // parseToEnd yields null when the text cannot be parsed to the end, which is reported as a
	    // TechneException.
	    if(paramTokens == null) {
		throw new TechneException("Houve um erro na passagem de parâmetros:");
	    }
	    ReferenceInfo referenceInfo = WrapLib.wrapAll(paramTokens, this, descriptor);
	    return ValueList.getClientReferences(referenceInfo.getReferences());
	}
	else {
	    List<Componente> children = descriptor.getComponentes().getChildren(this);
	    if(children.size() > 0) {
		// The first child must be a TextPanel, or the cast throws ClassCastException.
		return ((TextPanel)children.get(0)).getClientReferences(descriptor);
	    }
	}
	// Without "text" and without children, the result is an empty array, never null.
	return new IClientReference[0];
    }
}
