package techne;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.NoSuchElementException;

import techne.library.ITreeNodePrinter;
import techne.library.Predicate;
import techne.library.TechneCollections;

/**
 * Árvore sem limites de filhos, implementada como um mapa de child -> parent.
 */
public class Tree<T> implements Iterable<T> {

	/**
	 * Insertion order matters: getChildren sorts stably, so siblings with equal order keep the
	 * order they were added in.
	 */
	private LinkedHashMap<T, T> map;
	/**
	 * Items without an entry count as Integer.MIN_VALUE and sort before ordered siblings.
	 */
	private HashMap<T, Integer> orders;
	private T root;

	public Tree() {
		map = new LinkedHashMap<T, T>();
		orders = new HashMap<T, Integer>();
		root = null;
	}

	/**
	 * Criar árvore como clone de outra.
	 * 
	 * @param t A árvore a ser clonada.
	 */
	public Tree(Tree<T> t) {
		// Shallow copy: the structure is independent but the items are shared.
		map = (LinkedHashMap<T, T>) t.map.clone();
		orders = (HashMap<T, Integer>) t.orders.clone();
		root = t.root;
	}

	public T getRoot() {
		return root;
	}

	/**
	 * Adiciona item na árvore
	 * 
	 * @param item O item que será adicionado
	 * @param pai O pai do item, ou null se for o primeiro
	 */
	public void add(T item, T pai) {
		if (item == null) {
			throw new IllegalArgumentException("Item não pode ser null");
		}
		if (this.contains(item)) {
			throw new IllegalStateException("Item já foi adicionado");
		}
		// A null parent marks the root, and only one root is allowed. A non-null parent is stored
		// as given.
		if (pai == null) {
			if (root != null) {
				throw new IllegalStateException("Já existe raiz");
			}
			root = item;
		}
		map.put(item, pai);
	}

	/**
	 * Adiciona sub-árvore como filha na árvore atual.
	 * 
	 * @param subtree A sub-árvore a ser adicionada
	 * @param pai O pai da sub-árvore
	 */
	public void add(Tree<T> subtree, T pai) {
		// Copies in pre-order without copying orders, so the original sibling order survives
		// through insertion order. If an item is already present, the items copied before it stay.
		subtree.recursiveAdd(this, subtree.getRoot(), pai);
	}

	/**
	 * Remove um item da árvore. Exceção: SOMENTE folhas podem ser removidas.
	 * 
	 * @param item O item a ser removido
	 */
	public void remove(T item) {
		// Callers must pass a leaf, since the children of the item are not detached here.
		if (!this.contains(item)) {
			throw new java.lang.IllegalArgumentException(
					"Item não existe na árvore");
		}
		if (root != null && root.equals(item)) {
			root = null;
		}
		this.map.remove(item);
		this.orders.remove(item);
	}

	/**
	 * Remove um item da árvore, elevando seus filhos para o pai do item
	 * mantendo suas ordens relativas. Lança exceção se o item for a raiz e
	 * possuir filhos.
	 * 
	 * @param item O item a ser removido.
	 */
	public void delete(T item) {
		// Example: P has A, X, B and X has C, D. Deleting X leaves P with A, C, D, B, ordered 0 to
		// 3.
		if (!this.contains(item)) {
			throw new java.lang.IllegalArgumentException(
					"Item não existe na árvore");
		}

		List<T> children = getChildren(item);
		T parent = getParent(item);

		if (parent == null && children.size() > 0) {
			throw new IllegalStateException(
					"A raiz não pode ser removida quando possui filhos");
		}

		if (parent == null) {
			remove(item);
			return;
		}

		for (T child : children) {
			remove(child);
		}

		// Every sibling is removed and re-added, so the insertion order and compact orders follow
		// the new sequence. Grandchildren still map to their re-added parents.
		List<T> siblings = getChildren(parent);
		for (T sibling : siblings) {
			remove(sibling);
		}

		// adicionar filhos sendo elevados, e senão item a ser removido for
		// filho, adiciona seus irmãos na ordem original.
		int order = 0;
		for (T sibling : siblings) {
			if (sibling != item) {
				add(sibling, parent);
				setOrder(sibling, order++);
			} else {
				for (T child : children) {
					add(child, parent);
					setOrder(child, order++);
				}
			}
		}
	}

	/**
	 * Remove a subárvore de um item
	 * 
	 * @param subroot O nó inicial da sub-árvore a ser removida
	 */
	public void removeSubtree(T subroot) {
		// Post-order, so each remove only sees a leaf.
		for (T child : getChildren(subroot)) {
			removeSubtree(child);
		}
		remove(subroot);
	}

