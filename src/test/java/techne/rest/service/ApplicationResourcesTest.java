/*
 * Exercises ApplicationService and MetaService on the example application of the in-memory layout
 * database. The setup adds a module "__menu" with its description, a page in cadastro and a menu
 * page, then commits. Each service call returns a ResponseList: failures show in isSuccess, and
 * results are untyped list elements cast to the db model classes.
 */
package techne.rest.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.codec.binary.Base64;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import techne.ExemploDb;
import techne.data.description.ApplicationDescription;
import techne.layout.db.ILayoutConnection;
import techne.layout.db.LayoutConnection;
import techne.rest.model.db.Column;
import techne.rest.model.db.ConnectionInformation;
import techne.rest.model.db.ForeignKey;
import techne.rest.model.db.PrimaryKey;
import techne.rest.model.db.Schema;
import techne.rest.model.db.Table;
import techne.rest.model.db.cronos.Menu;
import techne.rest.model.db.cronos.Module;
import techne.rest.model.db.cronos.Transaction;
import techne.rest.response.ResponseList;

/**
 * The /db/cronos and /db/meta resources on the example application of the in-memory layout
 * database, with a page and a menu added here.
 */
class ApplicationResourcesTest {

	private static final String APP = "exemplo";

	@BeforeAll
	static void createApplication() throws Throwable {
		ExemploDb.load();
		ILayoutConnection cn = LayoutConnection.get();
		// The example application's id, to which the module and both pages are attached.
		Integer id = ApplicationDescription.getApplication(APP).getId();
		cn.insertModulo(id, "__menu");
		// The description "Menus" set here is what the menu-module assertion reads back.
		cn.updateModulo(id, "__menu", 40, "Menus", null);
		// A fresh random UUID identifies each inserted page.
		cn.insertTransacao(UUID.randomUUID(), id, "cadastro", "pedidos");
		cn.insertTransacao(UUID.randomUUID(), id, "__menu", "principal");
		cn.commit();
	}

	@Test
	void modulesTransactionsAndMenus() {
		ApplicationService service = new ApplicationService();
		List<?> modules = service.getModules(APP).getList();
		// Order matters: cadastro must come first, with ordemTab 1.
		assertEquals(2, modules.size());
		assertEquals("cadastro", ((Module) modules.get(0)).getName());
		assertEquals(Integer.valueOf(1), ((Module) modules.get(0)).getOrdemTab());

		List<?> menuModules = service.getMenuModules(APP).getList();
		assertEquals(1, menuModules.size());
		assertEquals("Menus", ((Module) menuModules.get(0)).getDescription());

		Transaction pedidos = null;
		// Keeps the last page named pedidos; if none has that name the variable stays null.
		for (Object t : service.getTransactions(APP, "cadastro").getList()) {
			if (((Transaction) t).getName().equals("pedidos")) {
				pedidos = (Transaction) t;
			}
		}
		assertEquals("cadastro", pedidos.getModule().getName());
		// getAplication is the model's own spelling.
		assertEquals(APP, pedidos.getModule().getAplication().getName());

		List<?> menus = service.getMenus(APP, "__menu").getList();
		assertEquals(1, menus.size());
		assertEquals("principal", ((Menu) menus.get(0)).getName());
	}

	@Test
	void unknownApplicationIsAnError() {
		// An unknown application gives an unsuccessful response rather than an exception, in both
		// services.
		ResponseList r = new ApplicationService().getModules("NaoExiste");
		assertFalse(r.isSuccess());
		assertFalse(new MetaService().getSchemas("NaoExiste").isSuccess());
	}

	@Test
	void metadataOfTheApplicationDatabase() {
		MetaService service = new MetaService();
		assertEquals("PUBLIC", ((Schema) service.getSchemaByApplication(APP).getList().get(0)).getName());
		List<String> tables = new ArrayList<String>();
		for (Object t : service.getTables(APP, "PUBLIC").getList()) {
			tables.add(((Table) t).getName());
		}
		// Both tables must appear with CATEGORIA first. If CLIENTE were missing, its indexOf of -1
		// would fail the comparison.
		assertTrue(tables.indexOf("CATEGORIA") >= 0 && tables.indexOf("CATEGORIA") < tables.indexOf("CLIENTE"), tables.toString());
		List<?> columns = service.getColumns(APP, "PUBLIC", "CLIENTE").getList();
		assertEquals("NOME", ((Column) columns.get(1)).getName());
		assertEquals("ID", ((PrimaryKey) service.getColumnsPrimaryKey(APP, "PUBLIC", "CLIENTE").getList().get(0)).getColumnName());
		boolean fk = false;
		for (Object f : service.getColumnsForeignKey(APP, "PUBLIC", "CATEGORIA").getList()) {
			// The |= accumulates over every key, so any key whose fk column is CATEGORIA_ID is
			// enough, wherever it sits in the list.
			fk |= ((ForeignKey) f).getFk().getName().equals("CATEGORIA_ID");
		}
		assertTrue(fk);
		assertEquals("H2", ((ConnectionInformation) service.getInfoConnection(APP).getList().get(0)).getDataBaseProductName());
	}

	private static String base64(String sql) {
		// SQL is sent base64-encoded from UTF-8 bytes; encodeBase64String gives a single unchunked
		// line.
		return Base64.encodeBase64String(sql.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	void queriesAreCheckedAsSelects() {
		MetaService service = new MetaService();
		// A query with a ? placeholder is accepted; its columns are described without binding a
		// value.
		ResponseList r = service.getColumnsByQuery(APP, "PUBLIC", base64("SELECT ID, NOME FROM CLIENTE WHERE ID = ?"));
		assertTrue(r.isSuccess());
		assertEquals("NOME", ((Column) r.getList().get(1)).getLabel());
		assertTrue(service.getParseSelect(APP, "PUBLIC", base64("SELECT * FROM CATEGORIA")).isSuccess());
		// Three rejections follow: a statement that is not a SELECT, a column alias, and an
		// unknown table.
		assertFalse(service.getParseSelect(APP, "PUBLIC", base64("DROP TABLE CATEGORIA")).isSuccess());
		assertFalse(service.getParseSelect(APP, "PUBLIC", base64("SELECT ID AS CODIGO FROM CLIENTE")).isSuccess());
		assertFalse(service.getParseSelect(APP, "PUBLIC", base64("SELECT * FROM NAO_EXISTE")).isSuccess());
	}
}
