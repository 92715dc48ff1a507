/*
 * Command-line tool that builds or upgrades the Cronos schema by running bundled SQL scripts on
 * one connection. main and updateDB both parse the arguments into connection info and register it
 * as "jdbc/Cronos". They pick a subclass from the database kind in the URL, run create or update,
 * commit, and close in a finally block. Each subclass gives its statement separator and its
 * ordered script resources, while the base class owns the connection and the script runner they
 * share.
 */
package techne.cronos.db;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import techne.ConnectionInfo;
import techne.DbLib;
import techne.ExecuteSqlFile;
import techne.JavaAppLib;
import techne.StrLib;
import techne.data.ConnectionBase;
import techne.layout.db.LayoutConnection;

public abstract class CreateCronosDB {
	protected abstract String getLineSeparator();
	protected abstract void create() throws IOException, SQLException;
	protected abstract void update() throws IOException, SQLException;

	public static void main(String[] args) throws Throwable {
		CreateCronosDB createLocalCronos;
		// With no arguments the usage text is printed and the process exits with -1 before any
		// connection is opened.
		if (args.length < 1) {
			JavaAppLib.printResource(System.out, "techne/cronos/db/CreateCronosDB.md");
			System.exit(-1);
		}
		Map<String, String> map = JavaAppLib.getArgumentsMap(args);
		ConnectionInfo connectionInfo = ConnectionInfo.get(map);
		connectionInfo.register("jdbc/Cronos");
		String rdbms = DbLib.rdbmsFromDbUrl(connectionInfo.getURL());
		// The optional "script" argument is a file on disk, run after the schema scripts and
		// before the single commit.
		String scriptFile = map.get("script");

		// Only "sqlserver", "oracle" and "h2" are handled; any other kind throws before a
		// subclass, and so a connection, is created.
		if ("sqlserver".equals(rdbms)) {
			createLocalCronos = new SqlServer();
		} else if ("oracle".equals(rdbms)) {
			createLocalCronos = new Oracle();
		} else if ("h2".equals(rdbms)) {
			createLocalCronos = new H2();
		} else {
			throw new UnsupportedOperationException();
		}
		// Commit is reached only if create and the extra script both finish; if either throws,
		// close still runs but commit does not.
		try {
			createLocalCronos.create();
			if (!StrLib.isEmpty(scriptFile)) createLocalCronos.execFile(scriptFile);
			createLocalCronos.commit();
		} finally {
			createLocalCronos.close();
		}
	}

	/**
	 * Follows main's flow without the usage check or the extra script, calling update instead of
	 * create.
	 */
	public static void updateDB(String[] args) throws Throwable {
		CreateCronosDB createLocalCronos = null;
		Map<String, String> map = JavaAppLib.getArgumentsMap(args);
		ConnectionInfo connectionInfo = ConnectionInfo.get(map);
		connectionInfo.register("jdbc/Cronos");
		String rdbms = DbLib.rdbmsFromDbUrl(connectionInfo.getURL());

		if ("sqlserver".equals(rdbms)) {
			createLocalCronos = new SqlServer();
		} else if ("oracle".equals(rdbms)) {
			createLocalCronos = new Oracle();
		} else if ("h2".equals(rdbms)) {
			createLocalCronos = new H2();
		} else {
			throw new UnsupportedOperationException();
		}
		try {
			createLocalCronos.update();
			createLocalCronos.commit();
		} finally {
			createLocalCronos.close();
		}
	}

	private Connection cn;
	private ExecuteSqlFile executeSqlFile;

	/**
	 * getLineSeparator is called inside the base constructor, before any subclass field is set.
	 * Every subclass returns a literal, so this works, but an override that read its own fields
	 * would see them unset.
	 */
	protected CreateCronosDB() throws SQLException {
		cn = ConnectionBase.openAnonymousConnection(LayoutConnection.LAYOUTDB);
		executeSqlFile = new ExecuteSqlFile(cn, getLineSeparator());
	}

	public void commit() throws SQLException {
		cn.commit();
	}

