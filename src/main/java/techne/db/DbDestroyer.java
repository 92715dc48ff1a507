/*
 * Drops the database objects in one schema whose names start with a given prefix, over one JDBC
 * connection that the instance keeps until close. destroy runs the stages in a fixed order:
 * foreign keys, synonyms, sequences, triggers, then tables. Each stage lists objects through
 * DatabaseMetadataMiner and issues one DROP per object through ConnectionBase.exec. Each stage
 * returns a ResponseDropList that gathers the SQL of successful drops and the exceptions of failed
 * ones, so one failing object does not stop the rest. Progress and stack traces go to the shared
 * PrintWriter out.
 */
package techne.db;

import java.io.PrintWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingException;
import javax.sql.DataSource;

import techne.context.Resource;
import techne.context.TechneContext;
import techne.data.ConnectionBase;
import techne.data.mining.DatabaseMetadataMiner;
import techne.rest.model.db.ForeignKey;
import techne.rest.model.db.Sequence;
import techne.rest.model.db.Synonym;
import techne.rest.model.db.Table;
import techne.rest.model.db.Trigger;

public class DbDestroyer implements AutoCloseable {

	/**
	 * Names are wrapped in double quotes, so the database matches them exactly as the metadata
	 * returned them, case included.
	 */
	private final String DROP_SEQUENCE = "DROP SEQUENCE \"%s\"";
	private final String DROP_SYNONYM = "DROP SYNONYM \"%s\"";
	private final String DROP_TABLE = "DROP TABLE \"%s\"";
	private final String DROP_TRIGGER = "DROP TRIGGER \"%s\"";
	private final String DROP_FK = "ALTER TABLE \"%s\" DROP CONSTRAINT \"%s\"";

	private Connection conn;
	/**
	 * Defaults to standard output without auto-flush, so output can stay buffered until destroy
	 * flushes it; the resource constructor replaces it with a writer over the caller's Writer.
	 */
	private PrintWriter out = new PrintWriter(System.out);

	/**
	 * The caller supplies the connection, but close still closes it.
	 */
	public DbDestroyer(Connection conn) {
		this.conn = conn;
	}

	/**
	 * Looks up the data source by the resource's JNDI name and takes a fresh connection from it,
	 * which close later releases.
	 */
	public DbDestroyer(Resource resource, Writer wout)
			throws SQLException, NamingException {
		DataSource ds = TechneContext.getDataSource(resource.getJndiName());
		this.conn = ds.getConnection();
		this.out = new PrintWriter(wout);
	}

	/**
	 * Closes the connection, which returns one taken from the resource's data source to its pool.
	 */
	@Override
	public void close() throws SQLException {
		conn.close();
	}

	public void destroyCurrentSchema(String prefixName) throws SQLException {
		// The schema is read from the connection, so the objects dropped are those of the
		// connection's current schema.
		String schema = ConnectionBase.getCurrentSchema(conn);
		destroy(schema, prefixName);
	}

	public void destroy(String schema, String prefixName) throws SQLException {
		// The metadata lookups take SQL LIKE patterns, while the sequence lookup is given the
		// regular-expression form, so the prefix is turned into both: prefix APP_ gives APP_% and
		// APP_(.*).
		String prefixNamePattern = prefixName + "%";
		String prefixNameRegex = prefixName + "(.*)";
		ResponseDropList r = new ResponseDropList();
		out.format("Destruindo Schema: %s e todos objetos nomeados com: %s\n",
				schema, prefixName);
		// Foreign keys are removed first so that the later DROP TABLE statements are not rejected
		// because another table still references the one being dropped.
		out.println("Eliminando FKs...");
		r = dropFks(schema, prefixNamePattern);
		out.format("Success: %d, Fail: %d - FKs\n", r.getSuccess().size(), r.getFail().size());
		out.println("Eliminando sinonimos...");
		r = dropSynonyms(schema, prefixNamePattern);
		out.format("Success: %d, Fail: %d - sinonimos\n", r.getSuccess().size(), r.getFail().size());
		out.println("Eliminando sequences...");
		r = dropSequences(schema, prefixNameRegex);
		out.format("Success: %d, Fail: %d - sequences\n", r.getSuccess().size(), r.getFail().size());
		out.println("Eliminando triggers...");
		r = dropTriggers(schema, prefixNamePattern);
		out.format("Success: %d, Fail: %d - triggers\n", r.getSuccess().size(), r.getFail().size());
		out.println("Eliminando tabelas...");
		r = dropTables(schema, prefixNamePattern);
		out.format("Success: %d, Fail: %d - tabelas\n", r.getSuccess().size(), r.getFail().size());
		out.flush();
	}

	/**
	 * Gathers the tables that match the pattern and merges each table's result into one list; an
	 * SQLException from the table lookup itself is not caught and ends the call.
	 */
	public ResponseDropList dropFks(String schema, String tableNamePattern)
			throws SQLException {
		ResponseDropList r = new ResponseDropList();
		List<Table> tables = DatabaseMetadataMiner.getTables(
				conn.getMetaData(), schema, tableNamePattern);
		for (Table t : tables) {
			ResponseDropList rTable = dropFksOfTable(t);
			r.getSuccess().addAll(rTable.getSuccess());
			r.getFail().addAll(rTable.getFail());
		}
		return r;
	}

