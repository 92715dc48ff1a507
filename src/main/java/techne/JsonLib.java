/*
 * Converts Java values to JSON in two forms and compares org.json trees. toJson builds a
 * single-quoted text form, and toJsonObject builds a JSONObject/JSONArray tree. Both walk the
 * value recursively and pass the throwException flag down to every nested element.
 * equalsJSONObject, equalsJSONArray and equalsJSON recurse into one another to compare two trees
 * by content rather than by reference.
 */
package techne;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import techne.control.description.command.Command;
import techne.json.TJsonDate;

public class JsonLib {

	/**
	 * Uses throwException = true, so any value of an unhandled type, at any depth, raises
	 * UnsupportedOperationException.
	 */
	public static String toJson(Object value) {
		return toJson(value,true);
	}
	
	/**
	 * With throwException false, an unhandled value is written with its own toString() and no
	 * quotes, so the result can stop being parseable.
	 */
	public static String toJson(Object value, boolean throwException) {
		if (value == null) return "null";

		if (value instanceof String) {
			// Backslashes are escaped first; doing it after the other replacements would double
			// the backslashes those replacements add.
			String s = ((String) value).replace("\\", "\\\\");
			s = s.replace("\n", "\\n");
			s = s.replace("\t", "\\t");
			s = s.replace("\r", "\\r");
			s = s.replace("'", "\\'");
			// Strings are wrapped in single quotes, and inner single quotes are escaped: a'b
			// becomes 'a\'b' and a newline becomes \n.
			return String.format("'%s'", s);
		}

		if (value instanceof Number)
			return value.toString();
		
		// A Date is wrapped in TJsonDate and comes back through the TJsonDate branch, so both are
		// written the same way: the wrapper's toString() in single quotes.
		if (value instanceof Date)
			return toJson(new TJsonDate((Date)value),throwException);

		if (value instanceof TJsonDate)
			return String.format("'%s'", (TJsonDate)value);

		if (value instanceof Boolean) 
			return value.toString();

		// Reflection is used here so that primitive arrays such as int[] are handled as well as
		// object arrays, for example [ 1, 2 ].
		if (value.getClass().isArray()) {
			int count = Array.getLength(value);
			if (count > 0) {
				StringBuilder b = new StringBuilder();
				b.append("[ ");
				for (int i = 0; i < count; i++) {
					if (i > 0) b.append(", ");					
					b.append(toJson(Array.get(value, i),throwException));
				}
				b.append(" ]");
				return b.toString();
			}else{
				return "[]";
			}
		}

		if (value instanceof Collection) {
			Collection<?> c = (Collection<?>)value;
			StringBuilder b = new StringBuilder();
			boolean first = true;
			for (Object item : c) {
				if (first) first = false; else b.append(", ");
				b.append(toJson(item,throwException));
			}
			// If first is still true, the loop never ran, so an empty collection gives "[]" with
			// no inner spaces.
			if (first) return "[]";
			else 
			return String.format("[ %s ]", b.toString());
		}

		if (value instanceof Map) {
			StringBuilder b = new StringBuilder();
			boolean first = true;

			for (Map.Entry<?, ?> e : ((Map<?,?>) value).entrySet()) {
				if (first) first = false; else b.append(", ");
				// Keys are also passed through toJson, so a String key comes out quoted, as in
				// 'k': 1.
				b.append(String.format("%s: %s", toJson(e.getKey(),throwException), toJson(e.getValue(),throwException)));
			}
			if (first) return "{}";
			else
			return String.format("{ %s }", b.toString());
		}
		
		// Command values are written by their own toJson().
		if (value instanceof Command) {
			Command cmd = (Command) value;
			return cmd.toJson().toString();
		}
		
		if(throwException)
		throw new UnsupportedOperationException();
		else
		return value.toString();
	}
	
