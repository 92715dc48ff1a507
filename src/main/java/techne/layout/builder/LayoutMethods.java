/*
 * Layout callbacks for LayoutReader: each row becomes a Layout with an empty property map that
 * property rows then fill. Adding a layout to the tree attaches it under its parent and then
 * records its order.
 */
package techne.layout.builder;

import java.util.HashMap;
import java.util.Map;

import techne.IDataMap;
import techne.layout.Layout;
import techne.layout.LayoutTree;

public class LayoutMethods implements techne.layout.builder.LayoutReader.Methods<Layout, LayoutTree> {
    @Override
    public Layout createLayout(IDataMap recLayout) {
        String layoutId = (String) recLayout.get("id");
        String tipo = (String) recLayout.get("tipo");
        String componenteNome = (String) recLayout.get("controle");
        Map<String, String> properties = new HashMap<>();
        return new Layout(layoutId, tipo, properties, componenteNome);
    }

    /**
     * Values are stored as read, without the HTML unescaping applied on the component side. A
     * repeated name overwrites the earlier value.
     */
    @Override
    public void setPropriedade(Layout layout, IDataMap recProperty) {
        String nome = (String) recProperty.get("propriedade");
        String valor = (String) recProperty.get("valor");
        layout.getProperties().put(nome, valor);
    }

    @Override
    public LayoutTree createArvore() {
        return new LayoutTree();
    }

    @Override
    public void arvoreAdd(LayoutTree arvore, Layout layout, Layout parent, int order) {
        arvore.add(layout, parent);
        arvore.setOrder(layout, order);
    }
}
