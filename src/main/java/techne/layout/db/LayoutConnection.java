/*
 * Hands out one ILayoutConnection per thread. get returns the instance cached in a ThreadLocal and
 * creates it on the first call from that thread; close closes it and empties the slot, so the next
 * get builds a new one. The concrete class is picked once, from the class name of the JNDI
 * DataSource found under LAYOUTDB or, for the listed pooled sources, from the JDBC driver class
 * they report, and is matched against SQL Server, Oracle and H2. The chosen class is cached in a
 * static field and instantiated through its public no-argument constructor.
 */
package techne.layout.db;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import techne.Globals;

public final class LayoutConnection {
	private static final Logger LOGGER = LoggerFactory.getLogger(LayoutConnection.class.getName());
	public static final String JNDI_NAME = "jdbc/Cronos";
	/**
	 * The JNDI name looked up by getLayoutConnectionClass, built from Globals.DATASOURCE_PREFIX
	 * followed by JNDI_NAME.
	 */
	public static final String LAYOUTDB = String.format(Globals.DATASOURCE_PREFIX + "%s", JNDI_NAME);
	/**
	 * Only close removes an entry, so a thread that never calls close keeps its instance for as
	 * long as the thread lives.
	 */
	private static ThreadLocal<ILayoutConnection> local = new ThreadLocal<>();

	public static ILayoutConnection get() throws SQLException {
		ILayoutConnection cn = local.get();
		if (cn == null) {
			cn = create();
			local.set(cn);
		}
		return cn;
	}

	/**
	 * If cn.close throws, local.remove is skipped and the failed instance stays cached for this
	 * thread.
	 */
	public static void close() throws SQLException {
		ILayoutConnection cn = local.get();
		if (cn != null) {
			cn.close();
			local.remove();
		}
	}

	private static ILayoutConnection create() throws SQLException {
		Constructor<?> ctor;
		try {
			ctor = getLayoutConnectionClass().getConstructor();
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
		// A SQLException thrown by the implementation's constructor reaches here wrapped in
		// InvocationTargetException and leaves as a RuntimeException, not as the declared
		// SQLException.
		try {
			return (ILayoutConnection) ctor.newInstance();
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Once set, it is reused for every thread and the data source is never consulted again. If
	 * resolution throws, it stays null and the next call tries again.
	 */
	private static Class<?> _layoutConnectionClass = null;

	private static Class<?> getLayoutConnectionClass() {
		if (_layoutConnectionClass == null) {
			DataSource ds = getDataSource(LAYOUTDB);
			String className = ds.getClass().getName();
			// pooled data sources: the actual database is identified by the JDBC driver class
			if ("org.apache.tomcat.dbcp.dbcp.BasicDataSource".equals(className) ||
					"org.apache.commons.dbcp.BasicDataSource".equals(className) ||
					"org.apache.tomcat.dbcp.dbcp2.BasicDataSource".equals(className)) {
				Method getDriverClassName;
				try {
					// getDriverClassName is not part of the DataSource interface, so it is looked
					// up by reflection on the concrete pool class.
					getDriverClassName = ds.getClass().getMethod("getDriverClassName");
				} catch (NoSuchMethodException e) {
					throw new RuntimeException(e);
				}
				try {
					className = (String) getDriverClassName.invoke(ds);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				} catch (InvocationTargetException e) {
					throw new RuntimeException(e);
				}
				// Example: a dbcp2 BasicDataSource that reports org.h2.Driver selects
				// H2LayoutConnection. A pooled source reporting any other driver leaves the field
				// null and reaches the exception below.
				if ("com.microsoft.sqlserver.jdbc.SQLServerDriver".equals(className))
					_layoutConnectionClass = SqlServerLayoutConnection.class;
				else if ("oracle.jdbc.OracleDriver".equals(className))
					_layoutConnectionClass = OracleLayoutConnection.class;
				else if ("org.h2.Driver".equals(className))
					_layoutConnectionClass = H2LayoutConnection.class;
			}
			else if ("com.microsoft.sqlserver.jdbc.SQLServerDataSource".equals(className))
				_layoutConnectionClass = SqlServerLayoutConnection.class;
			else if ("oracle.jdbc.pool.OracleDataSource".equals(className))
				_layoutConnectionClass = OracleLayoutConnection.class;
			else if ("org.h2.jdbcx.JdbcDataSource".equals(className))
				_layoutConnectionClass = H2LayoutConnection.class;
			// The message names the driver class for pooled sources, or the data source class
			// otherwise.
			if (_layoutConnectionClass == null)
				throw new UnsupportedOperationException(String.format("Driver %s JDBC não suportado", className));
			// Logged only on the call that resolves the class.
			LOGGER.info(String.format("LayoutConnectionClass inicializado: %s", _layoutConnectionClass.getName()));
		}
		return _layoutConnectionClass;
	}

	/**
	 * Creates a new InitialContext on each call. A failed lookup and an object that is not a
	 * DataSource both end in a RuntimeException, the latter carrying only the JNDI name.
	 */
	private static DataSource getDataSource(String jndiName) {
		Object obj;
		try {
			InitialContext ctx = new InitialContext();
			obj = ctx.lookup(jndiName);
		} catch (NamingException e) {
			throw new RuntimeException(e);
		}
		if (obj instanceof DataSource)
			return (DataSource) obj;
		throw new RuntimeException(jndiName);
	}

	/**
	 * The private constructor keeps this static-only holder from being instantiated.
	 */
	private LayoutConnection() {
		super();
	}
}
