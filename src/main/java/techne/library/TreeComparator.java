/*
 * Brings a tree into line with a reference OrderedTreeList that holds the same keys. RemapInfo
 * first records, for nodes present in both lists, which reference parent each node should get once
 * the reference nodes it lacks are created. equalize then lets MissingNodes create those nodes in
 * their reference positions, and afterwards applies the recorded parents. The map must be built
 * before any node is added, because the upward walk stops at the first reference ancestor already
 * present in the tree.
 */
package techne.library;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import techne.IndexedList;
import techne.SublistIterator;
import techne.SublistIterator.Sublist;

public class TreeComparator<K,T extends IKeyed<K>> {

	/**
	 * The pattern tree; the code here only reads it.
	 */
	private OrderedTreeList<K, T> reference;

	public TreeComparator(OrderedTreeList<K, T> reference) {
		this.reference = reference;
	}

	/**
	 * Keeps the reference nodes whose key the given list can find, in reference iteration order.
	 */
	private List<T> getReferenceContained(IndexedList<K, T> list) {
		ArrayList<T> referenceContained = new ArrayList<T>();
		for(T itemAncest:reference) {
			if(list.find(itemAncest.getKey())!=null) {
				referenceContained.add(itemAncest);
			}
		}
		return referenceContained;
	}

	private Map<K,K> createParentRemap(OrderedTreeList<K,T> tree) {
		List<T> referenceContained = getReferenceContained(tree);
		Map<K,K> map = new LinkedHashMap<K,K>();
		T original,originalParent;
		// The loop variable shadows the field, so the field is reached through this.reference
		// below.
		for(T reference:referenceContained) {
			original = tree.find(reference.getKey());
			originalParent = tree.findParent(original);
			T r = reference;
			// Walks up the reference ancestors of the node. If it reaches the tree parent of the
			// node with only absent ancestors in between, the node is remapped to its reference
			// parent. Example: reference A→B→C and tree A→C give C→B. The walk stops early at an
			// ancestor the tree already contains, or at the reference root.
			while(true) {
				T p = this.reference.findParent(r);
				if(p==null) 
					break;
				if(p.getKey().equals(originalParent.getKey())) {
					T referenceParent = this.reference.findParent(reference);
					map.put(original.getKey(), referenceParent.getKey());
					break;
				} else {
					if(tree.contains(p.getKey())) {
						break;
					}
				}
				r = p;
			}
		}
		return map;
	}

	public class RemapInfo {
		private OrderedTreeList<K, T> tree;
		private Map<K, K> map;

		public Map<K, K> get() {
			return map;
		}

		/**
		 * The remap is computed immediately, while the tree still lacks the missing nodes.
		 */
		public RemapInfo(OrderedTreeList<K, T> tree) {
			super();
			this.tree = tree;
			map = createParentRemap(tree);
		}

		public void equalize(INodeCreator<T> nodeCreator) {
			// Nodes must exist before adjustParents points children at their keys.
			new MissingNodes(reference, tree, nodeCreator).add();
			adjustParents();
		}

		private void adjustParents() {
			// Entries keep insertion order (LinkedHashMap), and each one overwrites the node's
			// parent link without touching its order.
			for (Entry<K, K> en : map.entrySet()) {
				T node = tree.find(en.getKey());
				tree.setParent(node, en.getValue());
			}
		}

	}

	public class MissingNodes {
		private OrderedTreeList<K, T> reference;
		private OrderedTreeList<K, T> tree;
		private INodeCreator<T> nodeCreator;
		private List<T> referenceMissing;

		public MissingNodes(OrderedTreeList<K, T> reference,
				OrderedTreeList<K, T> tree, INodeCreator<T> nodeCreator) {
			this.reference = reference;
			this.tree = tree;
			this.nodeCreator = nodeCreator;
			// Computed once at construction; nodes created later by add do not change it.
			referenceMissing = getReferenceMissing();
		}

		public List<T> add() {
			ArrayList<T> created = new ArrayList<T>();
			// Visits reference parents depth-first, placing the missing children of each one.
			for (T referenceParent : reference.iterableTree) {
				created.addAll(segmentChildren(referenceParent));
			}
			return created;
		}

		private List<T> getReferenceMissing() {
			ArrayList<T> referenceMissing = new ArrayList<T>();
			// Collects reference nodes, in depth-first order, whose key the tree cannot find.
			for (T itemAncest : reference.iterableTree) {
				if (tree.find(itemAncest.getKey()) == null) {
					referenceMissing.add(itemAncest);
				}
			}
			return referenceMissing;
		}

		/**
		 * SublistIterator splits the reference children against the missing list; each sublist
		 * carries either an anchor node or null.
		 */
		private List<T> segmentChildren(T referenceParent) {
			final List<T> referenceChildren = reference.findChildren(referenceParent.getKey());
			
			Iterable<Sublist<T>> sublists = new Iterable<Sublist<T>>() {
				@Override
				public Iterator<Sublist<T>> iterator() {
					return new SublistIterator<T>(referenceChildren, referenceMissing);
				}
			};
			ArrayList<T> created = new ArrayList<T>();
			for (Sublist<T> sublist : sublists) {
				T reference = sublist.getReference();
				if(reference!=null) {
					created.addAll(insertSublist(sublist));
				} else {
					created.addAll(insertSublist(sublist,referenceParent));
				}
			}
			return created;
		}

		private List<T> insertSublist(Sublist<T> sublist) {
			// Locates the anchor in the tree and rebuilds its parent's whole child list, numbering
			// from 0.
			T reference = tree.find(sublist.getReference().getKey());
			T parent = tree.findParent(reference);
			List<T> children = tree.findChildren(parent.getKey());
			// Detaching all the children first lets insert renumber them consecutively without the
			// shifting done by insert or addSibling.
			tree.removeAll(children);
			ArrayList<T> created = new ArrayList<T>();
			int order = 0;
			for (T child : children) {
				if (child != reference) {
					insert(child, parent.getKey(), order++);
				} else {
					// When isRight is false the created nodes follow the anchor, otherwise they
					// precede it.
					if (!sublist.isRight()) {
						insert(child, parent.getKey(), order++);
					}
					for (T item : sublist) {
						T newNode = nodeCreator.create(item);
						created.add(newNode);
						insert(newNode, parent.getKey(), order++);
					}
					if (sublist.isRight()) {
						insert(child, parent.getKey(), order++);
					}
				}
			}
			return created;
		}
		
		private List<T> insertSublist(Sublist<T> sublist,T referenceParent) {
			// With no anchor, created nodes go first under the tree's copy of the reference
			// parent, followed by the existing children in their old order.
			T parent = tree.find(referenceParent.getKey());
			List<T> children = tree.findChildren(parent.getKey());
			tree.removeAll(children);
			ArrayList<T> created = new ArrayList<T>();
			int order = 0;			
			for (T item : sublist) {
				T newNode = nodeCreator.create(item);
				created.add(newNode);
				insert(newNode, parent.getKey(), order++);
			}
			for (T item : children) {
				insert(item, parent.getKey(), order++);
			}
			return created;
		}		

		/**
		 * Sets the parent and order directly; callers pass increasing orders, so no sibling
		 * shifting is needed.
		 */
		private void insert(T node, K parentKey, int order) {
			tree.add(node);
			tree.setParent(node, parentKey);
			tree.setOrder(node, order);
		}
	}

	/**
	 * Makes the tree node that stands for a reference item absent from the tree.
	 */
	public static interface INodeCreator<T extends IKeyed<?>> {
		T create(T item);
	}

}
