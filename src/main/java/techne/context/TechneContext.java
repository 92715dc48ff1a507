/*
 * Provides a small in-memory JNDI context whose bindings live in one static map, so every instance
 * sees the same names and they outlive close. Names are stored without the java:comp/env/ prefix,
 * which unprefixed strips on lookup, bind and list. The static helpers build a DataSource by
 * reflection from a driver-to-class table, fetch DataSources through InitialContext, and turn the
 * jdbc entries back into Resource objects by reversing that table. Apart from lookup, bind, list
 * and a close that does nothing, every Context method throws OperationNotSupportedException.
 */
package techne.context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameClassPair;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.sql.DataSource;

/**
 * Naming context of the command-line tools, built by TechneContextFactory. Every instance shares
 * one set of bindings, and "java:comp/env/X" names the same binding as "X".
 */
public class TechneContext implements Context {

	private static final String ENV_PREFIX = "java:comp/env/";
	private static final String JDBC = "jdbc";

	/**
	 * ConcurrentHashMap lets threads bind and look up at the same time; it rejects null values, so
	 * binding null throws NullPointerException instead of storing an empty binding.
	 */
	private static final Map<String, Object> bindings = new ConcurrentHashMap<String, Object>();

	/**
	 * DataSource class of each JDBC driver; LayoutConnection tells the database by these classes.
	 */
	private static final Map<String, String> dataSourceClassNames = new HashMap<String, String>();
	static {
		// Each value must stay unique: getAllResources maps a DataSource class back to its driver
		// by scanning these values, and a shared value would make the answer depend on HashMap
		// iteration order.
		dataSourceClassNames.put("org.h2.Driver", "org.h2.jdbcx.JdbcDataSource");
		dataSourceClassNames.put("oracle.jdbc.OracleDriver", "oracle.jdbc.pool.OracleDataSource");
		dataSourceClassNames.put("com.microsoft.sqlserver.jdbc.SQLServerDriver", "com.microsoft.sqlserver.jdbc.SQLServerDataSource");
	}

