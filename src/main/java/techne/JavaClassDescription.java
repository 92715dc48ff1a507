/*
 * Describes, through reflection, the readable and writable properties of a class loaded by name.
 * The constructor builds two maps, getters first and then setters, each by a breadth-first walk
 * that flattens properties of framework types into dotted paths. Property descriptions are then
 * built lazily from the getter map. A property is marked read-only when the setter map lacks its
 * path, and it is skipped when its type has no SQL type mapping.
 */
package techne;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;

import org.slf4j.LoggerFactory;

import techne.data.description.ITypeDescription;

public class JavaClassDescription {
	/**
	 * Bounds path depth: a path is queued only while it has fewer than five dots, so "a.b.c.d.e"
	 * is the deepest. The bound also stops the walk on types that refer to themselves.
	 */
	private final static int MAX_SEARCH_DEPTH = 5;
	
	private Map<String, Method> pojoGetMethodMap;
	private Map<String, Method> pojoSetMethodMap;

	private Class<?> pojoClass;

	/**
	 * The class is loaded through Globals.classLoader; a missing class and reflection failures
	 * while mapping setters are both rethrown unchecked.
	 */
	public JavaClassDescription(String pojoClassName) {
		try {
			pojoClass = Globals.classLoader.loadClass(pojoClassName);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}

		pojoGetMethodMap = fillPojoGetMethodMap();
		try {
			pojoSetMethodMap = fillPojoSetMethodMap();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// Nested properties are flattened into dotted names, up to MAX_SEARCH_DEPTH levels.
	private Map<String, Method> getAllSettersBreathFirst(Class<?> oneClass) throws SecurityException, NoSuchMethodException {
		// Seeds the queue with the top-level get/is methods other than getClass, each named by the
		// lowercased rest of its name; e.g. getName and isActive give "name" and "active".
		Queue<QueueElement> queue = new LinkedList<QueueElement>();
		Map<String, Method> result = new LinkedHashMap<String, Method>();
		
		for (Method m : oneClass.getMethods()) {
			if (!m.getName().equals("getClass")) {
				String name = "";
				if (m.getName().length() > 3 && m.getName().startsWith("get")) {
					name = StrLib.lowerFirstChar(m.getName().substring(3));
				} else if (m.getName().length() > 2 && m.getName().startsWith("is")) {
					name = StrLib.lowerFirstChar(m.getName().substring(2));
				}
				if (!name.equals("")) {
					queue.add(new QueueElement(name, m));
				}
			}
		}

		while (!queue.isEmpty()) {
			QueueElement element = queue.poll();
			String name = element.name;

			// A leaf path is kept only if it has a setter. "getFoo" or "isFoo" maps to "setFoo",
			// which is searched only among methods declared directly in the getter's declaring
			// class; the first one-parameter match wins, with no type check.
			if (!classHasGetters(element.method.getReturnType())) {
				String setterName = null;

				if (element.method.getName().length() > 3 && element.method.getName().startsWith("get")) {
					setterName = "set" + element.method.getName().substring(3);
				} else if (element.method.getName().length() > 2 && element.method.getName().startsWith("is")) {
					setterName = "set" + element.method.getName().substring(2);
				}

				Method setterMethod = null;

				for (Method method : element.method.getDeclaringClass().getDeclaredMethods()) {
					if (method.getName().equals(setterName) && method.getParameterTypes().length == 1) {
						setterMethod = method;
						break;
					}
				}

				// Leaves without a setter are dropped here, which is how getPropertyDescription
				// later finds them to be read-only.
				if (setterMethod == null) {
					continue;
				}

				result.put(name, setterMethod);
			} else {
				// A framework type with getters is expanded instead. Each of its get/is methods is
				// queued under "parent.child", e.g. "address.city", and the parent path itself
				// gets no entry.
				for (Method m : element.method.getReturnType().getMethods()) {
					String propertyName = "";
					if (m.getName().length() > 3 && m.getName().startsWith("get")) {
						propertyName = name + "." + StrLib.lowerFirstChar(m.getName().substring(3));
					} else if (m.getName().length() > 2 && m.getName().startsWith("is")) {
						propertyName = name + "." + StrLib.lowerFirstChar(m.getName().substring(2));
					}
					if (!propertyName.equals("") && levelCount(propertyName) < MAX_SEARCH_DEPTH) {
						queue.add(new QueueElement(propertyName, m));
					}
				}
			}
		}
		
		return result;
	}

	private Map<String, Method> fillPojoSetMethodMap() throws SecurityException, NoSuchFieldException, NoSuchMethodException {
		return getAllSettersBreathFirst(pojoClass);
	}

	/**
	 * Any class whose name does not start with "techne", including JDK types and primitives,
	 * counts as a leaf and is never expanded.
	 */
	private boolean isLeafClass(Class<?> oneClass) {
		return !oneClass.getName().startsWith("techne");
	}

	/**
	 * True only for a non-leaf class with a public, non-void, no-argument getX or isX method not
	 * declared by Object; the regex needs an uppercase letter right after the prefix.
	 */
	private boolean classHasGetters(Class<?> oneClass) {
		if (isLeafClass(oneClass)) {
			return false;
		}
		
		for (Method m : oneClass.getMethods()) {
			if (
							(m.getName().matches("^get[A-Z][a-zA-Z0-9]*") || m.getName().matches("^is[A-Z][a-zA-Z0-9]*"))
							&& m.getReturnType() != void.class && m.getParameterTypes().length==0 && m.getDeclaringClass() != Object.class) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Counts the dots in a path, so "a.b.c" gives 2.
	 */
	private int levelCount(String propertyName) {
		int count = 0;
		for (int i = 0; i < propertyName.length(); i++) {
			if (propertyName.charAt(i) == '.') {
				count++;
			}
		}
		return count;
	}
	
	private class QueueElement {
		String name;
		Method method;

		public QueueElement(String name, Method method) {
			this.name = name;
			this.method = method;
		}
	}
	
	private Map<String, Method> getAllGettersBreathFirst(Class<?> oneClass) {
		Queue<QueueElement> queue = new LinkedList<QueueElement>();
		Map<String, Method> result = new LinkedHashMap<String, Method>();
		
		// Unlike the setter walk, this one does not skip getClass, so the top level yields a
		// "class" path.
		for (Method m : oneClass.getMethods()) {
			String name = "";
			if (m.getName().length() > 3 && m.getName().startsWith("get")) {
				name = StrLib.lowerFirstChar(m.getName().substring(3));
			} else if (m.getName().length() > 2 && m.getName().startsWith("is")) {
				name = StrLib.lowerFirstChar(m.getName().substring(2));
			}
			if (!name.equals("")) {
				queue.add(new QueueElement(name, m));
			}
		}

		while (!queue.isEmpty()) {
			QueueElement element = queue.poll();
			String name = element.name;

			// Every leaf path is recorded, whether or not it has a setter.
			if (!classHasGetters(element.method.getReturnType())) {
				result.put(name, element.method);
			} else {
				for (Method m : element.method.getReturnType().getMethods()) {
					String propertyName = "";
					if (m.getName().length() > 3 && m.getName().startsWith("get")) {
						propertyName = name + "." + StrLib.lowerFirstChar(m.getName().substring(3));
					} else if (m.getName().length() > 2 && m.getName().startsWith("is")) {
						propertyName = name + "." + StrLib.lowerFirstChar(m.getName().substring(2));
					}
					if (!propertyName.equals("") && levelCount(propertyName) < MAX_SEARCH_DEPTH) {
						queue.add(new QueueElement(propertyName, m));
					}
				}
			}
		}
		
		return result;
	}
	
	private Map<String, Method> fillPojoGetMethodMap() {
		return getAllGettersBreathFirst(pojoClass);
	}

	public Class<?> getPojoClass() {
		return pojoClass;
	}

	/**
	 * Cached on first call. The names come from a TreeMap, so they are sorted: "name" and
	 * "address.city" come back as "address.city", "name".
	 */
	private String[] propertyNames = null;

	public String[] getPropertyNames() {
		if (propertyNames == null) {
			propertyNames = getPropertyDescriptions().keySet().toArray(new String[0]);
		}
		return propertyNames;
	}

	public PropertyDescription getProperty(String propertyName) {
		return getPropertyDescriptions().get(propertyName);
	}

	public Method getPojoGetMethod(String propertyName) {
		return pojoGetMethodMap.get(propertyName);
	}

	public Method getPojoSetMethod(String propertyName) {
		return pojoSetMethodMap.get(propertyName);
	}

	/**
	 * Built lazily from the getter map and sorted by path. Paths whose type has no SQL mapping are
	 * absent, so getProperty returns null for them.
	 */
	private Map<String, PropertyDescription> propertyDescriptions = null;

	private Map<String, PropertyDescription> getPropertyDescriptions() {
		if (propertyDescriptions == null) {
			propertyDescriptions = new TreeMap<String, JavaClassDescription.PropertyDescription>();
			for (Map.Entry<String, Method> e : pojoGetMethodMap.entrySet()) {
				PropertyDescription propertyDescription = getPropertyDescription(e.getKey(), e.getValue().getReturnType());
				if (propertyDescription != null) {
					propertyDescriptions.put(e.getKey(), propertyDescription);
				}
			}
		}
		return propertyDescriptions;
	}

	/**
	 * When DataLib.toSqlType throws IllegalArgumentException, the property is logged as ignored
	 * and null is returned.
	 */
	private PropertyDescription getPropertyDescription(String name, Class<?> type) {
		boolean readOnly = !pojoSetMethodMap.containsKey(name);
		int sqlType;
		try {
			sqlType = DataLib.toSqlType(type);
		} catch (IllegalArgumentException e) {
			LoggerFactory.getLogger(JavaClassDescription.class.getName())
					.warn(String.format("Propriedade ignorada: %s (%s)", name, type.getName()));
			return null;
		}
		// Scale and precision are both 2 only for the boxed Double and Float and for BigDecimal;
		// primitive double or float and all other types get 0.
		final int scale = type == Double.class || type == BigDecimal.class || type == Float.class ? 2 : 0;
		final int precision = type == Double.class || type == BigDecimal.class || type == Float.class ? 2 : 0;
		return new PropertyDescription(name, new ITypeDescription() {
			@Override
			public int getType() {
				return sqlType;
			}

			@Override
			public int getScale() {
				return scale;
			}

			@Override
			public int getPrecision() {
				return precision;
			}
		}, readOnly);
	}

	/**
	 * Holds a dotted path, its type description, and whether the path lacks a setter.
	 */
	public static class PropertyDescription {
		private String id;
		private ITypeDescription type;
		private boolean readOnly;

		public PropertyDescription(String id, ITypeDescription type, boolean readOnly) {
			this.id = id;
			this.type = type;
			this.readOnly = readOnly;
		}

		public String getId() {
			return id;
		}

		public ITypeDescription getType() {
			return type;
		}

		public boolean isReadOnly() {
			return readOnly;
		}
	}

}