	/**
	 * Se a árvore contém o item
	 * 
	 * @return true se a árvore contém o item, senão false
	 */
	public boolean contains(T item) {
		return this.map.containsKey(item);
	}

	/**
	 * Find a node in this tree.
	 */
	public T find(Predicate<T> predicate) {
		return TechneCollections.find(map.keySet(), predicate);
	}

	/**
	 * Retorna o pai de um item
	 * 
	 * @param item o item consultado
	 * 
	 * @return null se o item for a raiz, senão o pai
	 */
	public T getParent(T item) {
		if (!this.contains(item)) {
			throw new java.lang.IllegalArgumentException(String.format(
					"Item não existe na árvore: %s", item));
		}
		return this.map.get(item);
	}

	/**
	 * Retorna os filhos de um item
	 * 
	 * @param item o item consultado
	 * 
	 * @return A lista dos filhos do item, ou vazio se for um nó folha
	 */
	public List<T> getChildren(final T item) {
		// Scans every node, so each call is linear in the tree size.
		Predicate<T> predicate = new Predicate<T>() {
			@Override
			public boolean apply(T key) {
				return item.equals(map.get(key));
			}
		};

		List<T> children = (List<T>) TechneCollections
				.filter(map.keySet(), predicate);
		
		Collections.sort(children, new Comparator<T>() {
			@Override
			public int compare(T t1, T t2) {
				return Integer.compare(getOrder(t1), getOrder(t2));
			}	
		});
		
	
		return children;
	}
	
	/**
	 * Compares by reference while walking up the parents; a node is not its own ancestor.
	 */
	public boolean isAncestor(T ancestor, T descendent) {
		T parent = getParent(descendent);
		if(parent == ancestor) {
			return true;
		}
		if(parent != null && isAncestor(ancestor, parent)) {
			return true;
		}
		return false;
	}

	/**
	 * Retorna a sub-árvore iniciada no item dado
	 * 
	 * @param subroot O item raiz da sub-árvore a ser retornada
	 * 
	 * @return A sub-árvore
	 */
	public Tree<T> subtree(T subroot) {
		Tree<T> t = new Tree<T>();
		recursiveAdd(t, subroot, null);
		return t;
	}

	private void recursiveAdd(Tree<T> target, T item, T parent) {
		target.add(item, parent);
		for (T child : this.getChildren(item)) {
			recursiveAdd(target, child, item);
		}
	}

	/**
	 * Remove todos os itens da árvore
	 */
	public void clear() {
		root = null;
		this.map.clear();
		this.orders.clear();
	}

	/**
	 * Obtém o tamanho da árvore
	 * 
	 * @return O número de nós na árvore
	 */
	public int size() {
		return this.map.size();
	}

	/**
	 * Obtém a ordem de um item. Caso seja um item sem definição de ordem, é
	 * retornado o menor valor de inteiro possível (INT_MIN)
	 * 
	 * @param item O item consultado
	 * 
	 * @return A ordem do item
	 */
	public int getOrder(T item) {
		if (!this.contains(item)) {
			throw new java.lang.IllegalArgumentException(
					"Item não pertence à árvore");
		}
		if (!this.orders.containsKey(item)) {
			return Integer.MIN_VALUE;
		} else {
			return this.orders.get(item);
		}
	}

	/**
	 * Define a ordem de um item
	 * 
	 * @param item O item cuja ordem será definida
	 * @param order A ordem do item
	 */
	public void setOrder(final T item, final int order) {
		// If another sibling already has this order, every sibling at or above it moves up by one.
		// For orders 0, 1, 2, setting 1 gives 0, new 1, 2, 3. Gaps are left as they are.
		if (!this.contains(item)) {
			throw new java.lang.IllegalArgumentException(
					"Item não pertence à árvore");
		}
		final T parent = this.getParent(item);
		if (parent != null && this.contains(parent)) {
			List<T> siblings = this.getChildren(parent);

			Predicate<T> eq = new Predicate<T>() {
				public boolean apply(T t) {
					return t != item && getOrder(t) == order;
				}
			};

			Predicate<T> geq = new Predicate<T>() {
				public boolean apply(T t) {
					return t != item && getOrder(t) >= order;
				}
			};

			boolean exists = TechneCollections.find(siblings, eq) != null;

			if (exists) {
				for (T t : TechneCollections.filter(siblings, geq)) {
					orders.put(t, getOrder(t) + 1);
				}
			}
		}
		orders.put(item, order);
	}

	/**
	 * Reordenar todos os elementos da árvore, compactando-os.
	 */
	public void reorder() {
		this.orders.clear();
		reorderChildren(this.getRoot());
	}