	public ResponseDropList dropFksOfTable(Table t) throws SQLException {
		ResponseDropList r = new ResponseDropList();
		List<ForeignKey> fks = DatabaseMetadataMiner.getForeignKeys(
				conn.getMetaData(), t.getSchema().getName(), t.getName());
		for (ForeignKey fk : fks) {
			try {
				// The ALTER TABLE targets the table reached through fk.getFk(), with the
				// constraint name taken from the key itself.
				String dropSql = String.format(DROP_FK, fk.getFk().getTable()
						.getName(), fk.getName());
				ConnectionBase.exec(conn, dropSql);
				r.getSuccess().add(dropSql);
			} catch (SQLException e) {
				r.getFail().add(e);
				e.printStackTrace(out);
			}
		}
		return r;
	}

	public ResponseDropList dropSynonyms(String schema,
			String synonymNamePattern) throws SQLException {
		ResponseDropList r = new ResponseDropList();
		List<Synonym> synonyms = DatabaseMetadataMiner.getSynonyms(
				conn.getMetaData(), schema, synonymNamePattern);
		for (Synonym s : synonyms) {
			try {
				String dropSql = String.format(DROP_SYNONYM, s.getName());
				ConnectionBase.exec(conn, dropSql);
				r.getSuccess().add(dropSql);
			} catch (SQLException e) {
				r.getFail().add(e);
				e.printStackTrace(out);
			}
		}
		return r;
	}

	public ResponseDropList dropSequences(String schema,
			String sequenceNamePattern) throws SQLException {
		ResponseDropList r = new ResponseDropList();
		// Unlike the other lookups, sequences are read through the connection itself, with the
		// regular-expression pattern that destroy builds.
		List<Sequence> sequences = DatabaseMetadataMiner.getSequences(conn,
				schema, sequenceNamePattern);
		for (Sequence s : sequences) {
			try {
				String dropSql = String.format(DROP_SEQUENCE, s.getName());
				ConnectionBase.exec(conn, dropSql);
				r.getSuccess().add(dropSql);
			} catch (SQLException e) {
				r.getFail().add(e);
				e.printStackTrace(out);
			}
		}
		return r;
	}

	public ResponseDropList dropTables(String schema, String tableNamePattern)
			throws SQLException {
		ResponseDropList r = new ResponseDropList();
		List<Table> tables = DatabaseMetadataMiner.getTables(
				conn.getMetaData(), schema, tableNamePattern);
		for (Table t : tables) {
			try {
				String dropSql = String.format(DROP_TABLE, t.getName());
				ConnectionBase.exec(conn, dropSql);
				r.getSuccess().add(dropSql);
			} catch (SQLException e) {
				r.getFail().add(e);
				e.printStackTrace(out);
			}
		}
		return r;
	}

	/**
	 * Triggers are found table by table, so only triggers on tables whose names match the pattern
	 * are dropped, whatever the trigger's own name.
	 */
	public ResponseDropList dropTriggers(String schema, String tableNamePattern)
			throws SQLException {
		ResponseDropList r = new ResponseDropList();
		List<Table> tables = DatabaseMetadataMiner.getTables(
				conn.getMetaData(), schema, tableNamePattern);
		for (Table t : tables) {
			ResponseDropList rTable = dropTriggersOfTable(t);
			r.getSuccess().addAll(rTable.getSuccess());
			r.getFail().addAll(rTable.getFail());
		}
		return r;
	}

	public ResponseDropList dropTriggersOfTable(Table table)
			throws SQLException {
		ResponseDropList r = new ResponseDropList();
		List<Trigger> triggers = DatabaseMetadataMiner.getTriggers(conn, table
				.getSchema().getName(), table.getName());
		for (Trigger trg : triggers) {
			try {
				String dropSql = String.format(DROP_TRIGGER, trg.getName());
				ConnectionBase.exec(conn, dropSql);
				r.getSuccess().add(dropSql);
			} catch (SQLException e) {
				r.getFail().add(e);
				e.printStackTrace(out);
			}
		}
		return r;
	}

	/**
	 * Result shared by every drop method: success holds each executed DROP statement as a string,
	 * and fail holds the SQLException of each failed drop.
	 */
	class ResponseDropList {

		private List<Object> success = new ArrayList<>();
		private List<Object> fail = new ArrayList<>();

		public List<Object> getSuccess() {
			return success;
		}

		public List<Object> getFail() {
			return fail;
		}
	}

	/**
	 * Used only by main, to open a connection through DriverManager with fixed settings.
	 */
	public static Connection getConnection() throws SQLException {
		String url = "jdbc:oracle:thin:@db-host.example:1521:xe";
		String user = "app_user";
		String pass = "<password>";
		return DriverManager.getConnection(url, user, pass);
	}
	
	public static void main(String[] args) throws SQLException {
		// Try-with-resources closes the connection when main ends, so the DbDestroyer itself is
		// not closed here.
		try (Connection c = getConnection()) {
			DbDestroyer d = new DbDestroyer(c);
			String schema = ConnectionBase.getCurrentSchema(c);
			d.dropFks(schema, null);
		}
	}
}
