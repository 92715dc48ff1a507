/*
 * Parses a method signature of the form bean.method(Type name, ...) into a bean name, a method
 * name and parallel arrays of parameter types and names. It then uses them either to find a
 * matching public method on the bean's class by reflection or to turn the parameter types into SQL
 * type codes. The constructor does all the parsing, so every lookup works only from the fields it
 * fills. findMapMethod applies its own rule instead: it picks the one method whose first parameter
 * is an IDataMap.
 */
package techne.control.description;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import techne.ArrayLib;
import techne.ClassLib;
import techne.DataLib;
import techne.IBeanContainer;
import techne.IDataMap;
import techne.control.description.parameter.IParametersExtractor;

public class MethodSignatureParser implements IParametersExtractor {
	private String applicationName;
	private String beanName;
	private String methodName;
	/**
	 * Parallel to parameterTypes: entry i holds the name written after the i-th type, or null when
	 * that spec gave only a type.
	 */
	private String[] parameterNames;
	private Class<?>[] parameterTypes;

	/**
	 * Maps the short type names accepted in signatures to names Class.forName can load. Array
	 * entries use the binary form such as [Ljava.lang.String; because Class.forName does not
	 * accept the String[] source syntax. Any type not listed here must be written fully qualified.
	 */
	public static Map<String, String> CLASSES_ALIAS = new HashMap<>();

	static {
		CLASSES_ALIAS.put("String", "java.lang.String");
		CLASSES_ALIAS.put("String[]", "[Ljava.lang.String;");
		CLASSES_ALIAS.put("Character", "java.lang.Character");
		CLASSES_ALIAS.put("Character[]", "[Ljava.lang.Character;");
		CLASSES_ALIAS.put("Integer", "java.lang.Integer");
		CLASSES_ALIAS.put("Integer[]", "[Ljava.lang.Integer;");
		CLASSES_ALIAS.put("Boolean", "java.lang.Boolean");
		CLASSES_ALIAS.put("Boolean[]", "[Ljava.lang.Boolean;");
		CLASSES_ALIAS.put("Double", "java.lang.Double");
		CLASSES_ALIAS.put("Double[]", "[Ljava.lang.Double;");
		CLASSES_ALIAS.put("Short", "java.lang.Short");
		CLASSES_ALIAS.put("Short[]", "[Ljava.lang.Short;");
		CLASSES_ALIAS.put("Byte", "java.lang.Byte");
		CLASSES_ALIAS.put("Byte[]", "[Ljava.lang.Byte;");
		CLASSES_ALIAS.put("Long", "java.lang.Long");
		CLASSES_ALIAS.put("Long[]", "[Ljava.lang.Long;");
		CLASSES_ALIAS.put("BigDecimal", "java.math.BigDecimal");
		CLASSES_ALIAS.put("BigDecimal[]", "[Ljava.math.BigDecimal;");
		CLASSES_ALIAS.put("Date", "java.util.Date");
		CLASSES_ALIAS.put("Date[]", "[Ljava.util.Date;");
		CLASSES_ALIAS.put("Object", "java.lang.Object");
		CLASSES_ALIAS.put("Object[]", "[Ljava.lang.Object;");
		CLASSES_ALIAS.put("QueryAttributes", "techne.control.description.QueryAttributes");
	}

	/**
	 * Group 1 is the bean and group 2 the method, and they are either both present or both absent.
	 * The greedy group 1 splits at the last dot that still leaves a method name before the
	 * parentheses, so a.b.m(String x) gives bean a.b and method m. A bare (String x) leaves both
	 * null.
	 */
	public static final Pattern METHOD_PATTERN = Pattern.compile("^(?:(.+)\\.(.+)){0,1}\\((.*)\\)$");

	public MethodSignatureParser(String applicationName, String methodSignature) {
		this.applicationName = applicationName;
		ArrayList<Class<?>> listTypes = new ArrayList<Class<?>>();
		ArrayList<String> listNames = new ArrayList<String>();
		// A null signature yields no bean, no method and empty type and name arrays, not an
		// exception.
		if (methodSignature != null) {
			Matcher matcher = METHOD_PATTERN.matcher(methodSignature);
			if (!matcher.matches())
				throw new RuntimeException("Especificação inválida de método: " + methodSignature);
			this.beanName = matcher.group(1);
			this.methodName = matcher.group(2);
			String types = matcher.group(3).trim();
			if (types.length() > 0) {
				// Parameters are split on every comma and each spec on single spaces. So "Integer
				// id" gives type Integer and name id, while "Integer" alone gives a null name.
				String[] typeSpecs = types.split(",");
				for (String typeSpec : typeSpecs) {
					String[] parts = typeSpec.trim().split(" ");
					String name = parts.length > 1 ? parts[1] : null;
					listNames.add(name);
					String type;
					if (CLASSES_ALIAS.containsKey(parts[0]))
						type = CLASSES_ALIAS.get(parts[0]);
					else
						type = parts[0];
					try {
						// Primitive names such as int cannot be loaded by Class.forName and end in
						// the exception below.
						listTypes.add(Class.forName(type));
					} catch (ClassNotFoundException e) {
						throw new RuntimeException("O método informa um tipo de parâmetro não reconhecido: " + type, e);
					}
				}
			}
		}
		// Each loop pass adds one name and one type or throws, so both arrays always have equal
		// length.
		this.parameterNames = listNames.toArray(new String[0]);
		this.parameterTypes = listTypes.toArray(new Class[0]);
	}

