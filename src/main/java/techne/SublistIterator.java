package techne;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Classe utilizada para iterar em uma lista de seus elementos. Dada uma lista
 * de elementos particulares, cada chamada ao metodo next() retorna uma sublista
 * com os elementos que pertencem a uma lista de elementos particulares. Alem
 * disto, guarda a referencia do elemento anterior e, se for o caso, a do
 * elemento posterior.
 */
public class SublistIterator<T> implements Iterator<SublistIterator.Sublist<T>> {

	public static class Sublist<T> extends ArrayList<T> {
		private T reference;
		private boolean right;

		public T getReference() {
			return reference;
		}

		public boolean isRight() {
			return right;
		}
	}

	private List<T> list;
	private List<T> elements;
	private int pos = 0;

	/**
	 * Membership uses indexOf, so equals, with linear cost per item. pos starts at the first list
	 * item found in elements.
	 */
	public SublistIterator(List<T> list, List<T> elements) {
		this.list = list;
		this.elements = elements;
		findStart();
	}

	private void findStart() {
		while (pos < list.size()) {
			final T item = list.get(pos);
			if (elements.indexOf(item) >= 0) break;
			pos++;
		}
	}

	@Override
	public boolean hasNext() {
		return pos < list.size();
	}

	@Override
	public Sublist<T> next() {
		final Sublist<T> list = new Sublist<T>();
		// The item just before the run is its left reference.
		if (pos > 0) list.reference = this.list.get(pos - 1);

		while (pos < this.list.size()) {
			final T item = this.list.get(pos);
			if (elements.indexOf(item) >= 0) {
				list.add(item);
				pos++;
			} else {
				// When the run starts at index 0 and has no left neighbour, the item after it
				// becomes the reference with right set. For list [a, b, c] and elements [a] the
				// result is [a], reference b, right true.
				if (list.reference == null && pos < this.list.size()) {
					list.reference = this.list.get(pos);
					list.right = true;
				}
				// Moves to the next run start, so hasNext turns false once no member remains.
				findStart();
				break;
			}
		}
		return list;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
}
