/*
 * Builds a tree over an IndexedList by mapping each node to its parent key, where a null key marks
 * the root. Child lookups scan the whole list. Depth-first walks start from the single root:
 * iterableTree, print, rebuild and subtree. findRoot throws when more than one node lacks a
 * parent, and getParent throws for a node with no entry, so every node needs setParent (possibly
 * null) before a tree query. remove, removeAll and clear drop parent entries together with the
 * elements.
 */
package techne.library;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import techne.IndexedList;
import techne.TextOutputStream;

public class TreeList<K,N extends IKeyed<K>> extends IndexedList<K,N> { 

	public TreeList() {}
    
	/**
	 * Copies the elements through the superclass, then the parent links.
	 */
	public TreeList(TreeList<K,N> items) {
		super(items);
		parents.putAll(items.parents);
	}	
	
    /**
     * Children come back in list iteration order; OrderedTreeList sorts them.
     */
    public List<N> findChildren(K key) {
    	return findChildren(this,key,parents);
    }

    /**
     * Returns null for a root; throws if the node has no parent entry.
     */
    public N findParent(N node) {    	
    	K key = getParent(node);
    	if(key==null) {
    		return null;
    	}
    	return find(key);
    }
    /**
     * A null value is a valid root link, distinct from a missing entry, which throws.
     */
    public K getParent(N node) {
    	if(node==null) {
    		throw new IllegalArgumentException();
    	}
    	if(!parents.containsKey(node)) {
    		throw new IllegalStateException(node.toString());
    	}
    	return parents.get(node);
    }

    private Map<N,K> parents = new HashMap<N,K>();
    
    /**
     * Records the link only; the node need not be in the list yet, as addSibling and insertParent
     * set it around add.
     */
    public void setParent(N node,K parent) {
        parents.put(node,parent);
    }

    /**
     * Returns null for an empty list; otherwise the only node whose parent is null.
     */
    public N findRoot() {
        N root = null;
        for(N item:this) {
            if(getParent(item)==null) {
                if(root!=null) {
                    throw new IllegalStateException("A lista possui mais de um root");
                } else {
                    root = item;
                }
            }
        }
        return root;
    }
    
    /**
     * The result includes the node itself.
     */
    public List<N> findSiblings(N node) {
    	N parent = findParent(node);
    	K parentKey = parent!=null?parent.getKey():null;
    	return findChildren(parentKey);
    }

    //CADEIA
    
    public List<N> findAncestors(N node) {
    	// The nearest parent comes first; for A→B→C, findAncestors(C) is [B, A].
    	ArrayList<N> ancestors = new ArrayList<N>();
    	findAncestors(ancestors,node);
    	return ancestors;
    }
    
    private void findAncestors(List<N> ancestors,N node) {    	
    	if(node == null) {
    		throw new IllegalArgumentException();
    	}
    	N parent = findParent(node);
    	if(parent!=null) {
    		ancestors.add(parent);
    		findAncestors(ancestors, parent);    			
    	}
    }    		

	/**
	 * Faz com que o parent informado seja pai do node mantendo os outros relacionamentos
	 */
	public void insertParent(N node,N parent) {
		// The new parent must be absent or a root; it inherits the node's old parent, so A→C
		// becomes A→B→C.
		if(contains(parent) && getParent(parent)!=null) {
			throw new IllegalArgumentException("O atributo parent não pode ser especificado para o novo parent");
		}
		setParent(parent, getParent(node));
		setParent(node,parent.getKey());
		add(parent);
	}
	
    public int rootDistance(N node) {
        if(node == null) {
            throw new NullPointerException();
        }
        // Counts steps up until the root's key matches: the root gives 0 and its child gives 1.
        int distance = 0;
        N root = findRoot();
        N x = node;
        while(!root.getKey().equals(x.getKey())) {
            x = findParent(x);
            if(x==null) {
                throw new IllegalStateException();
            }
            distance++;
        }
        return distance;
    }
    
    private void getSubtreeElements(N subroot,List<N> list) {
        // Collects the subroot's nodes in preorder.
        list.add(subroot);
        List<N> children = findChildren(subroot.getKey());
        for(N child:children) {
            getSubtreeElements(child,list);
        }
    }
    
    public TreeList<K, N> subtree(N subroot) {
    	TreeList<K, N> subtree = new TreeList<K, N>();
    	subtree(subroot, subtree);
    	return subtree;
    }
    
    protected void subtree(N subroot,TreeList<K,N> subtree) { 
    	getSubtreeElements(subroot,subtree);
        for(N item:subtree) {
            if(item==subroot) {
                // Detaches the subroot so it becomes the root of the new list; the others keep
                // their links.
                subtree.setParent(item,null);
            } else {
                subtree.setParent(item,getParent(item));
            }
        }
    }    
    
    //SERIALIZAÇÂO
    
    public void print(PrintStream pstream,int indentSize) {
    	print(new TextOutputStream(pstream, indentSize));
    }
    
    public void print(final TextOutputStream out) {
    	// begin prints a node with printin and end calls unindent, so the indentation follows
    	// depth.
    	print(new ITreeNodePrinter<N>() {
				@Override
				public void begin(N node, boolean first, boolean last,
						int childrenCount) {
					out.printin(node);					
				}

				@Override
				public void end(N node, boolean first, boolean last,
						int childrenCount) {
					out.unindent();
				}    			
		});
    }
    
