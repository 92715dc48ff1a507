/*
 * DataMap subtype that adds no members of its own.
 */
package techne;

public class HashDataMap extends DataMap {
}
