package techne.rest.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.naming.Context;

import org.apache.commons.codec.binary.Base64;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import techne.ConnectionInfo;
import techne.context.TechneContext;
import techne.context.TechneContextFactory;
import techne.data.description.ApplicationDescription;
import techne.db.DbLoader;
import techne.layout.db.ILayoutConnection;
import techne.layout.db.LayoutConnection;
import techne.rest.model.db.Column;
import techne.rest.model.db.ConnectionInformation;
import techne.rest.model.db.PrimaryKey;
import techne.rest.model.db.Schema;
import techne.rest.model.db.Table;
import techne.rest.model.db.cronos.Menu;
import techne.rest.model.db.cronos.Module;
import techne.rest.model.db.cronos.Transaction;
import techne.rest.response.ResponseList;

/**
 * The /db/cronos and /db/meta resources on an application registered in an in-memory Cronos
 * database made by the project's scripts, with its own H2 database.
 */
class ApplicationResourcesTest {

	private static final String APP = "AppRest";

	@BeforeAll
	static void createApplication() throws Throwable {
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, TechneContextFactory.class.getName());
		new ConnectionInfo("jdbc:h2:mem:cronos;DB_CLOSE_DELAY=-1;ALIAS_COLUMN_NAME=true", "sa", "").register("jdbc/Cronos");
		DbLoader loader = new DbLoader();
		loader.loadResource(loader.getResource("jdbc/Cronos"), System.out);
		new ConnectionInfo("jdbc:h2:mem:apprest;DB_CLOSE_DELAY=-1", "sa", "").register("jdbc/" + APP);
		try (Connection cn = TechneContext.getDataSource("jdbc/" + APP).getConnection();
				Statement st = cn.createStatement()) {
			st.execute("CREATE TABLE CLIENTE (ID INTEGER NOT NULL PRIMARY KEY, NOME VARCHAR(80) NOT NULL)");
			st.execute("CREATE TABLE PEDIDO (ID INTEGER NOT NULL PRIMARY KEY, CLIENTE_ID INTEGER REFERENCES CLIENTE(ID))");
		}
		ILayoutConnection cn = LayoutConnection.get();
		Integer id = cn.insertAplicacao(APP, "1.0", APP, "aprest", null);
		cn.insertModulo(id, "cadastro");
		cn.updateModulo(id, "cadastro", 2, "Cadastros", null);
		cn.insertModulo(id, "__menu");
		cn.updateModulo(id, "__menu", 40, "Menus", null);
		cn.insertTransacao(UUID.randomUUID(), id, "cadastro", "pedidos");
		cn.insertTransacao(UUID.randomUUID(), id, "cadastro", "clientes");
		cn.insertTransacao(UUID.randomUUID(), id, "__menu", "principal");
		cn.commit();
		ApplicationDescription.createFromDb("aprest");
	}

	@Test
	void modulesTransactionsAndMenus() {
		ApplicationService service = new ApplicationService();
		List<?> modules = service.getModules(APP).getList();
		assertEquals(2, modules.size());
		assertEquals("cadastro", ((Module) modules.get(0)).getName());
		assertEquals(Integer.valueOf(2), ((Module) modules.get(0)).getOrdemTab());

		List<?> menuModules = service.getMenuModules(APP).getList();
		assertEquals(1, menuModules.size());
		assertEquals("Menus", ((Module) menuModules.get(0)).getDescription());
		assertEquals(Integer.valueOf(40), ((Module) menuModules.get(0)).getOrdemTab());

		List<?> transactions = service.getTransactions(APP, "cadastro").getList();
		assertEquals(2, transactions.size());
		Transaction clientes = (Transaction) transactions.get(0);
		assertEquals("clientes", clientes.getName());
		assertEquals("cadastro", clientes.getModule().getName());
		assertEquals(APP, clientes.getModule().getAplication().getName());

		List<?> menus = service.getMenus(APP, "__menu").getList();
		assertEquals(1, menus.size());
		assertEquals("principal", ((Menu) menus.get(0)).getName());
	}

	@Test
	void unknownApplicationIsAnError() {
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
		assertEquals(List.of("CLIENTE", "PEDIDO"), tables);
		List<?> columns = service.getColumns(APP, "PUBLIC", "CLIENTE").getList();
		assertEquals("NOME", ((Column) columns.get(1)).getName());
		assertEquals("ID", ((PrimaryKey) service.getColumnsPrimaryKey(APP, "PUBLIC", "CLIENTE").getList().get(0)).getColumnName());
		assertEquals(1, service.getColumnsForeignKey(APP, "PUBLIC", "CLIENTE").getList().size());
		assertEquals("H2", ((ConnectionInformation) service.getInfoConnection(APP).getList().get(0)).getDataBaseProductName());
	}

	private static String base64(String sql) {
		return Base64.encodeBase64String(sql.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	void queriesAreCheckedAsSelects() {
		MetaService service = new MetaService();
		ResponseList r = service.getColumnsByQuery(APP, "PUBLIC", base64("SELECT ID, NOME FROM CLIENTE WHERE ID = ?"));
		assertTrue(r.isSuccess());
		assertEquals("NOME", ((Column) r.getList().get(1)).getLabel());
		assertTrue(service.getParseSelect(APP, "PUBLIC", base64("SELECT * FROM PEDIDO")).isSuccess());
		assertFalse(service.getParseSelect(APP, "PUBLIC", base64("DROP TABLE PEDIDO")).isSuccess());
		assertFalse(service.getParseSelect(APP, "PUBLIC", base64("SELECT * FROM NAO_EXISTE")).isSuccess());
	}
}