	/**
	 * Earlier siblings hold 0 to i-1 and the rest have none after the clear, so setOrder never
	 * shifts anything here.
	 */
	private void reorderChildren(T subroot) {
		List<T> children = this.getChildren(subroot);
		int count = children.size();
		for (int i = 0; i < count; i++) {
			T child = children.get(i);
			this.setOrder(child, i);
			reorderChildren(child);
		}
	}

	/**
	 * Imprime a árvore em formato de texto
	 * 
	 * @param nodePrinter O objeto responsável por imprimir o nó
	 */	
	public void print(techne.library.ITreeNodePrinter<? super T> nodePrinter) {
		T root = this.getRoot();
		if (root != null) {
			boolean first = true;
			boolean last = true;
			print(root, nodePrinter, true, true);
		}
	}

	private void print(T node,
			techne.library.ITreeNodePrinter<? super T> nodePrinter,
			boolean first, boolean last) {
		List<T> children = this.getChildren(node);
		int size = children.size();
		// begin runs before the children and end after them, so a printer can open and close
		// nesting.
		nodePrinter.begin(node, first, last, size);
		for (int i = 0; i < size; i++) {
			boolean chfirst = i == 0;
			boolean chlast = i == size - 1;
			T child = children.get(i);
			print(child, nodePrinter, chfirst, chlast);
		}
		nodePrinter.end(node, first, last, size);
	}

	/**
	 * Imprime a árvore em formato de texto
	 * 
	 * @param out O OutputStream para onde a árvore será imprimida
	 */
	public void print(TextOutputStream out) {
		this.print(this.createDefaultPrinter(out));
	}

	private techne.library.ITreeNodePrinter<T> createDefaultPrinter(
			final TextOutputStream out) {
		return new techne.library.ITreeNodePrinter<T>() {
			public void begin(T node, boolean first, boolean last,
					int childrenCount) {

				// One line per node, with children indented one level deeper.
				out.printin(node);
			}

			public void end(T node, boolean first, boolean last,
					int childrenCount) {

				out.unindent();
			}
		};
	}

	/**
	 * Obter o iterador dessa árvore, percorrendo todos os itens em pré-ordem.
	 * 
	 * @return Iterator da árvore
	 */
	public Iterator<T> iterator() {
		return new TreeIterator(this);
	}

	/**
	 * The root is at 0 and its children at 1.
	 */
	public int rootDistance(T item) {
		if(item == null) {
			throw new RuntimeException();
		}
		T parent = getParent(item);
		if(parent == null) {
			return 0;
		}
		return rootDistance(parent) + 1;
	}

	public List<T> findAncestors(T item) {
		ArrayList<T> list = new ArrayList<T>();
		findAncestors(item, list);
		return list;
	}
	
	/**
	 * The list runs upward from the parent and ends with a null entry for the root's parent.
	 */
	private void findAncestors(T item, List<T> list) {
		if(item == null) {
			return;
		}
		
		T parent = getParent(item);
		list.add(parent);
		findAncestors(parent, list);
	}

	public boolean isEmpty() {
		return map.size() == 0;
	}
	
	@Override
	public String toString() {
		try (
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				PrintStream pstream = new PrintStream(stream);
				) {
			print(new TextOutputStream(pstream));
			return stream.toString();
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public class TreeIterator implements Iterator<T> {
		private Tree<T> tree;
		private T current;
		private T next;

		public TreeIterator(Tree<T> tree) {
			this.tree = tree;
			this.current = null;
			// Pre-order, with the next item computed one step ahead. Changes made to the tree
			// during iteration show up in later steps.
			this.next = tree.size() > 0 ? tree.getRoot() : null;
		}

		public boolean hasNext() {
			return next != null;
		}

		public T next() {
			current = next;
			if (current == null) {
				throw new java.util.NoSuchElementException();
			}
			next = getNext();
			return current;
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}

		/**
		 * After a leaf, climbs until an ancestor has a later sibling; reaching the root ends the
		 * walk.
		 */
		private T getNext() {
			if (current == null) {
				return tree.getRoot();
			}
			List<T> children = tree.getChildren(current);
			if (children.size() != 0) {
				return children.get(0);
			} else {
				T item = current;
				while (true) {

					T sibling = nextSibling(item);

					if (sibling != null) {
						return sibling;
					} else {
						item = tree.getParent(item);
						if (item == null) {
							return null;
						}
					}
				}
			}
		}

		private T nextSibling(T item) {
			T parent = tree.getParent(item);
			if (parent == null) {
				return null;
			}
			List<T> parentChildren = tree.getChildren(parent);
			int index = parentChildren.indexOf(item);
			if (index + 1 >= parentChildren.size()) {
				return null;
			}
			return parentChildren.get(index + 1);
		}
	}
}
