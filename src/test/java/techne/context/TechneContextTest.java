package techne.context;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.sql.Connection;
import java.sql.Statement;

import javax.naming.Context;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import techne.ConnectionInfo;
import techne.db.DbLoader;

/**
 * The JNDI context of the command-line tools, as ConnectionInfo.register and DbLoader use it,
 * with an in-memory H2 database.
 */
class TechneContextTest {

	@BeforeAll
	static void useTechneContext() {
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, TechneContextFactory.class.getName());
	}

	@Test
	void resourcesOfTheBoundDataSources() throws Exception {
		new ConnectionInfo("jdbc:h2:mem:contextorecurso;DB_CLOSE_DELAY=-1", "sa", "").register("jdbc/ContextoRecurso");
		Resource resource = null;
		for (Resource r : TechneContext.getAllResources()) {
			if (r.getJndiName().equals("jdbc/ContextoRecurso")) {
				resource = r;
			}
		}
		assertNotNull(resource);
		assertEquals("sql/contextorecurso/org/h2/Driver", DbLoader.getPathResourceDir(resource));
		try (Connection cn = TechneContext.getDataSource(resource.getJndiName()).getConnection();
				Statement st = cn.createStatement()) {
			st.execute("CREATE TABLE IF NOT EXISTS teste(id INT)");
		}
		assertEquals(1, DbLoader.countTablesFromConnectedUserOnResource(resource));
	}
}