	@Override
	public List<Integer> extractParameters() {
		// Produces one SQL type code per declared parameter, in order. An array parameter
		// contributes the code of its element type, so String[] yields
		// DataLib.toSqlType(String.class), while an array of arrays is rejected.
		List<Integer> params = new ArrayList<>();
		for (Class<?> clazz : getParameterTypes()) {
			if (clazz.isArray()) {
				if (clazz.getComponentType().isArray())
					throw new UnsupportedOperationException();
				params.add(DataLib.toSqlType(clazz.getComponentType()));
			} else {
				params.add(DataLib.toSqlType(clazz));
			}
		}
		return params;
	}

	public Method findMethod(List<Class<?>> types) {
		// Returns the single match, or null when the signature named no bean, in which case
		// methodName is null too. It throws when a named method has zero or several matches.
		Method[] list = findMethod(types.toArray(new Class[0]), null);
		if (list.length == 0)
			if (methodName != null)
				throw new RuntimeException(String.format("Método não encontrado: %s", methodName));
			else
				return null;
		else if (list.length == 1)
			return list[0];
		else
			throw new RuntimeException(String.format("Encontrado mais de um método %s", methodName));
	}

	/**
	 * Resolves exactly like the List overload, taking the types as varargs.
	 */
	public Method findMethod(Class<?>... types) {
		Method[] list = findMethod(types, null);
		if (list.length == 0)
			if (methodName != null)
				throw new RuntimeException(String.format("Método não encontrado: %s", methodName));
			else
				return null;
		else if (list.length == 1)
			return list[0];
		else
			throw new RuntimeException(String.format("Encontrado mais de um método %s", methodName));
	}

	/**
	 * Walks each candidate's parameters in order, skipping any whose type ArrayLib.indexOf finds
	 * in ignoreTypes. Each remaining parameter must be the identical Class as the next entry of
	 * types, and all of types must be consumed. For m(IDataMap, String, Integer) with ignoreTypes
	 * {IDataMap} and types {String, Integer}, m matches; a subclass or a primitive/boxed pair does
	 * not.
	 */
	public Method[] findMethod(Class<?>[] types, Class<?>[] ignoreTypes) {
		if (beanName == null)
			return new Method[0];
		Object bean;
		try {
			// The bean is obtained only to read its runtime class; a missing bean is rethrown
			// unchecked.
			bean = ClassLib.createBean(applicationName, beanName);
		} catch (IBeanContainer.BeanNotFoundException e) {
			throw new RuntimeException(e);
		}
		Class<?> cl = bean.getClass();
		ArrayList<Method> list = new ArrayList<>();
		// getMethods covers public methods, including inherited ones.
		for (Method m : cl.getMethods()) {
			if (methodName.equals(m.getName())) {
				boolean typesEqual = true;
				int ind_types = 0;
				Class<?>[] t = m.getParameterTypes();
				for (int ind_t = 0; ind_t < t.length; ind_t++) {
					if (ignoreTypes == null || ArrayLib.indexOf(ignoreTypes, t[ind_t]) < 0) {
						if (ind_types >= types.length || t[ind_t] != types[ind_types]) {
							typesEqual = false;
							break;
						}
						ind_types++;
					}
				}
				// This check also rejects methods that have fewer non-ignored parameters than
				// there are entries in types.
				if (typesEqual && (ind_types == types.length)) {
					list.add(m);
				}
			}
		}

		return list.toArray(new Method[0]);
	}

	public Method findMapMethod() {
		// Returns null only when no bean is named; with a bean it returns the one qualifying
		// method or throws.
		if (beanName == null)
			return null;
		Object bean;
		try {
			bean = ClassLib.createBean(applicationName, beanName);
		} catch (IBeanContainer.BeanNotFoundException e) {
			throw new RuntimeException(e);
		}
		Class<?> cl = bean.getClass();
		// Unlike findMethod, getDeclaredMethods sees methods of any visibility declared on the
		// class itself, but not inherited ones.
		Method[] methods = cl.getDeclaredMethods();
		Method method = null;
		for (Method m : methods) {
			if (methodName.equals(m.getName())) {
				Class<?>[] parameterTypes = m.getParameterTypes();
				//Lança exceção quando existe mais de um método que atende a assinatura do 'map'
				//O método 'map' deve receber um IDataMap como primeiro argumento
				if (parameterTypes.length > 0 && IDataMap.class.isAssignableFrom(parameterTypes[0])) {
					if (method != null) {
						throw new RuntimeException(String.format("Mais de um método encontrado com o nome: %s", methodName));
					} else {
						method = m;
					}
				}
			}
		}
		if (method == null) {
			throw new RuntimeException(String.format("O método não existe: %s", methodName));
		} else {
			return method;
		}
	}

	public String getBeanName() {
		return beanName;
	}

	public String getMethodName() {
		return methodName;
	}

	public String[] getParameterNames() {
		// Returns the internal array itself, so changes made by callers are seen by this parser.
		return parameterNames;
	}

	/**
	 * Returns the same array that extractParameters iterates.
	 */
	public Class<?>[] getParameterTypes() {
		return parameterTypes;
	}
}