	/**
	 * Builds an org.json tree: scalars are returned as they are, null becomes JSONObject.NULL, and
	 * dates become their TJsonDate string. Unlike toJson, this method has no Command branch.
	 */
	public static Object toJsonObject(Object value, boolean throwException) {
		if (value == null) return JSONObject.NULL;
		if (value instanceof String)	return value;
		if (value instanceof Number) return value;
		if (value instanceof Boolean) return value;
		if (value instanceof Date)
			return toJsonObject(new TJsonDate((Date)value),throwException);
		if (value instanceof TJsonDate) return value.toString();
		if (value.getClass().isArray()) {
			JSONArray array = new JSONArray();
			int count = Array.getLength(value);
			for (int i = 0; i < count; i++) {
				try {
					array.put(i, toJsonObject(Array.get(value, i),throwException));
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
			}
			return array;
		}
		if (value instanceof Collection) {
			JSONArray array = new JSONArray();
			Collection<?> c = (Collection<?>) value;
			int i = 0;
			for (Object item : c) {
				try {
					array.put(i++, toJsonObject(item,throwException));
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
			}
			return array;
		}
		if (value instanceof Map) {
			JSONObject obj = new JSONObject();
			for (Map.Entry<?, ?> en : ((Map<?, ?>) value).entrySet()) {
				try {
					// The converted key is cast to String, so a Map key must be a String, Date or
					// TJsonDate; a Number key comes back as a Number and throws
					// ClassCastException.
					obj.put((String)toJsonObject(en.getKey(),throwException), toJsonObject(en.getValue(),throwException));
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
			}
			return obj;
		}
		if(throwException)
		throw new UnsupportedOperationException();
		else
		return value.toString();
	}
	
	/**
	 * Copies a JSONArray into an Object[] of the same length.
	 */
	public static Object[] toArray(JSONArray array){
		Object[] retArray = new Object[array.length()];
		for(int i=0;i<array.length();i++){
			try {
				// Entries that isNull reports as null, such as JSONObject.NULL, become a Java null
				// in the result.
				if(array.isNull(i)){
					retArray[i] = null;
				}else{
					retArray[i] = array.get(i);
				}
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		}
		return retArray;
	}
	
	 public static boolean equalsJSONObject (JSONObject json1, JSONObject json2) throws JSONException{
		 	if(json1 == null && json2 == null) return true;
		 	if(json1 == null && json2 != null) return false;
		 	if(json1 != null && json2 == null) return false;
		 	//Se passou pelas validacoes acima eh porque nao eh nulo
		 	if(json1.equals(json2)) return true;
	        // Once the sizes match, it is enough to check every key of json1 against json2 to
	        // prove the key sets are the same.
	        if (json1.length() != json2.length()) {
	            return false;
	        }
	        @SuppressWarnings("unchecked")
			Iterator<String> it = json1.keys();
	        while (it.hasNext()) {
	            String key = it.next();
	            if (!json2.has(key)) {
	                return false;
	            }
	            if (!equalsJSON(json1.get(key), json2.get(key))) {
	                return false;
	            }
	        }
	        return true;
	    }	

	 public static boolean equalsJSONArray (JSONArray json1, JSONArray json2) throws JSONException{
		if (json1 == null && json2 == null) return true;
		if (json1 == null && json2 != null) return false;
		if (json1 != null && json2 == null) return false;
		if (json1.equals(json2)) return true;
	    if (json1.length() != json2.length()) {
	    	return false;
	    }
	    // Elements are compared by position, so the same elements in a different order count as
	    // different.
	    for (int i = 0; i < json1.length(); i++) {
	    	if (!equalsJSON(json1.get(i), json2.get(i))) {
	    	   return false;
	        }
	     }
	     return true;
	 }
	 
	/**
	 * Recurses only when both values are objects or both are arrays; a mix of an object and an
	 * array falls through to plain equals.
	 */
	private static boolean equalsJSON(Object v1, Object v2) throws JSONException {
		if (v1 instanceof JSONObject && v2 instanceof JSONObject) {
			if (!equalsJSONObject((JSONObject) v1, (JSONObject) v2))
				return false;
		} else if (v1 instanceof JSONArray && v2 instanceof JSONArray) {
			if (!equalsJSONArray((JSONArray) v1, (JSONArray) v2))
				return false;
		} else {
			// Scalars are compared with equals, so boxed values of different types, such as
			// Integer 1 and Long 1, count as different.
			if (v1 != null) {
				if (!v1.equals(v2)) {
						return false;
				}
			} else {
				if (v2 != null) {
						return false;
				}
			}
		}
		return true;
	}
}