    public void print(ITreeNodePrinter<? super N> nodePrinter) {
    	N root = findRoot();
    	// An empty list prints nothing; the root counts as both first and last.
    	if(root!=null) {
	    	boolean first = true;
	    	boolean last = true;
    		print(root,nodePrinter,first,last);
    	}
    }
    
    private void print(N node, ITreeNodePrinter<? super N> nodePrinter,boolean first,boolean last) {
    	// Preorder: a node's begin precedes its children and its end follows them.
    	List<N> children = findChildren(node.getKey());
    	int size = children.size();
    	nodePrinter.begin(node, first, last, size);
    	for(int i=0;i<size;i++) {
    		boolean chfirst = i==0;
    		boolean chlast = i==size-1;
    		N child = children.get(i);
    		print(child,nodePrinter,chfirst,chlast);
    	}
    	nodePrinter.end(node, first, last, size);
    }

    /**
     * Retorna o caminho para o node.
     */
    public String getPath(N node, String separator) {
        // Joins toString values from the root down; a root R with a child X gives "R" + separator
        // + "X".
        if(node == null) {
            return "";
        } 
        N parent = findParent(node);
        if(parent!=null) {
            return getPath(parent,separator) + separator + node.toString();
        } else {
            return node.toString();
        }
    }    
    
    /**
     * Coloca todos os items na mesma ordem recursivamente começando pelo nó raiz.
     */
    public void rebuild() {
        ArrayList<N> list = new ArrayList<N>();
        // Snapshots the depth-first order before clearing.
        for(N item:iterableTree) {
            list.add(item);
        }
        // super.clear empties only the elements, so parent links (and orders in subclasses)
        // survive the re-add.
        super.clear();
        addAll(list);
    }
    
    public boolean remove(Object item) {
    	// The removed node's children keep its key as their parent.
    	parents.remove(item);
    	return super.remove(item);
    }
    
    public boolean removeAll(Collection<?> collection) {
        for(Object item:collection) {
            parents.remove(item);
        }
        return super.removeAll(collection);
    }
    
    public void clear() {         	
    	parents.clear();
    	super.clear();
    }    
    
    public Object clone() {
    	// A new list with the same elements and parent entries.
    	TreeList<K,N> list = new TreeList<K,N>();
        list.addAll(this);
        list.parents.putAll(parents);
    	return list;
    }
    
    public String toString() {    	
    	try {
			try(ByteArrayOutputStream stream = new ByteArrayOutputStream(); PrintStream ps = new PrintStream(stream)) {
				// Uses a 2-space indent, and the text is taken after the print completes.
				print(ps,INDENT_SIZE_DEFAULT);
				return stream.toString();
			}
		} catch (IOException ioException) {
			throw new RuntimeException(ioException);
		}
	}
    
    /**
     * Iterates in depth-first preorder from the root; structural changes after an iterator is
     * created make its next call throw.
     */
    public final Iterable<N> iterableTree = new Iterable<N>() {
		public Iterator<N> iterator() {
			return new TreeIterator();
		}
	};
	private static final int INDENT_SIZE_DEFAULT = 2;    

    private static final long serialVersionUID = 856502508850862990L;
    
    public static <K,N> List<N> findChildren(Iterable<N> list,K key,Map<N,K> parents) {
		List<N> children = new ArrayList<N>();
    	// A null key also matches nodes with no parent entry, since get returns null for them.
    	if(key==null) {
    		for(N node:list) {
    			if(parents.get(node)==null) {
    				children.add(node);
    			}
    		}
    	} else {
    		for(N node:list) {
    			if(key.equals(parents.get(node))) {
    				children.add(node);
    			}
    		}
    	}
    	return children;
    }
    
    private class TreeIterator implements Iterator<N> {

        private N current = null;
        /**
         * Looked up one step ahead, so hasNext only checks for null; an empty list starts at null.
         */
        private N next = size()>0?findRoot():null;
    			
		@Override
		public N next()  {
			checkForComodification();			
			current = next;
			if(current==null) {
				throw new NoSuchElementException();
			}
			next = getNext();
			return current;
		}

		@Override
		public boolean hasNext() {
			return next!=null;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}

		/**
		 * Preorder step: the first child if any, else the next sibling of the nearest node on the
		 * path up to the root that has one.
		 */
		private N getNext() {
			if(current==null) {
				return findRoot();
			}
			List<N> children = findChildren(current.getKey());
			if(children.size()!=0) {
				return children.get(0);
			} else {
				N item = current;
				while(true) {					
					N sibling = nextSibling(item);
					if(sibling!=null) {
						return sibling;
					}
					item = findParent(item);
					if(item==null) {
						return null;
					}
				}
			}
		}    	
		
		private N nextSibling(N item) {
			N parent = findParent(item);
			if(parent==null) {
				return null;
			}
			// The position is found by indexOf, and a root has no siblings to move to.
			List<N> parentChildren = findChildren(parent.getKey());
			int index = parentChildren.indexOf(item);
			if(index+1>=parentChildren.size()) {
				return null;
			}
			return parentChildren.get(index+1);
		}		
		
		/**
		 * Captured when the iterator is created; only next compares it.
		 */
		private int expectedModCount = modCount;

		private final void checkForComodification() {
		    if (modCount != expectedModCount)
		        throw new ConcurrentModificationException();
		}
    	
    }
}
