/*
 * Checks DatabaseMetadataMiner against an in-memory H2 database. createTables builds, over one
 * connection that stays open for the whole class, two plain tables, two related tables each with a
 * trigger, and a view. The tests then read the tables through DatabaseMetaData and the triggers
 * through the connection.
 */
package techne.data.mining;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import techne.rest.model.db.Table;
import techne.rest.model.db.Trigger;

/**
 * The metadata that the /db/meta resources, DbDestroyer and the layout connection read, over an
 * H2 1.4.200 database.
 */
class DatabaseMetadataMinerTest {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database for as long as the JVM runs.
	 */
	private static final String URL = "jdbc:h2:mem:metadataminer;DB_CLOSE_DELAY=-1";
	/**
	 * Opened in createTables and closed in close; every test reads through it.
	 */
	private static Connection cn;

	/**
	 * Trigger of the test tables; it does nothing.
	 */
	public static class Nada implements org.h2.api.Trigger {
		/**
		 * H2 builds an instance of this class by name for each trigger, so the class is public and
		 * has a public no-argument constructor.
		 */
		public void init(Connection conn, String schemaName, String triggerName, String tableName, boolean before, int type) {
		}

		public void fire(Connection conn, Object[] oldRow, Object[] newRow) {
		}

		public void close() {
		}

		public void remove() {
		}
	}

	@BeforeAll
	static void createTables() throws SQLException {
		cn = DriverManager.getConnection(URL, "sa", "");
		try (Statement st = cn.createStatement()) {
			st.execute("CREATE TABLE ZETA(ID INT)");
			st.execute("CREATE TABLE CR_USUARIO(ID INT)");
			st.execute("CREATE TABLE CLIENTE(ID INT PRIMARY KEY, NOME VARCHAR(40) NOT NULL, OBS VARCHAR(100))");
			st.execute("CREATE TABLE PEDIDO(ID INT PRIMARY KEY, CLIENTE_ID INT,"
					+ " CONSTRAINT FK_PEDIDO_CLIENTE FOREIGN KEY (CLIENTE_ID) REFERENCES CLIENTE(ID))");
			st.execute("CREATE VIEW V_CLIENTE AS SELECT ID, NOME FROM CLIENTE");
			// The CALL clause names this class, and %s takes the table name.
			String trigger = " BEFORE INSERT ON %s FOR EACH ROW CALL \"" + Nada.class.getName() + "\"";
			st.execute("CREATE TRIGGER TRG_CLIENTE" + String.format(trigger, "CLIENTE"));
			st.execute("CREATE TRIGGER TRG_PEDIDO" + String.format(trigger, "PEDIDO"));
		}
	}

	@AfterAll
	static void close() throws SQLException {
		cn.close();
	}

	private static List<String> names(List<Table> tables) {
		List<String> list = new ArrayList<String>();
		for (Table t : tables) {
			list.add(t.getName());
		}
		return list;
	}

	@Test
	void tablesAreSortedAndFoundIgnoringCase() throws SQLException {
		DatabaseMetaData meta = cn.getMetaData();
		// Only base tables are returned, in name order: ZETA was created first but comes last, and
		// the view V_CLIENTE is missing.
		assertEquals(List.of("CLIENTE", "CR_USUARIO", "PEDIDO", "ZETA"), names(DatabaseMetadataMiner.getTables(meta, "PUBLIC", null)));
		// The layout connection asks this way whether the Cronos tables exist.
		assertTrue(DatabaseMetadataMiner.existsTable(meta, null, "cr_usuario"));
		// The name matches whatever its case.
		assertTrue(DatabaseMetadataMiner.existsTable(meta, null, "Zeta"));
		assertFalse(DatabaseMetadataMiner.existsTable(meta, null, "cr_aplicacao"));
		// A view does not count as a table for existsTable.
		assertFalse(DatabaseMetadataMiner.existsTable(meta, null, "v_cliente"));
	}

	@Test
	void triggersAreThoseOfTheTable() throws SQLException {
		// Only PEDIDO's trigger is returned; TRG_CLIENTE, on CLIENTE, is not.
		List<Trigger> triggers = DatabaseMetadataMiner.getTriggers(cn, "PUBLIC", "PEDIDO");
		assertEquals(1, triggers.size());
		assertEquals("TRG_PEDIDO", triggers.get(0).getName());
		assertEquals("PEDIDO", triggers.get(0).getTable().getName());
		assertEquals(0, DatabaseMetadataMiner.getTriggers(cn, "PUBLIC", "ZETA").size());
		// A null table name gives the triggers of every table in the schema.
		assertEquals(2, DatabaseMetadataMiner.getTriggers(cn, "PUBLIC", null).size());
	}
}
