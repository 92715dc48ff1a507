/*
 * Base class for security back ends. open loads the named class through Globals.classLoader,
 * creates it with its no-argument constructor and looks up its data source by the JNDI name the
 * instance reports. If the instance extends this class, open also attaches one JDBC connection
 * with auto-commit off. Every protected query helper runs on that single connection, so writes
 * stay pending until commit, and close releases the connection. The nested Transacao is a plain
 * ITransacao value, and getPadAces and queryRoutines default to empty results.
 */
package techne.security;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import techne.DBNull;
import techne.Globals;
import techne.cronos.Rotina;
import techne.data.ConnectionBase;

public abstract class SecurityConnection implements ISecurityConnection, AutoCloseable {
	/**
	 * Stays null unless open assigns it, so isOpen reports false and close does nothing for an
	 * instance built any other way.
	 */
	private Connection cn;
	
	public static ISecurityConnection open(String securityClass) throws SQLException {
		ISecurityConnection scn;
		DataSource ds;
		try {
			Class<?> c = Globals.classLoader.loadClass(securityClass);
			Constructor<?> ctor = c.getConstructor();
			scn = (ISecurityConnection)ctor.newInstance();

			InitialContext ctx = new InitialContext();
			// The JNDI name comes from the freshly built instance, so each implementation chooses
			// its own data source.
			ds = (DataSource)ctx.lookup(scn.getJndiName());
		} catch(ClassNotFoundException | NoSuchMethodException | SecurityException | InstantiationException | 
				IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			// Any reflection failure (missing class, no public no-argument constructor, or a
			// constructor that throws) is wrapped unchecked; JNDI failures below keep only their
			// message.
			throw new RuntimeException(e);
		} catch (NamingException e) {
			throw new IllegalStateException(e.getMessage());
		}
		// Implementations that do not extend this class receive no connection here and must manage
		// their own.
		if(scn instanceof SecurityConnection) {
			((SecurityConnection)scn).cn = ds.getConnection();
			((SecurityConnection)scn).cn.setAutoCommit(false);
		}
		return scn;
	}
	
	public void commit() throws SQLException {
		cn.commit();
	}
	
	@Override
	public void close() throws SQLException {
		// Guarded by isOpen, so calling close twice or on an unopened instance is harmless.
		if(isOpen()) {
			cn.close();
		}
	}
	
	@Override
	public boolean isOpen() throws SQLException {
		return cn != null && !cn.isClosed();
	}
	
	@Override
	public DatabaseMetaData getMeta() throws SQLException {
		return cn.getMetaData();
	}
	
	protected List<Object[]> query(String sqlSelect, Object[] parameters, int firstRow, int count) throws SQLException {
		return ConnectionBase.query(cn, sqlSelect, parameters, firstRow, count);
	}
	
	protected List<Object[]> query(String sqlSelect, Object[] parameters) throws SQLException {
		return ConnectionBase.query(cn, sqlSelect, parameters);
	}
	
	@SuppressWarnings("unchecked")
	protected <T> List<T> queryFirstColumn(String sql, Object... parameters) throws SQLException {
		ArrayList<T> list = new ArrayList<>();
		
		try(PreparedStatement st = cn.prepareStatement(sql)) {
			for(int i = 0; i < parameters.length; i++) {
				st.setObject(i + 1, parameters[i]);
			}
			
			try(ResultSet rs = st.executeQuery()) {
				while(rs.next()) {
					list.add((T)rs.getObject(1));
				}
			}
		}
		
		return list;
	}
	
	protected Object[] queryFirstRow(String sql, Object... parameters) throws SQLException {
		return ConnectionBase.queryFirstRow(cn, sql, parameters);
	}
	
	/**
	 * Returns one of three outcomes: null when the query returns no row, DBNull.value() when the
	 * first column of the first row is SQL NULL, otherwise that value. For example, SELECT MAX(id)
	 * on an empty table returns one row holding NULL, so this yields DBNull, not null.
	 */
	protected Object execScalar(String commandText, Object... parameters) throws SQLException {
		try(PreparedStatement st = prepareStatement(commandText)) {
			for(int i = 0; i < parameters.length; i++) {
				st.setObject(i + 1, parameters[i]);
			}
			
			try(ResultSet rs = st.executeQuery()) {
				if(rs.next()) {
					Object value = rs.getObject(1);
					if(value == null)
						return DBNull.value();
					else
						return value;
				} else {
					return null;
				}
			}
		}
	}
	
	protected PreparedStatement prepareStatement(String sql) throws SQLException {
		return cn.prepareStatement(sql);
	}
	
	protected CallableStatement prepareCall(String sql) throws SQLException {
		return cn.prepareCall(sql);
	}
	
	/**
	 * Plain value for ITransacao; the four-argument constructor leaves modulo null until setModulo
	 * or the five-argument form sets it.
	 */
	public static class Transacao implements ITransacao {
		private String sistema;
		private String modulo;
		private String transacao;
		private boolean logging;
		private boolean publica;
		
		public Transacao(String sistema, String transacao, boolean logging, boolean publica) {
			super();
			this.sistema = sistema;
			this.transacao = transacao;
			this.logging = logging;
			this.publica = publica;
		}
		
		public Transacao(String sistema, String modulo, String transacao, boolean logging, boolean publica) {
			this(sistema, transacao, logging, publica);
			this.modulo = modulo;
		}

		@Override
		public String getSistema() {
			return sistema;
		}

		@Override
		public String getModulo() {
			return modulo;
		}

		@Override
		public void setModulo(String modulo) {
			this.modulo = modulo;
		}

		@Override
		public String getTransacao() {
			return transacao;
		}

		@Override
		public boolean isLogging() {
			return logging;
		}

		@Override
		public boolean isPublica() {
			return publica;
		}

	}
	
	@Override
	public String[] getPadAces(String pad) throws SQLException {
		return new String[0];
	}
	
	@Override
	public List<Rotina> queryRoutines(String sistema, String grupo) throws SQLException {
		return Collections.emptyList();
	}
}
