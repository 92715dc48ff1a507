/*
 * Static helpers for maps. They build request-style String[] parameter maps, work with maps of
 * lists or nested maps that are created on demand, invert a map, and look up, remove or replace
 * entries by a key compared without regard to case.
 */
package techne;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MapLib {

	/**
	 * Produces keys _p_0, _p_1 and so on, so toMap("a","b") gives {_p_0=[a], _p_1=[b]}.
	 */
	public static Map<String, String[]> toMap(final String... parameters) {
		return MapLib.toMap("_p_", "", parameters);
	}

	/**
	 * Same as toMap, but with the suffix _0: the keys are _p_0_0, _p_1_0 and so on.
	 */
	public static Map<String, String[]> toMapb(final String... parameters) {
		return MapLib.toMap("_p_", "_0", parameters);
	}

	public static Map<String, String[]> toMap(final String prefix, final String suffix,
			final String[] parameters) {
		// A HashMap, so the order of the parameters is not kept.
		final Map<String, String[]> parametersMap = new HashMap<String, String[]>();
		for (int i = 0; i < parameters.length; i++) {
			final String paramName = String.format("%s%d%s", prefix, i, suffix);
			parametersMap.put(paramName, new String[] { parameters[i] });
		}
		return parametersMap;
	}

	public static <K, V> Map<K, V[]> convert(final Map<K, List<V>> map, final Class<V> c) {
		@SuppressWarnings("unchecked")
		final V[] array = (V[]) Array.newInstance(c, 0);
		// A LinkedHashMap keeps the source map's iteration order.
		final LinkedHashMap<K, V[]> result = new LinkedHashMap<K, V[]>();
		for (final Map.Entry<K, List<V>> en : map.entrySet())
			result.put(en.getKey(), en.getValue().toArray(array));
		return result;
	}

	/**
	 * Creates and stores the list the first time a key is seen, so callers never need to prepare
	 * the map.
	 */
	public static <K, T> void add(final Map<K, List<T>> map, final K key, final T item) {
		List<T> list;

		if (map.containsKey(key))
			list = map.get(key);
		else {
			list = new ArrayList<T>();
			map.put(key, list);
		}

		list.add(item);
	}

	public static <T, K, V> void add(final Map<T, Map<K, V>> map, final T t, final K key,
			final V value) {
		Map<K, V> innerMap;

		if (map.containsKey(t))
			innerMap = map.get(t);
		else {
			// New inner maps are LinkedHashMaps, so keys keep the order in which they were added.
			innerMap = new LinkedHashMap<K, V>();
			map.put(t, innerMap);
		}

		innerMap.put(key, value);
	}

	@SuppressWarnings("unchecked")
	public static <K, V> V[] valuesToArray(final Map<K, V> map, final K[] keys, final Class<V> type) {
		final int count = keys.length;
		// Keys that are missing from the map leave null in the matching slot.
		final V[] array = (V[]) Array.newInstance(type, count);
		for (int i = 0; i < count; i++)
			array[i] = map.get(keys[i]);
		return array;
	}

	/**
	 * Inverts the map while keeping duplicate values: {a=1, b=1, c=2} becomes {1=[a, b], 2=[c]}.
	 */
	public static <K, V> Map<V, List<K>> groupValues(final Map<K, V> source) {
		final HashMap<V, List<K>> target = new HashMap<V, List<K>>();
		groupValues(source, target);
		return target;
	}

	public static <K, V> void groupValues(final Map<K, V> source, final Map<V, List<K>> target) {
		for (final Map.Entry<K, V> en : source.entrySet())
			MapLib.add(target, en.getValue(), en.getKey());
	}

	/**
	 * A linear scan that returns the value of the first key, in keySet order, that matches without
	 * regard to case.
	 */
	public static <K> K getIgnoreCase(final Map<String, K> map, final String key) {
		for (final String itemKey : map.keySet())
			if (itemKey.equalsIgnoreCase(key))
				return map.get(itemKey);
		return null;
	}

	public static <K> K removeIgnoreCase(final Map<String, K> map, final String key) {
		for (final String itemKey : map.keySet())
			if (itemKey.equalsIgnoreCase(key))
				return map.remove(itemKey);
		return null;
	}

	/**
	 * Substitui um item de mapa, sem distiguir maiusculas/minusculas. A chave
	 * original do item eh mantida.
	 * 
	 * @param map
	 *            map de trabalho
	 * @param key
	 *            chave
	 * @param value
	 *            novo valor
	 * @return true, se substituiu um valor valido
	 */

	public static <K> boolean replaceIgnoreCase(final Map<String, K> map, final String key,
			final K value) {
		for (final String itemKey : map.keySet())
			if (itemKey.equalsIgnoreCase(key)) {
				map.put(itemKey, value);
				return true;
			}
		return false;
	}

}
