/*
 * A yes-or-no test on one item, used to filter or find elements.
 */
package techne.library;

public interface Predicate<T> {
	boolean apply(T item);
}
