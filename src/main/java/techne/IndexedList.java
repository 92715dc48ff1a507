/*
 * ArrayList of keyed items that adds lookup by key. addOrSet replaces the first item with an equal
 * key or appends, find and indexOfKey scan linearly, and toString prints the items
 * comma-separated.
 */
package techne;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import techne.library.IKeyed;
import techne.library.Predicate;
import techne.library.TechneCollections;

public class IndexedList<K, T extends IKeyed<K>> extends ArrayList<T> {
	private static final long serialVersionUID = -416631953061154597L;

	public IndexedList() {
		super();
	}

	public IndexedList(Collection<T> items) {
		super(items);
	}

	/**
	 * Keys are compared with equals, so a list filled only through addOrSet holds at most one item
	 * per key; the inherited plain add can still insert duplicates.
	 */
	public void addOrSet(T t) {
		int i = indexOfKey(t.getKey());
		if (i < 0) {
			add(t);
		} else {
			set(i, t);
		}
	}

	public void addOrSet(Collection<? extends T> c) {
		for (T t : c) {
			addOrSet(t);
		}
	}

	/**
	 * A null key is rejected with NullPointerException; otherwise the first item whose key equals
	 * it is returned, or null if none does.
	 */
	public T find(K key) {
		if (key == null) {
			throw new NullPointerException();
		} else {
			for (T t : this) {
				if (key != null && key.equals(t.getKey()) || key == null && t != null && t.getKey() == null) {
					return t;
				}
			}
			return null;
		}
	}
	
	public T find(Predicate<T> predicate) {
		return TechneCollections.find(this, predicate);
	}

	public int indexOfKey(K key) {
		for (int i = 0; i < size(); i++) {
			if (get(i).getKey().equals(key)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Items with a null key are left out, so the result can be shorter than the list.
	 */
	public List<K> keyList() {
		List<K> list = new ArrayList<K>();
		for (T item : this) {
			K key = item.getKey();
			if (key != null) {
				list.add(key);
			}
		}
		return list;
	}

	public void print(PrintStream stream, String separator) {
		for (int i = 0; i < size(); i++) {
			if (i > 0) {
				stream.print(separator);
			}
			stream.print(get(i));
		}
	}

	@Override
	public Object clone() {
		return new IndexedList<K, T>(this);
	}

	@Override
	public String toString() {
		try (ByteArrayOutputStream stream = new ByteArrayOutputStream();
				PrintStream ps = new PrintStream(stream)) {
			print(ps, ",");
			return stream.toString();
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
}