	public void close() throws SQLException {
		cn.close();
	}

	/**
	 * Reads a path from the file system, whereas execResource looks the name up on the system
	 * class path. Both feed the same ExecuteSqlFile built with the subclass separator.
	 */
	public void execFile(String filePath) throws IOException, SQLException {
		try (FileInputStream input = new FileInputStream(filePath)) {
			executeSqlFile.execute(input);
		}
	}

	public void execResource(String resourceName) throws IOException, SQLException {
		// getSystemResource returns null for an absent resource, so a wrong name fails on the next
		// line with a NullPointerException.
		URL url = ClassLoader.getSystemResource(resourceName);
		try (InputStream input = url.openConnection().getInputStream()) {
			executeSqlFile.execute(input);
		}
	}

	/**
	 * Runs each command on its own. A failing command only has its stack trace printed and the
	 * loop moves on, so the caller never sees an exception.
	 */
	public void execList(List<String> list) {
		for (String command : list) {
			try {
				ConnectionBase.exec(cn, command);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	public <T> List<T> queryFirstColumn(String sql, Object[] parameters, Class<T> c) throws SQLException {
		return ConnectionBase.queryFirstColumn(cn, sql, parameters, c);
	}

	public static class SqlServer extends CreateCronosDB {
		public SqlServer() throws SQLException {}

		@Override protected String getLineSeparator() { return "/"; }

		/**
		 * Tables are dropped first, then created, then foreign keys added once every table exists.
		 */
		@Override protected void create() throws IOException, SQLException {
			System.out.println("Eliminando FKs e tabelas...");
			execResource("sql/cronos/com/microsoft/sqlserver/jdbc/SQLServerDriver/0_drop.sql");
			System.out.println("Criando tabelas...");
			execResource("sql/cronos/com/microsoft/sqlserver/jdbc/SQLServerDriver/1_tables.sql");
			System.out.println("Criando FKs...");
			execResource("sql/cronos/com/microsoft/sqlserver/jdbc/SQLServerDriver/2_createfk.sql");
		}

		@Override protected void update() throws IOException, SQLException {
			execResource("sql/cronos/com/microsoft/sqlserver/jdbc/SQLServerDriver/update/2.5.4.sql");
		}
	}

	public static class Oracle extends CreateCronosDB {
		public Oracle() throws SQLException {}

		@Override protected String getLineSeparator() { return "/"; }

		/**
		 * Oracle adds a fourth step, sequences, after the foreign keys.
		 */
		@Override protected void create() throws IOException, SQLException {
			System.out.println("Eliminando FKs tabelas triggers...");
			execResource("sql/cronos/oracle/jdbc/OracleDriver/0_drop.sql");
			System.out.println("Criando tabelas...");
			execResource("sql/cronos/oracle/jdbc/OracleDriver/1_tables.sql");
			System.out.println("Criando FKs...");
			execResource("sql/cronos/oracle/jdbc/OracleDriver/2_createfk.sql");
			System.out.println("Criando sequences...");
			execResource("sql/cronos/oracle/jdbc/OracleDriver/3_autoinc.sql");
		}

		@Override protected void update() throws IOException, SQLException {
			execResource("sql/cronos/oracle/jdbc/OracleDriver/update/2.5.4.sql");
		}
	}

	public static class H2 extends CreateCronosDB {
		public H2() throws SQLException {}

		@Override protected String getLineSeparator() { return "/"; }

		@Override protected void create() throws IOException, SQLException {
			System.out.println("Eliminando FKs e tabelas...");
			execResource("sql/cronos/org/h2/Driver/0_drop.sql");
			System.out.println("Criando tabelas...");
			execResource("sql/cronos/org/h2/Driver/1_tables.sql");
			System.out.println("Criando FKs...");
			execResource("sql/cronos/org/h2/Driver/2_createfk.sql");
		}

		/**
		 * H2 has no update script, so updateDB on H2 only commits and closes.
		 */
		@Override protected void update() throws IOException, SQLException {
		}
	}
}
