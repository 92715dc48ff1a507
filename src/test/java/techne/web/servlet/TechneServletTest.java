/*
 * Exercises the web application end to end over HTTP: each test sends GET or form POST requests
 * through WebApp.Client sessions and checks status codes, redirect targets and response bodies.
 * The start method runs once before the tests, boots the shared server through WebApp.start and
 * logs in one session as usuario and one as editor. Tests share these sessions and the database,
 * so tests that change data either undo it (clientes 5 and 6 are deleted again) or leave it
 * changed (preferences, the saved layout height). Several checks confirm that editor-only URLs
 * answer 403 to usuario.
 */
package techne.web.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static techne.web.servlet.WebApp.redirect;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import techne.web.servlet.WebApp.Client;

/**
 * The jobs of the web application (WebApp) as a browser calls them.
 */
class TechneServletTest {

	/**
	 * Logged in once in start and shared by every test, so no test logs these sessions off.
	 */
	private static Client user;
	private static Client editor;

	/**
	 * WebApp.start returns at once once the server runs, so every test class of the run shares one
	 * server.
	 */
	@BeforeAll
	static void start() throws Exception {
		WebApp.start();
		user = new Client("usuario");
		editor = new Client("editor");
	}

	@Test
	void anonymousGoesToLogin() throws Exception {
		// A fresh Client carries no session cookie, so the protected page sends it to the login
		// form.
		String location = redirect(new Client().get("/exemplo/cadastro/clientes.tp"));
		assertTrue(location.contains("/techne/login.jsp"), location);
	}

	@Test
	void exampleUserLogsInThroughTheSecurityConnectionAndOff() throws Exception {
		Client anonymous = new Client();
		// The login page is public and shows the example accounts.
		assertTrue(anonymous.get("/login.jsp").body().contains("Entre com admin/admin ou vendas/vendas."));
		Client vendas = new Client("vendas");
		assertEquals(200, vendas.get("/exemplo/cadastro/clientes.tp").statusCode());
		String ajax = "/exemplo/cadastro/clientes.ajax";
		// Inserts cliente 6 as vendas; the body reports success as JSON.
		assertTrue(vendas.post(ajax, "_id", "edtCliente", "_op", "I", "_p_0_0", "6", "_p_1_0", "Hugo", "_p_2_0", "", "_p_3_0", "1").body()
				.contains("\"success\":true"));
		// EX_PERMISSAO gives vendas no delete
		assertTrue(vendas.post(ajax, "_id", "edtCliente", "_op", "D", "_p_0_0", "6", "_p_1_0", "Hugo", "_p_2_0", "", "_p_3_0", "1").body()
				.contains("Ocorreu um erro interno"));
		// The same delete by usuario succeeds, which also removes cliente 6 so later grid and CSV
		// checks see the original rows.
		assertEquals("{\"success\":true}",
				user.post(ajax, "_id", "edtCliente", "_op", "D", "_p_0_0", "6", "_p_1_0", "Hugo", "_p_2_0", "", "_p_3_0", "1").body());
		// A wrong password sends the FORM login back to its page with error=true.
		assertTrue(redirect(anonymous.post("/j_security_check", "j_username", "vendas", "j_password", "x")).endsWith("login.jsp?error=true"));
		// After logoff the same cookies no longer open the page, as the next request shows.
		assertTrue(redirect(vendas.get("/logoff.jsp")).endsWith("/techne/"));
		assertTrue(redirect(vendas.get("/exemplo/cadastro/clientes.tp")).contains("/techne/login.jsp"));
	}

	@Test
	void rootGoesToDefaultPage() throws Exception {
		// The root redirects to the example's clientes page.
		String location = redirect(user.get("/"));
		assertTrue(location.endsWith("/techne/exemplo/cadastro/clientes.tp"), location);
	}

	@Test
	void page() throws Exception {
		HttpResponse<String> response = user.get("/exemplo/cadastro/clientes.tp");
		assertEquals(200, response.statusCode(), response.body());
		// grdClientes is the grid the page must render.
		assertTrue(response.body().contains("grdClientes"), response.body());
	}

	@Test
	void unknownPageIsNotFoundForUserAndOfferedToEditor() throws Exception {
		// usuario gets 404 for an unknown page, an unknown application and an ajax call on an
		// unknown page; editor is instead sent to cadastra.jsp with the page's full URL.
		assertEquals(404, user.get("/exemplo/cadastro/nada.tp").statusCode());
		assertEquals(404, user.get("/naoexiste/cadastro/clientes.tp").statusCode());
		assertEquals(404, user.post("/exemplo/cadastro/nada.ajax", "_id", "grdNada").statusCode());
		String location = redirect(editor.get("/exemplo/cadastro/nada.tp"));
		assertTrue(location.endsWith("/techne/cadastra.jsp?url=/techne/exemplo/cadastro/nada.tp"), location);
	}