	/**
	 * The three DataSource classes share setURL, setUser and setPassword; they are reached by name,
	 * so only the driver in use must be on the class path.
	 */
	public static DataSource dataSourceFromDriverClassName(String driverClassName, String url, String user, String password) {
		// An unknown driver name, null included, finds no entry here and fails before any class is
		// loaded.
		String className = dataSourceClassNames.get(driverClassName);
		if (className == null) {
			throw new UnsupportedOperationException(String.format("Driver %s JDBC não suportado", driverClassName));
		}
		try {
			// The class is loaded only at this point, so a missing driver jar shows up as
			// ClassNotFoundException, wrapped below.
			Class<?> c = Class.forName(className);
			Object ds = c.getConstructor().newInstance();
			// The setters are looked up on the concrete class and called in this order; a null
			// url, user or password is passed on unchanged.
			c.getMethod("setURL", String.class).invoke(ds, url);
			c.getMethod("setUser", String.class).invoke(ds, user);
			c.getMethod("setPassword", String.class).invoke(ds, password);
			return (DataSource) ds;
		} catch (ReflectiveOperationException e) {
			// Any reflective failure, including a setter that throws, becomes an unchecked
			// RuntimeException.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Looked up through the initial context, so the container's java:comp/env is used in the web
	 * application and this context in the command-line tools.
	 */
	public static DataSource getDataSource(String jndiName) throws NamingException {
		// Both 'jdbc/Cronos' and 'java:comp/env/jdbc/Cronos' resolve to the same name; with this
		// context an unbound name yields null, which the cast lets through.
		return (DataSource) new InitialContext().lookup(ENV_PREFIX + unprefixed(jndiName));
	}

	/**
	 * One Resource for each DataSource under java:comp/env/jdbc, e.g. "jdbc/Cronos".
	 */
	public static List<Resource> getAllResources() {
		List<Resource> resources = new ArrayList<Resource>();
		try {
			NamingEnumeration<NameClassPair> names = new InitialContext().list(ENV_PREFIX + JDBC);
			while (names.hasMore()) {
				// The listing gives names relative to jdbc, so 'Cronos' is turned back into
				// 'jdbc/Cronos' before the lookup.
				String jndiName = JDBC + "/" + names.next().getName();
				DataSource ds = getDataSource(jndiName);
				String className = ds.getClass().getName();
				// Defaults to the DataSource class name itself when no table entry matches; the
				// loop keeps scanning after a match.
				String driverClassName = className;
				for (Map.Entry<String, String> en : dataSourceClassNames.entrySet()) {
					if (en.getValue().equals(className)) {
						driverClassName = en.getKey();
					}
				}
				resources.add(new Resource(jndiName, driverClassName));
			}
		} catch (NamingException e) {
			// A naming failure discards the resources collected so far.
			throw new RuntimeException(e);
		}
		return resources;
	}

	/**
	 * Strips one leading java:comp/env/, e.g. 'java:comp/env/jdbc/Cronos' gives 'jdbc/Cronos';
	 * other names are kept, and a null name throws NullPointerException.
	 */
	private static String unprefixed(String name) {
		return name.startsWith(ENV_PREFIX) ? name.substring(ENV_PREFIX.length()) : name;
	}

	/**
	 * An unbound name gives null rather than NameNotFoundException: ConnectionInfo.register binds
	 * a DataSource only when the lookup gives null.
	 */
	@Override
	public Object lookup(String name) throws NamingException {
		// 'java:comp/env' without its trailing slash is not stripped and is looked up as that
		// literal key.
		return bindings.get(unprefixed(name));
	}

	@Override
	public Object lookup(Name name) throws NamingException {
		return lookup(name.toString());
	}

	@Override
	public void bind(String name, Object obj) throws NamingException {
		// putIfAbsent checks and inserts in one atomic step, so of two threads binding the same
		// name only one succeeds; the exception reports the name as given, prefix included.
		if (bindings.putIfAbsent(unprefixed(name), obj) != null) {
			throw new NameAlreadyBoundException(name);
		}
	}

	@Override
	public void bind(Name name, Object obj) throws NamingException {
		bind(name.toString(), obj);
	}

	/**
	 * The bindings directly under the name: "jdbc" lists "Cronos" for "jdbc/Cronos".
	 */
	@Override
	public NamingEnumeration<NameClassPair> list(String name) throws NamingException {
		// The slash keeps 'jdbc' from matching keys such as 'jdbcx/a'; with keys 'jdbc/Cronos' and
		// 'jdbc/a/b', listing 'jdbc' gives 'Cronos' and skips 'a/b'.
		String prefix = unprefixed(name) + "/";
		final List<NameClassPair> list = new ArrayList<NameClassPair>();
		for (Map.Entry<String, Object> en : bindings.entrySet()) {
			String rest = en.getKey().startsWith(prefix) ? en.getKey().substring(prefix.length()) : null;
			if (rest != null && rest.indexOf('/') < 0) {
				list.add(new NameClassPair(rest, en.getValue().getClass().getName()));
			}
		}
		// The pairs are gathered before the enumeration is returned, so it is a snapshot that
		// later binds do not change, and close has nothing to release.
		return new NamingEnumeration<NameClassPair>() {
			private Iterator<NameClassPair> it = list.iterator();

			@Override
			public boolean hasMoreElements() {
				return it.hasNext();
			}

			@Override
			public NameClassPair nextElement() {
				return it.next();
			}

			@Override
			public boolean hasMore() {
				return hasMoreElements();
			}

			@Override
			public NameClassPair next() {
				return nextElement();
			}

			@Override
			public void close() {
			}
		};
	}

	@Override
	public NamingEnumeration<NameClassPair> list(Name name) throws NamingException {
		return list(name.toString());
	}

	@Override
	public void close() throws NamingException {
		// The bindings are static and outlive every instance.
	}

	@Override
	public void rebind(Name name, Object obj) throws NamingException {
		// With rebind and unbind unsupported, a bound name can be neither replaced nor removed
		// while the class stays loaded.
		throw new OperationNotSupportedException();
	}

	@Override
	public void rebind(String name, Object obj) throws NamingException {
		throw new OperationNotSupportedException();
	}

	@Override
	public void unbind(Name name) throws NamingException {
		throw new OperationNotSupportedException();
	}

	@Override
	public void unbind(String name) throws NamingException {
		throw new OperationNotSupportedException();
	}

	@Override
	public void rename(Name oldName, Name newName) throws NamingException {
		throw new OperationNotSupportedException();
	}

	@Override
	public void rename(String oldName, String newName) throws NamingException {
		throw new OperationNotSupportedException();
	}

	@Override
	public NamingEnumeration<Binding> listBindings(Name name) throws NamingException {
		throw new OperationNotSupportedException();
	}

	@Override
	public NamingEnumeration<Binding> listBindings(String name) throws NamingException {
		throw new OperationNotSupportedException();
	}

	@Override
	public void destroySubcontext(Name name) throws NamingException {
		throw new OperationNotSupportedException();
	}

	@Override
	public void destroySubcontext(String name) throws NamingException {
		throw new OperationNotSupportedException();
	}

	@Override
	public Context createSubcontext(Name name) throws NamingException {
		throw new OperationNotSupportedException();
	}

	@Override
	public Context createSubcontext(String name) throws NamingException {
		throw new OperationNotSupportedException();
	}

	@Override
	public Object lookupLink(Name name) throws NamingException {
		throw new OperationNotSupportedException();
	}

	@Override
	public Object lookupLink(String name) throws NamingException {
		throw new OperationNotSupportedException();
	}

	@Override
	public NameParser getNameParser(Name name) throws NamingException {
		throw new OperationNotSupportedException();
	}

	@Override
	public NameParser getNameParser(String name) throws NamingException {
		throw new OperationNotSupportedException();
	}

	@Override
	public Name composeName(Name name, Name prefix) throws NamingException {
		throw new OperationNotSupportedException();
	}

	@Override
	public String composeName(String name, String prefix) throws NamingException {
		throw new OperationNotSupportedException();
	}

	@Override
	public Object addToEnvironment(String propName, Object propVal) throws NamingException {
		throw new OperationNotSupportedException();
	}

	@Override
	public Object removeFromEnvironment(String propName) throws NamingException {
		throw new OperationNotSupportedException();
	}

	@Override
	public Hashtable<?, ?> getEnvironment() throws NamingException {
		throw new OperationNotSupportedException();
	}

	@Override
	public String getNameInNamespace() throws NamingException {
		throw new OperationNotSupportedException();
	}
}
