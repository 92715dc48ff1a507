/*
 * A tree of Layout nodes that can copy a subtree into a separate tree and apply Techne default
 * properties to every node.
 */
package techne.layout;

import java.util.List;

import techne.Tree;

public class LayoutTree extends Tree<Layout>
{
    public LayoutTree() { }
    public LayoutTree(LayoutTree t) { super(t); }

    /**
     * The subroot becomes a root of the new tree with order 0. Each descendant is copied with
     * Layout.clone and placed under its copied parent, with its child index as its order, so
     * sibling order is kept.
     */
    public LayoutTree clone(Layout subroot)
    {
        LayoutTree tree = new LayoutTree();
        this.clone(tree, subroot, null, 0);
        return tree;
    }

    private void clone(LayoutTree target, Layout layout, Layout parent, int order)
    {
        Layout copy = layout.clone();

        target.add(copy, parent);
        target.setOrder(copy, order);

        List<Layout> children = this.getChildren(layout);

        int size = children.size();

        for(int i = 0; i < size; i++)
            clone(target, children.get(i), copy, i);
    }

    /**
     * Adiciona as propriedades Techne default em cada layout da árvore.
     */
    public void addTechneDefaultProperties(ComponenteTree componentes, LayoutTree parentLayouts)
    {
        // Each node gets this whole tree as well as the components and the parent tree.
        for(Layout layout : this)
            layout.addTechneDefaultProperties(this, componentes, parentLayouts);
    }
}
