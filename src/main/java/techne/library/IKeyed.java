/*
 * Supplies the key that tree lists use to find nodes and link parents.
 */
package techne.library;

public interface IKeyed<K> {
	K getKey();
}
