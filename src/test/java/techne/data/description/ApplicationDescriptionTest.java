/*
 * Tests the application registry kept by ApplicationDescription's static methods.
 * createApplications prepares shared state once: the layout database from ExemploDb, an AppTeste
 * database with a CLIENTE table, an AppTeste row in the layout database with its path, and
 * descriptions built from the XML of both packages. The tests then look applications up by name,
 * id, path or request URI, and check the link between a factory application and its customisation.
 */
package techne.data.description;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import techne.ConnectionInfo;
import techne.ExemploDb;
import techne.context.TechneContext;
import techne.cronos.impexp.entities.Aplicacao;
import techne.layout.db.ILayoutConnection;
import techne.layout.db.LayoutConnection;
import techne.library.TechneCollections;
import techne.web.servlet.Base;

/**
 * The application registry over the tests' in-memory layout database (ExemploDb):
 * AppTeste (home package apdteste) is in cr_aplicacao with the path "appteste" and its own H2
 * database; AppCustom (apdcustom) customises it and is only in its XML.
 */
class ApplicationDescriptionTest {

	/**
	 * Id the layout database gave AppTeste. It is used to look the application up by id and to
	 * load its tables.
	 */
	private static Integer id;

	@BeforeAll
	static void createApplications() throws Throwable {
		ExemploDb.load();
		// DB_CLOSE_DELAY=-1 keeps the in-memory database, and the CLIENTE table, alive after its
		// connections close.
		new ConnectionInfo("jdbc:h2:mem:appteste;DB_CLOSE_DELAY=-1", "sa", "").register("jdbc/AppTeste");
		try (Connection cn = TechneContext.getDataSource("jdbc/AppTeste").getConnection();
				Statement st = cn.createStatement()) {
			st.execute("CREATE TABLE CLIENTE (ID INTEGER NOT NULL PRIMARY KEY, NOME VARCHAR(80) NOT NULL)");
		}
		ILayoutConnection cn = LayoutConnection.get();
		id = cn.insertAplicacao("AppTeste", "1.0", "AppTeste", "apdteste", null);
		// Commits before the path row is written through another connection from jdbc/Cronos.
		cn.commit();
		try (Connection cnCronos = TechneContext.getDataSource("jdbc/Cronos").getConnection();
				PreparedStatement st = cnCronos.prepareStatement("INSERT INTO CR_APLICACAO_PATH(APLICACAOID, PATH) VALUES(?, ?)")) {
			st.setInt(1, id);
			st.setString(2, "/appteste");
			st.executeUpdate();
		}
		ApplicationDescription.createFromXml("apdteste", null, System.out);
		ApplicationDescription.createFromXml("apdcustom", null, System.out);
	}

	@Test
	void createdFromXmlIsFoundByNameIdAndPath() {
		ApplicationDescription application = ApplicationDescription.getApplication("AppTeste");
		assertSame(application, ApplicationDescription.getApplicationById(id));
		assertSame(application, ApplicationDescription.getApplicationByPath("appteste"));
		// Under the context "/ctx", the first path segment "appteste" selects the application.
		assertEquals("AppTeste", Base.getTransacaoRequest("/ctx", "/ctx/appteste/cadastro/clientes.tp").getAplicacao());
	}

	@Test
	void customApplicationResolvesItsFactoryApplication() {
		ApplicationDescription factory = ApplicationDescription.getApplication("AppTeste");
		ApplicationDescription custom = ApplicationDescription.getApplication("AppCustom");
		assertSame(factory, custom.getFactoryApplicationDescription());
		assertSame(custom, factory.getCustomApplicationDescription());
		// The link runs one level only: the customisation has no customisation of its own.
		assertNull(custom.getCustomApplicationDescription());
		// Filtering every registered application by this factory gives exactly the one
		// customisation.
		List<IApplication> customs = TechneCollections.filter(ApplicationDescription.getApplications(),
				IApplication.Filter.byFactoryApplication(factory));
		assertEquals(1, customs.size());
		assertSame(custom, customs.get(0));
	}

	@Test
	void unknownApplicationIsNotFound() {
		// findApplication returns null for an unknown name, where getApplication throws.
		assertNull(ApplicationDescription.findApplication("NaoExiste"));
		assertThrows(ApplicationDescription.ApplicationNotFoundException.class, () -> ApplicationDescription.getApplication("NaoExiste"));
	}

	@Test
	void tableOfTheApplicationDatabaseGivesItsColumns() throws Exception {
		// Loads the table descriptions from the AppTeste XML, which getTable needs.
		Aplicacao.loadTables(id, Aplicacao.getApplicationXml(null, "apdteste"), System.out);
		ITableDescription table = ApplicationDescription.getApplication("AppTeste").getTable("CLIENTE");
		assertArrayEquals(new String[] { "ID", "NOME" }, table.getColumnNames());
		assertTrue(table.getColumn("ID").isPrimaryKey());
		assertFalse(table.getColumn("NOME").isPrimaryKey());
		// The H2 table holds neither this name nor the caption, so both come from the XML given to
		// loadTables.
		assertEquals("Cliente", table.getTableName());
		assertEquals("Nome do cliente", table.getColumn("NOME").getColumnCaption());
		// A second lookup returns the same instance.
		assertSame(table, ApplicationDescription.getApplication("AppTeste").getTable("CLIENTE"));
	}

}
