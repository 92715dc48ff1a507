/*
 * Lists the example's routines and its database procedures through SecurityService, and checks
 * that the example security class stores passwords hashed. The setup registers an H2 alias
 * EX_REGISTRAR on the static registrar method so the database has a procedure without a result. It
 * also swaps the global security class; restore drops the alias and puts the class back.
 */
package techne.rest.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.security.auth.login.FailedLoginException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import techne.ExemploDb;
import techne.DbLib;
import techne.Globals;
import techne.context.TechneContext;
import techne.cronos.Rotina;
import techne.rest.response.ResponseList;
import techne.security.ContextSecurityConnection;
import techne.security.ISecurityConnection;

/**
 * /db/security/{app}/routinesAndProcedures with the example's security class: its routines
 * (EX_ROTINA) and the procedures of its database, as the wizard lists them.
 */
class SecurityServiceTest {

	private static String securityConnectionClass;

	/** Body of the procedure EX_REGISTRAR: only procedures without a result are listed. */
	public static void registrar(String texto) {
	}

	@BeforeAll
	static void loadExample() throws Throwable {
		ExemploDb.load();
		try (Connection cn = TechneContext.getDataSource("jdbc/exemplo").getConnection();
				Statement st = cn.createStatement()) {
			// H2's CREATE ALIAS binds a static Java method given as fully qualified class name
			// plus method name; taking the name from the class keeps it right.
			st.execute("CREATE ALIAS EX_REGISTRAR FOR \"" + SecurityServiceTest.class.getName() + ".registrar\"");
		}
		securityConnectionClass = Globals.SECURITY_CONNECTION_CLASS;
		Globals.SECURITY_CONNECTION_CLASS = "exemplo.ExemploSecurityConnection";
	}

	@AfterAll
	static void restore() throws Exception {
		Globals.SECURITY_CONNECTION_CLASS = securityConnectionClass;
		try (Connection cn = TechneContext.getDataSource("jdbc/exemplo").getConnection();
				Statement st = cn.createStatement()) {
			st.execute("DROP ALIAS EX_REGISTRAR");
		}
	}

	@Test
	void routinesAndProceduresOfTheExample() throws Exception {
		ResponseList r = new SecurityService().getRoutinesAndProcedures("exemplo");
		// Closes the connections the service opened before any assertion can fail and leave them
		// open.
		DbLib.closeAllConnections();
		assertTrue(r.isSuccess(), () -> String.valueOf(r.getError()));
		List<String> rotinas = new ArrayList<String>();
		for (Object o : r.getList()) {
			Rotina rotina = (Rotina) o;
			// Database procedures come back with grupo "db:", giving entries such as
			// "db:.EX_REGISTRAR".
			rotinas.add(rotina.getGrupo() + "." + rotina.getNome());
		}
		// The order is compared exactly: the procedure sits between the ARQUIVOS and PRODUTOS
		// routines.
		assertEquals(List.of("ARQUIVOS.BAIXAR", "ARQUIVOS.ENVIAR", "db:.EX_REGISTRAR", "PRODUTOS.GRAVAR", "OBJETOS.GRAVAR_PRODUTO", "OBJETOS.RESUMO",
				"CLIENTES.SAUDAR"), rotinas);
	}

	@Test
	void examplePasswordsAreStoredHashed() throws Exception {
		ISecurityConnection security = ContextSecurityConnection.get();
		try {
			// Create, change the password, then authenticate with the new one while the old one is
			// refused.
			security.createUser("hugo", "segredo", "Hugo", "TI", false, false);
			security.changePassword("hugo", "segredo", "novo");
			assertEquals("hugo", security.authenticate("hugo", "novo").getName());
			assertThrows(FailedLoginException.class, () -> security.authenticate("hugo", "segredo"));
			// Committed before reading EX_USUARIO through a separate connection, so the new row is
			// visible there.
			security.commit();
			try (Connection cn = TechneContext.getDataSource("jdbc/exemplo").getConnection(); Statement st = cn.createStatement();
					ResultSet rs = st.executeQuery("SELECT SENHA FROM EX_USUARIO WHERE LOGIN IN ('hugo', 'vendas')")) {
				for (int i = 0; i < 2; i++) {
					assertTrue(rs.next());
					// String.matches anchors the whole value, so it fails only if a stored
					// password is exactly the plain word novo or vendas.
					assertFalse(rs.getString(1).matches("novo|vendas"), rs.getString(1));
				}
			}
		} finally {
			// Closes the security connection even after a failure.
			ContextSecurityConnection.close();
		}
	}
}
