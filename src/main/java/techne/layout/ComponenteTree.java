/*
 * Ordered tree of Componente keyed by name, where each parent is held as a name and resolved with
 * find. getContainer skips Block and Bloco nodes, so a component inside a block reports the
 * container around that block, while getAllContainer returns the direct parent. ownerComponente
 * climbs these containers to the nearest panel or grid type, getParentBlock finds an enclosing
 * Block that has a parent itself, and clone copies a filtered subset while keeping parent names
 * and order.
 */
package techne.layout;

import java.util.ArrayList;
import java.util.List;

import techne.control.Block;
import techne.control.GridPanelSelect;
import techne.control.base.Bloco;
import techne.control.base.Componente;
import techne.control2.DataPanel;
import techne.control2.EditorGrid;
import techne.control2.FormPanel;
import techne.control2.GridPanel;
import techne.control2.RecordPanelEdit;
import techne.control2.RecordPanelView;
import techne.library.OrderedTreeList;
import techne.library.Predicate;
import techne.library.TechneCollections;

public class ComponenteTree extends OrderedTreeList<String,Componente>
{
    private static final long serialVersionUID = 8521266188962736123L;

    public ComponenteTree()
    {
        super();
    }
    
    public ComponenteTree(ComponenteTree componentes)
    {
        super(componentes);
    }
    
    @Override
    public ComponenteTree subtree(Componente subroot)
    {
        ComponenteTree result = new ComponenteTree();
        // The inherited subtree fills the given empty tree, so this override can return a
        // ComponenteTree rather than the base type.
        this.subtree(subroot, result);
        return result;
    }
    
    public ComponenteTree clone(Predicate<Componente> filter)
    {
        ComponenteTree treeClone = new ComponenteTree();
        List<Componente> components = TechneCollections.filter(this, filter);
        for(Componente component : components)
        {
            Componente clone = component.clone();
            treeClone.add(clone);
            treeClone.setParent(clone, this.getParent(component));
            treeClone.setOrder(clone, this.getOrder(component));
        }
        treeClone.reorder();
        return treeClone;
    }
    
    public ComponenteTree cloneNonBlocks()
    {
        Predicate<Componente> filter = new Predicate<Componente>()
        {
            @Override
            public boolean apply(Componente item)
            {
                // Keeps a component unless getParentBlock finds a Block above it that has its own
                // parent, so components under a root Block are still kept.
                return getParentBlock(item) == null;
            }
        };
        return this.clone(filter);
    }
    
    public List<Componente> getChildren(Componente componente)
    {
        // Children are looked up by the component's name, since parents are stored as names.
        return this.findChildren(componente.getNome());
    }
    
    /**
     * Retorna os componentes com parent <code>componente</code>, substituindo
     * componentes Block pelos componentes com parent Block.
     */
    public final List<Componente> getChildrenWithoutBlockNode(Componente componente)
    {
    	List<Componente> list = new ArrayList<Componente>();
    	for (Componente child : this.findChildren(componente.getNome()))
    	{
    		// Only one level is flattened: a Block's children are added as they are, so a Block
    		// nested in that Block stays in the list.
    		if (child instanceof Block)
    		{
    			list.addAll(getChildren(child));
    		}
    		else
    		{
    			list.add(child);
    		}
    	}
    	return list;
    }
    
    private final Componente _getContainer(Componente componente)
    {
    	String containerNome = this.getParent(componente);
        // A null parent name marks a root, so a root has no container.
        if (containerNome == null)
        	return null;
        return this.find(containerNome);
    }
    
    /**
     * Recupera o container de um componente numa arvore onde os containers de 
     * componentes no bloco são referenciados pelo Block no qual o componente 
     * se encontra.
     */
    public final Componente getContainer(Componente componente)
    {
		Componente container = _getContainer(componente);
		// Recurses through consecutive Block or Bloco nodes. For Panel > Block > Field, the parent
		// of Field is the Block, so the call repeats on the Block and returns Panel. If no
		// container lies above, the result is null.
		if (container instanceof Block || container instanceof Bloco)
		{
			return getContainer(container);
		}
        return container; 
    }
    
    public final Componente getAllContainer(Componente componente)
    {
        return _getContainer(componente);
    }

    public Componente ownerComponente(Componente componente)
    {
    	Componente container = getContainer(componente);
    	// Stops at the first container of one of the listed types, or at null when no such
    	// container lies above.
    	while (container != null 
    		&& !(container instanceof RecordPanelEdit)
    		&& !(container instanceof RecordPanelView)
    		&& !(container instanceof FormPanel)
    		&& !(container instanceof GridPanel)
    		&& !(container instanceof DataPanel)
    		&& !(container instanceof GridPanelSelect)
    		&& !(container instanceof EditorGrid))
    	{
        	container = getContainer(container); 		
    	}
        return container;
    }
    
    
    /**
     * Recupera o bloco que contém o bloco de um componente
     */
    public Componente getParentBlock(Componente componente)
    {
        Componente parent = this.getAllContainer(componente);
        while (parent != null)
        {
            // A Block with no parent is never returned; from there getAllContainer yields null and
            // the search ends with null.
            if (parent instanceof Block && this.getParent(parent) != null)
            {
                return parent;
            }
            parent = this.getAllContainer(parent);
        }
        return null;
    }
    
	public List<Block> filterBlocks()
	{
		return TechneCollections.filter(this, filterBlocks);
	}

	private final static Predicate<Componente> filterBlocks = new Predicate<Componente>()
	{
	    @Override
		public boolean apply(Componente item)
		{
			// isAssignableFrom on the runtime class matches Block and its subclasses, the same as
			// instanceof. Null entries are excluded.
			return item != null && Block.class.isAssignableFrom(item.getClass());
		}
	};
	
}
