package techne;

import java.io.PrintStream;
import java.util.AbstractMap;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A record of column values keyed by name. It keeps its values in the map it is built on, so a
 * LinkedHashMap keeps the column order.
 */
public class DataMap extends AbstractMap<String, Object> implements IDataMap {

	private final Map<String, Object> map;

	public DataMap() {
		this(new HashMap<String, Object>());
	}

	public DataMap(Map<String, Object> map) {
		this.map = map;
	}

	@Override
	public Set<Map.Entry<String, Object>> entrySet() {
		return map.entrySet();
	}

	@Override
	public Object put(String key, Object value) {
		return map.put(key, value);
	}

	@Override
	public Object get(Object key) {
		return map.get(key);
	}

	@Override
	public boolean containsKey(Object key) {
		return map.containsKey(key);
	}

	@Override
	public Object remove(Object key) {
		return map.remove(key);
	}

	public <T> T get(String columnName, Class<T> cClass) {
		return DataLib.fixType(get(columnName), cClass);
	}

	public Object[] toArray(String[] keys) {
		Object[] values = new Object[keys.length];
		for (int i = 0; i < keys.length; i++)
			values[i] = get(keys[i]);
		return values;
	}

	/**
	 * Writes the record as a JavaScript object literal, e.g. { 'nome': 'a', 'ordem': 1 }; null
	 * writes null.
	 */
	public static void print(PrintStream out, IDataMap map) {
		if (map == null) {
			out.print("null");
			return;
		}
		out.print("{");
		boolean first = true;
		for (Map.Entry<String, Object> e : map.entrySet()) {
			out.print(first ? " " : ", ");
			first = false;
			out.print(JsonLib.toJson(e.getKey()));
			out.print(": ");
			out.print(toJson(e.getValue()));
		}
		out.print(first ? "}" : " }");
	}

	/**
	 * Writes the records as a JavaScript array, one record a line; null writes null.
	 */
	public static void print(PrintStream out, List<IDataMap> list) {
		if (list == null) {
			out.print("null");
			return;
		}
		out.print("[");
		boolean first = true;
		for (IDataMap map : list) {
			out.println(first ? "" : ",");
			first = false;
			out.print("\t");
			print(out, map);
		}
		out.print(first ? "]" : "\n]");
	}

	/**
	 * Values JsonLib has no literal for, such as UUID, are written as their quoted text.
	 */
	private static String toJson(Object value) {
		if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean
				|| value instanceof Date)
			return JsonLib.toJson(value);
		return JsonLib.toJson(value.toString());
	}
}