	@Test
	void blockedPageIsUnblockedForGood() throws Exception {
		String page = "/exemplo/cadastro/bloqueada";
		// Creating the page answers {success:true} with an unquoted key, unlike the other ajax
		// answers.
		assertEquals("{success:true}", editor.post(page + ".ajax", "_layout", "create").body());
		assertEquals(200, editor.get(page + ".tp?_layout=block").statusCode());
		// While blocked, a plain request sends the editor to desbloq.jsp.
		assertTrue(redirect(editor.get(page + ".tp")).contains("/desbloq.jsp?url="));
		// After unblock, requests without _layout go on redirecting to cadastra.jsp, so the
		// unblock lasts beyond this one request.
		assertTrue(redirect(editor.get(page + ".tp?_layout=unblock")).contains("/cadastra.jsp?url="));
		assertTrue(redirect(editor.get(page + ".tp")).contains("/cadastra.jsp?url="));
	}

	@Test
	void menu() throws Exception {
		HttpResponse<String> response = user.get("/exemplo/principal.tm");
		assertEquals(200, response.statusCode(), response.body());
		// mnuClientes is the menu entry the menu page must render.
		assertTrue(response.body().contains("mnuClientes"), response.body());
	}

	@Test
	void ajaxGridData() throws Exception {
		HttpResponse<String> json = user.post("/exemplo/cadastro/clientes.ajax", "_id", "grdClientes");
		assertEquals(200, json.statusCode(), json.body());
		assertTrue(json.body().contains("Ana Souza"), json.body());
		// fmt=csv returns the same grid as CSV text.
		HttpResponse<String> csv = user.post("/exemplo/cadastro/clientes.ajax", "_id", "grdClientes", "fmt", "csv");
		assertTrue(csv.body().contains("Davi Rocha"), csv.body());
	}

	@Test
	void recordPanelInsertUpdateDelete() throws Exception {
		String ajax = "/exemplo/cadastro/clientes.ajax";
		HttpResponse<String> inserted = user.post(ajax, "_id", "edtCliente", "_op", "I",
				"_p_0_0", "5", "_p_1_0", "Eva Nunes", "_p_2_0", "eva@exemplo.com", "_p_3_0", "2");
		assertTrue(inserted.body().contains("\"record\":[\"5\",\"Eva Nunes\",\"eva@exemplo.com\",\"2\"]"), inserted.body());
		// An update carries the record before the change in _o_ parameters and after it in _p_;
		// the answer echoes the new values.
		HttpResponse<String> updated = user.post(ajax, "_id", "edtCliente", "_op", "U",
				"_o_0_0", "5", "_o_1_0", "Eva Nunes", "_o_2_0", "eva@exemplo.com", "_o_3_0", "2",
				"_p_0_0", "5", "_p_1_0", "Eva Silva", "_p_2_0", "eva@exemplo.com", "_p_3_0", "3");
		assertTrue(updated.body().contains("\"record\":[\"5\",\"Eva Silva\",\"eva@exemplo.com\",\"3\"]"), updated.body());
		HttpResponse<String> deleted = user.post(ajax, "_id", "edtCliente", "_op", "D",
				"_p_0_0", "5", "_p_1_0", "Eva Silva", "_p_2_0", "eva@exemplo.com", "_p_3_0", "3");
		assertEquals("{\"success\":true}", deleted.body());
		// The CSV no longer lists Eva, so the delete reached the database and other tests see no
		// extra row.
		assertFalse(user.post(ajax, "_id", "grdClientes", "fmt", "csv").body().contains("Eva"));
	}

	@Test
	void databaseRefusalIsTheRecordPanelsError() throws Exception {
		// Key value 1 already belongs to Ana Souza, so H2 refuses the insert; the panel still
		// answers 200 with the database message in data.error.
		HttpResponse<String> response = user.post("/exemplo/cadastro/clientes.ajax", "_id", "edtCliente", "_op", "I",
				"_p_0_0", "1", "_p_1_0", "Ana", "_p_2_0", "", "_p_3_0", "1");
		assertEquals(200, response.statusCode());
		assertTrue(response.body().startsWith("{\"data\":{\"error\":\"Unique index or primary key violation"), response.body());
	}

	@Test
	void linkMethod() throws Exception {
		// lnkSaudar takes its argument from _p_0 and returns its result in outs as rows of values.
		HttpResponse<String> response = user.post("/exemplo/cadastro/clientes.ajax", "_id", "lnkSaudar", "_p_0", "Ana");
		assertEquals(200, response.statusCode(), response.body());
		assertTrue(response.body().contains("\"outs\":[[\"Olá, Ana!\"]]"), response.body());
	}

	@Test
	void searchBoxByDescriptionAndByValue() throws Exception {
		String ajax = "/exemplo/cadastro/clientes.ajax";
		// _descr searches by description ("ana" finds Ana Souza), while _exact with _value looks a
		// record up by its value 2.
		assertEquals("{\"data\":{\"total\":1,\"records\":[[\"1\",\"Ana Souza\"]]}}", user.post(ajax, "_id", "pesquisa", "_descr", "ana").body());
		assertEquals("{\"data\":{\"total\":1,\"records\":[[\"2\",\"Bruno Lima\"]]}}",
				user.post(ajax, "_id", "pesquisa", "_exact", "1", "_value", "2").body());
	}

