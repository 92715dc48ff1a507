package techne.rest.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;


import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import techne.ExemploDb;
import techne.DbLib;
import techne.Globals;
import techne.context.TechneContext;
import techne.cronos.Rotina;
import techne.rest.response.ResponseList;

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
		DbLib.closeAllConnections();
		assertTrue(r.isSuccess(), () -> String.valueOf(r.getError()));
		List<String> rotinas = new ArrayList<String>();
		for (Object o : r.getList()) {
			Rotina rotina = (Rotina) o;
			rotinas.add(rotina.getGrupo() + "." + rotina.getNome());
		}
		assertEquals(List.of("ARQUIVOS.BAIXAR", "ARQUIVOS.ENVIAR", "db:.EX_REGISTRAR", "PRODUTOS.GRAVAR", "OBJETOS.GRAVAR_PRODUTO", "OBJETOS.RESUMO",
				"CLIENTES.SAUDAR"), rotinas);
	}
}
