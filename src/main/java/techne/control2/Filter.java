/*
 * A filter control whose client references are its direct child components, each wrapped as a
 * control identifier built from the child's key, one per child in child order.
 */
package techne.control2;

import java.util.ArrayList;
import java.util.List;

import techne.control.base.Componente;
import techne.control.base.Controle;
import techne.control.description.Descriptor;
import techne.control.impl.IClientReferenceable;
import techne.layout.ComponenteTree;
import techne.library.sql.structure.ControlIdentifier;
import techne.wrapper.ControlIdentifierWrapper;
import techne.wrapper.IClientReference;

public class Filter extends Controle implements 
    IClientReferenceable {

    public Filter() {
        super(null);
    }

    public Filter(String nome) {
        super(nome);
    }

    @Override
    public String getXType(ComponenteTree componentes) {
        return "filter";
    }
    
    public String getText() {
        // An absent filterBtnMsg yields an empty string, so callers never receive null button
        // text.
        String text = getPropriedade("filterBtnMsg");
        if(text != null) return text;
        return "";
    }

    @Override
    public String getClientRefAttributeName() {
        return "follow";
    }

    public boolean inBlock(ComponenteTree componentes) {
        // True only when a parent block exists and that block has a non-null name; the parent
        // lookup is performed twice.
        String blockId = componentes.getParentBlock(this) != null
                ? componentes.getParentBlock(this).getNome() : null;
        return (blockId != null);
    }

    @Override
    public IClientReference[] getClientReferences(Descriptor descriptor) {
        List<Componente> children = 
            descriptor.getComponentes().getChildren(this);
        List<IClientReference> references = 
            new ArrayList<>(children.size());
        // No children give an empty array; each child adds one reference keyed by its key.
        for (Componente child : children) {
            references.add(ControlIdentifierWrapper.wrap(new ControlIdentifier(
                child.getKey()), child, descriptor));
        }
        return references.toArray(new IClientReference[references.size()]);
    }
}
