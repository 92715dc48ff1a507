/*
 * Extends TreeList with a per-node sibling position kept in its own map, and findChildren returns
 * children sorted by that position. insert and addSibling shift the positions of existing siblings
 * so a new node can take its slot, and remove lifts a node's children into its place and renumbers
 * the siblings that follow. reorder renumbers every child list from 0 starting at the root. A node
 * must have a parent entry and an order before any call that reads them, since both getters throw
 * when the entry is missing. remove, removeAll and clear drop order entries together with the
 * parent links.
 */
package techne.library;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderedTreeList<K,N extends IKeyed<K>> extends TreeList<K,N> { 
    /**
     * Sibling position of each node, keyed by the node itself; a node with no entry makes getOrder
     * throw, so sorting its parent's children fails.
     */
    private Map<N,Integer> orders = new HashMap<N,Integer>();      

	public OrderedTreeList() {
	}
    
	/**
	 * Copies the elements and parent links through the superclass, then the order entries.
	 */
	public OrderedTreeList(OrderedTreeList<K,N> items) {
		super(items);
		orders.putAll(items.orders);
	}
	
    public boolean add(N item) {
    	return super.add(item);
    }    
    
    /**
     * Each child must have an order, or the comparator throws while sorting.
     */
    public List<N> findChildren(K key) {
    	List<N> children = super.findChildren(key);
    	Collections.sort(children, orderComparator);
    	return children;
    }
    
    /**
     * The new parent takes over the node's old position among its siblings, and the node becomes
     * the first child (order 0) under it.
     */
    public void insertParent(N node,N parent) {
    	super.insertParent(node,parent);
    	setOrder(parent,getOrder(node));        
        setOrder(node,0);        
    }    

    /**
     * Insere um nó como filho de parentKey conforme a ordem
     * parentKey pode ser null.
     */
    public void insert(N node) {
        // Throws unless setParent was called for the node beforehand; a null parent key means the
        // node is inserted at root level.
        K parentKey = getParent(node);
        if(parentKey != null) {
        	if(indexOfKey(parentKey)<0) {
        		throw new IllegalArgumentException("O nó informado deve informar um parentKey existente na lista");
        	}
        }        
        // The node is not added yet, so it is not among these children.
        List<N> children = findChildren(parentKey);
        int childrenCount = children.size();        
        int order = getOrder(node);
        //Ajusta a ordem só se ela não for válida. Aproveitando a função para ajustar a ordem.
        if(order<0||order>childrenCount) {
        	order = childrenCount;
        	setOrder(node,order);
        }
        // Opens the slot, e.g. with children at 0,1,2 and order 1 they become 0,2,3.
        if(0<=order&&order<childrenCount) {
        	for(N child:children) {
        		int childOrder = getOrder(child);
        		if(childOrder>=order) {
        			setOrder(child,childOrder+1);
        		}
        	}
        }
        add(node);
    }
    
    /**
     * Mistura os nós indicados com a lista atual.
     * @param list
     * @param parents
     * @param orders
     */
	public void merge(List<N> list,Map<N,K> parents,Map<N,Integer> orders) {
        // Items are placed in list order through addSibling, so a later item with the same order
        // pushes an earlier one one step right.
        for(N item:list) {
        	if(item == null) {
        		throw new IllegalStateException();
        	}
        	if(!parents.containsKey(item) || !orders.containsKey(item)) {
        		throw new IllegalStateException(item.toString());                		
        	}
    		K parent = parents.get(item);
    		Integer order = orders.get(item);
        	addSibling(item,parent,order);
        }		
	}
    
	
	/**
	 * Adiciona o nó como filho de parent alterando irmãos se necessário para ajustar as ordens
	 */
	public void addSibling(N node,K parent,int order) {
    	// A null parent is accepted only while no root exists; findRoot itself throws if there are
    	// already two.
    	if(parent == null) {
    		if(findRoot()!=null) {
    			throw new IllegalArgumentException("Irmãos não podem ser criados para a raiz");
    		}
    	}
    	
        List<N> children = findChildren(parent);
        N conflicted = null;
        // Finds the run of consecutive orders starting at order; with children at 0,1,2,4 and
        // order 1, the loop stops when 3 is absent, leaving lastBrotherToMove at 3.
        if ((conflicted = TechneCollections.find(children, filterByOrder(order))) != null) {
            int lastBrotherToMove = order;
            while (conflicted != null) {
            	conflicted = TechneCollections.find(children, filterByOrder(lastBrotherToMove + 1));
            	lastBrotherToMove ++;
            }
            // Moves from the end of the run downward (2→3, then 1→2) so each find still sees one
            // node per order; the node at 4 stays because the gap at 3 absorbs the shift.
            for(int brotherIndex = lastBrotherToMove - 1; brotherIndex >= order; brotherIndex--) {
            	N brother = TechneCollections.find(children, filterByOrder(brotherIndex));
            	setOrder(brother, brotherIndex + 1);
            }
        }
    	// The node is added before its parent and order are recorded.
    	add(node);
    	setParent(node,parent);
    	setOrder(node,order);
	}	
	
	private Predicate<N> filterByOrder(final int order) {
		return new Predicate<N>() {
			@Override
			public boolean apply(N item) {
				// Throws for any child that has no order recorded.
				return getOrder(item) == order;
			}
		};
    }
    
    /**
     * Unlike remove, children of the removed nodes are not moved up; only their own entries are
     * dropped.
     */
    public boolean removeAll(Collection<?> collection) {
        for(Object item:collection) {
            orders.remove(item);
        }
        return super.removeAll(collection);
    }
    
    /**
     * Sobe os filhos removidos e ajusta a ordem.
     */
    @SuppressWarnings("unchecked")
	public boolean remove(Object node) {
    	if(!contains(node)) 
    		return false;

    	// Inside the anonymous comparator, this would mean the comparator, so the list is captured
    	// here.
    	OrderedTreeList<K,N> tree = this;
    	
        N target = (N) node;
        N parent = findParent(target);
        List<N> children = findChildren((K) target.getKey());
        // The siblings include target itself; a root has none.
        List<N> siblings =  parent != null ? findChildren((K) parent.getKey()) : new ArrayList<N>();        
        int childCount = children.size();
        Collections.sort(children,new Comparator<N>() {
			public int compare(N n1, N n2) {
				return tree.getOrder(n1)-tree.getOrder(n2);
			}
		});
        // Children move up to target's parent in their old order, numbered from target's position:
        // target at 2 with children 0,1,2 gives 2,3,4; with a null parent they become roots.
        for(N c:children) {        	
            setParent(c,(K)(parent!=null?parent.getKey():null));
            setOrder(c,getOrder(target)+getOrder(c));
        }        
        // Later siblings shift by childCount-1: with 3 children a sibling at 3 moves to 5, and
        // with none it moves to 2, closing the gap; target itself is not greater than itself, so
        // it is left unchanged.
        for(N s:siblings) {
        	if(getOrder(s)>getOrder(target)) {
        		setOrder(s,getOrder(s)+childCount-1);
        	}
        }
        orders.remove(node);
        return super.remove(node);
    }

    /**
     * There is no default; a missing entry throws IllegalStateException, with the node's text when
     * the node is not null.
     */
    public int getOrder(N node) {    	
    	if(!orders.containsKey(node)) {
    		if(node!=null) {
	    		throw new IllegalStateException(node.toString());
    		}
    		throw new IllegalStateException();
    	}
    	return orders.get(node);
    }
    /**
     * Overwrites only this node's entry; callers that use it directly must keep sibling orders
     * distinct.
     */
    public void setOrder(N node,int order) {
        orders.put(node,order);
    }
    /**
     * Organiza novamente a ordem dos elementos da lista.
     */
    public void reorder() {
    	// The root gets 0, and each child list is numbered 0..n-1 in the list's iteration order,
    	// not by the previous orders.
    	N root = findRoot();
        if(root != null) {
            setOrder(root,0);
            reorderChildren(root.getKey());
        }
    }
    private void reorderChildren(K key) {
        List<N> children = new ArrayList<N>();
        // Scans the whole list for every node, so a full reorder is quadratic in size.
        for(N c:this) {
            K parent = getParent(c);
            if(parent != null && parent.equals(key)) {
                children.add(c);
            }
        }
        int childrenCount = children.size();
        for(int i=0;i<childrenCount;i++) {
            N child = children.get(i);
            setOrder(child,i);
            reorderChildren(child.getKey());
        }
    }
    
    /**
     * Builds the subtree by filling a new list through the protected overload.
     */
    public OrderedTreeList<K, N> subtree(N subroot) {
    	OrderedTreeList<K, N> subtree = new OrderedTreeList<K, N>();
    	subtree(subroot, subtree);
    	return subtree;
    }
    
    protected void subtree(N subroot,OrderedTreeList<K,N> subtree){ 
    	// The superclass copies the elements and parent links; orders are copied after it, and the
    	// subroot is reset to 0 because it is now the root.
    	super.subtree(subroot, subtree);
        for(N item:subtree) {
        	if(item==subroot) {
        		subtree.setOrder(item, 0);
        	} else {
        		subtree.setOrder(item,getOrder(item));
        	}
        }
    }
    
    public void clear() {
    	// Orders are dropped first, then the superclass drops the parents and elements.
    	orders.clear();
    	super.clear();
    }
    
    public Object clone() {
    	// Uses the copy constructor, so both the parent and order entries are carried over.
    	return new OrderedTreeList<K,N>(this);
    }

    private Comparator<N> orderComparator = new Comparator<N>() {
		public int compare(N node1, N node2) {
			return getOrder(node1)-getOrder(node2);
		}
	};

	private static final long serialVersionUID = -2777469030762294072L;
	
}
