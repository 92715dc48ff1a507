/*
 * String-keyed map with typed column lookup and keyed value extraction.
 */
package techne;

import java.util.Map;

@SuppressWarnings("rawtypes")
public interface IDataMap extends Map<String, Object> {
	<T> T get(String columnName, Class<T> cClass);

	Object[] toArray(String[] keys);
}