	@Test
	void menuSearch() throws Exception {
		// _menu with query cli returns matching menu entries as a single-quoted array:
		// application, folder, page and title.
		HttpResponse<String> response = user.post("/exemplo/cadastro/clientes.ajax", "_menu", "1", "query", "cli");
		assertEquals("[['exemplo','cadastro','clientes','Clientes']]", response.body());
	}

	@Test
	void userPreferences() throws Exception {
		// Saved preferences come back embedded in the page under controles, so they stay saved for
		// usuario in later tests.
		HttpResponse<String> saved = user.post("/exemplo/cadastro/clientes.ajax", "_uP", "save", "prefs", "{\"grdClientes\":{\"pageSize\":3}}");
		assertEquals("{\"success\":true}", saved.body());
		assertTrue(user.get("/exemplo/cadastro/clientes.tp").body().contains("\"controles\":{\"grdClientes\":{\"pageSize\":3}}"));
	}

	@Test
	void layoutSaveThenGet() throws Exception {
		String ajax = "/exemplo/cadastro/clientes.ajax";
		// The starting height is 200; the exported XML is edited as text to 300 and saved back,
		// and an empty body means the save was taken.
		assertTrue(editor.post(ajax, "_layout", "get").body().contains("'height':'200'"));
		String xml = editor.get("/exemplo/cadastro/clientes.xml").body().replace("nome=\"height\" valor=\"200\"", "nome=\"height\" valor=\"300\"");
		assertEquals("", editor.post(ajax, "_layout", "save", "xml", xml).body());
		HttpResponse<String> response = editor.post(ajax, "_layout", "get");
		assertTrue(response.body().contains("'height':'300'"), response.body());
	}

	@Test
	void block() throws Exception {
		HttpResponse<String> response = user.get("/exemplo/rodape.tb");
		assertEquals(200, response.statusCode(), response.body());
		// lblRodape is the label the rodape block must render.
		assertTrue(response.body().contains("lblRodape"), response.body());
	}

	@Test
	void blockAjax() throws Exception {
		HttpResponse<String> response = editor.post("/exemplo/rodape.tbajax", "_layout", "get");
		assertEquals(200, response.statusCode(), response.body());
		assertTrue(response.body().contains("lblRodape"), response.body());
		// Creating a block by ajax is refused with 403 for usuario.
		assertEquals(403, user.post("/exemplo/novo.tbajax", "_layout", "create").statusCode());
	}

	@Test
	void export() throws Exception {
		HttpResponse<String> response = editor.get("/exemplo/cadastro/clientes.xml");
		assertEquals(200, response.statusCode(), response.body());
		assertTrue(response.body().contains("grdClientes"), response.body());
		// The XML export is editor-only.
		assertEquals(403, user.get("/exemplo/cadastro/clientes.xml").statusCode());
	}

	@Test
	void help() throws Exception {
		HttpResponse<String> response = user.get("/exemplo/cadastro/clientes.help");
		assertEquals(200, response.statusCode(), response.body());
		// A page without help text still answers 200 with this notice.
		assertTrue(response.body().contains("Não existe help"), response.body());
	}

	@Test
	void menuAjax() throws Exception {
		HttpResponse<String> response = user.get("/exemplo/principal.tmajax");
		assertEquals(200, response.statusCode(), response.body());
		// The menu ajax answers JSON naming the menu and its entries' texts.
		assertTrue(response.body().contains("\"menu\":\"principal\""), response.body());
		assertTrue(response.body().contains("\"texto\":\"Clientes\""), response.body());
	}

	@Test
	void debugForEditorsOnly() throws Exception {
		HttpResponse<String> response = editor.get("/debug/Classes/FABRICA");
		assertEquals(200, response.statusCode(), response.body());
		// The debug view lists the factory's classes for editors and answers 403 to usuario.
		assertTrue(response.body().contains("component/gridPanel"), response.body());
		assertEquals(403, user.get("/debug/Classes/FABRICA").statusCode());
	}

	@Test
	void rest() throws Exception {
		HttpResponse<String> response = user.get("/rest/db/cronos/applications");
		assertEquals(200, response.statusCode(), response.body());
		// The rest call lists the applications in the Cronos database, which holds exemplo after
		// loadapp.
		assertTrue(response.body().contains("\"exemplo\""), response.body());
	}

	@Test
	void apps() throws Exception {
		HttpResponse<String> response = editor.get("/apps.jsp");
		assertEquals(200, response.statusCode(), response.body());
		// apps.jsp reports the loaded exemplo package and its version as up to date.
		assertTrue(response.body().contains("exemplo 1.0.0 - Atualizada"), response.body());
	}
}
