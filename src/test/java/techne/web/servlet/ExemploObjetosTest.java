/*
 * Drives the page cadastro/objetos over HTTP as its client script does, one control family at a
 * time. ajax posts name/value pairs as "usuario" and returns the body; contains checks each
 * fragment and shows the body only on failure. All tests share the example database: the record
 * panel deletes the client it inserts, and the product name and price changed here are written
 * back, but the category-2 price increase is not undone.
 */
package techne.web.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import techne.web.servlet.WebApp.Client;

/**
 * The page cadastro/objetos of the example (WebApp): each control family bound to the example's
 * beans (exemplo.ClienteServico, exemplo.ObjetosServico, exemplo.ClientesController) or routines,
 * called as its client calls it.
 */
class ExemploObjetosTest {

	private static final String AJAX = "/exemplo/cadastro/objetos.ajax";
	private static Client user;

	@BeforeAll
	static void start() throws Exception {
		WebApp.start();
		user = new Client("usuario");
	}

	private static String ajax(String... params) throws Exception {
		return user.post(AJAX, params).body();
	}

	private static void contains(String body, String... parts) {
		for (String part : parts) {
			assertTrue(body.contains(part), () -> part + " in " + body);
		}
	}

	@Test
	void pageRendersEveryControlAndTheRoutinePanelsRefusal() throws Exception {
		// Runs of whitespace become one space, so fragments that span line breaks in the page
		// still match.
		String page = user.get("/exemplo/cadastro/objetos.tp").body().replaceAll("\\s+", " ");
		contains(page, "id:'grdObjClientes'", "id:'edtObjCliente'", "id:'ddObjCategoria'", "id:'sbObjCliente'", "id:'frmObjProduto'",
				"id:'tpgObjResumo'", "id:'tpObjAjuda'", "id:'tvObjProdutos'", "id:'calObjPedidos'", "id:'glmObjResumo'", "enableDelete:false, "
				+ "enableInsert:true, enableUpdate:true, errors:['Atualmente o Cronos suporta apenas StoredProcedures do Banco de Oracle'], id:'edtObjProduto',");
	}

	@Test
	void gridFromBeanPagesSortsAndSums() throws Exception {
		contains(ajax("_id", "grdObjClientes"), "[\"1\",\"Ana Souza\",\"ana@exemplo.com\",\"1\",", "[\"2\",\"Bruno Lima\"");
		// start 2 asks for the page that begins at offset 2, sorted by category descending; on it
		// Ana Souza comes before Davi Rocha and Bruno is absent.
		String page2Desc = ajax("_id", "grdObjClientes", "start", "2", "_sort", "colObjCategoria", "dir", "DESC");
		assertTrue(page2Desc.indexOf("Ana Souza") < page2Desc.indexOf("Davi Rocha") && !page2Desc.contains("Bruno"), page2Desc);
		assertEquals("{\"data\":{\"records\":[[\"2026-03\",\"5555\"],[\"2026-04\",\"422\"]],\"count\":2}}", ajax("_id", "grdObjResumo"));
	}

	@Test
	void recordPanelWritesThroughBeanMethods() throws Exception {
		// The id is left empty and read back from the record the panel returns.
		String inserted = ajax("_id", "edtObjCliente", "_op", "I", "_p_0_0", "", "_p_1_0", "Gil Prado", "_p_2_0", "gil@exemplo.com", "_p_3_0", "2");
		Matcher id = Pattern.compile("\"record\":\\[\"(\\d+)\",\"Gil Prado\"").matcher(inserted);
		assertTrue(id.find(), inserted);
		String n = id.group(1);
		// Sorting by id descending brings the new client onto the first page.
		contains(ajax("_id", "grdObjClientes", "_sort", "colObjId", "dir", "DESC"), "[\"" + n + "\",\"Gil Prado\",\"gil@exemplo.com\",\"2\"");
		contains(ajax("_id", "edtObjCliente", "_op", "U", "_o_0_0", n, "_o_1_0", "Gil Prado", "_o_2_0", "gil@exemplo.com", "_o_3_0", "2",
				"_p_0_0", n, "_p_1_0", "Gil Rocha", "_p_2_0", "gil@exemplo.com", "_p_3_0", "3"), "\"record\":[\"" + n + "\",\"Gil Rocha\",\"gil@exemplo.com\",\"3\"");
		// A name of only a space is refused, with the message under data.error.
		assertEquals("{\"data\":{\"error\":\"Informe o nome do cliente.\"}}",
				ajax("_id", "edtObjCliente", "_op", "I", "_p_0_0", "", "_p_1_0", " ", "_p_2_0", "", "_p_3_0", ""));
		assertEquals("{\"success\":true}", ajax("_id", "edtObjCliente", "_op", "D", "_p_0_0", n, "_p_1_0", "Gil Rocha", "_p_2_0", "", "_p_3_0", "3"));
		// _ignorePageSize returns every client, so the deleted one would show if still present.
		String all = ajax("_id", "grdObjClientes", "_ignorePageSize", "true");
		assertTrue(all.contains("Davi Rocha") && !all.contains("Gil"), all);
	}

	@Test
	void dropDownAndSearchBoxFromBeans() throws Exception {
		// First comes the extra null-keyed "(todas)" row, then the categories ordered by name;
		// total 4 includes that extra row.
		assertEquals("{\"data\":{\"total\":4,\"records\":[[null,\"(todas)\"],[\"2\",\"Atacado\"],[\"3\",\"Governo\"],[\"1\",\"Varejo\"]]}}",
				ajax("_id", "ddObjCategoria"));
		contains(ajax("_id", "sbObjCliente", "_descr", "a"), "[\"1\",\"Ana Souza\"]", "[\"4\",\"Davi Rocha\"]");
		// With _exact the search box looks up the one client whose key is _value.
		assertEquals("{\"data\":{\"total\":1,\"records\":[[\"2\",\"Bruno Lima\"]]}}", ajax("_id", "sbObjCliente", "_exact", "1", "_value", "2"));
	}

	@Test
	void formPanelsQueryActAndSelect() throws Exception {
		assertEquals("{\"data\":{\"records\":[[\"3\",\"Celular\",\"1800\"]],\"count\":1}}", ajax("_id", "frmObjProduto", "_p_0", "3"));
		contains(ajax("_id", "frmObjProduto", "_p_0", "99"), "\"msg\":\"Produto inexistente: 99\"");
		// _btn runs the button's action; the price comes back formatted as 1900.00.
		contains(ajax("_id", "frmObjProduto", "_btn", "btnFrmGravar", "_p_0", "3", "_p_1", "Celular 5G", "_p_2", "1900"),
				"\"msg\":\"Produto 3 gravado: Celular 5G, 1900.00.\"");
		assertEquals("{\"data\":{\"records\":[[\"Celular 5G\",\"1900\"]],\"count\":1}}", ajax("_id", "frmObjSelect", "_p_0", "3"));
		// Writes product 3 back to its first name and price.
		ajax("_id", "frmObjProduto", "_btn", "btnFrmGravar", "_p_0", "3", "_p_1", "Celular", "_p_2", "1800");
		BigDecimal before = preco(ajax("_id", "frmObjSelect", "_p_0", "5"));
		contains(ajax("_id", "frmObjReajuste", "_btn", "btnReaAplicar", "_p_0", "2", "_p_1", "10"), "\"msg\":\"3 produto(s) da categoria 2 reajustado(s) em 10%.\"");
		// Expected price is before × 1.1, rounded half up to two places: 12.50 gives 13.75.
		// compareTo ignores scale, so 13.75 equals 13.750.
		assertEquals(0, before.multiply(new BigDecimal("1.1")).setScale(2, RoundingMode.HALF_UP).compareTo(preco(ajax("_id", "frmObjSelect", "_p_0", "5"))));
		assertEquals("{\"data\":{\"error\":\"Informe o percentual.\"}}", ajax("_id", "frmObjReajuste", "_btn", "btnReaAplicar", "_p_0", "2", "_p_1", ""));
	}

	/**
	 * Reads the Caderno price out of a frmObjSelect answer.
	 */
	private static BigDecimal preco(String caderno) {
		Matcher m = Pattern.compile("\\[\"Caderno\",\"([0-9.]+)\"\\]").matcher(caderno);
		assertTrue(m.find(), caderno);
		return new BigDecimal(m.group(1));
	}

	@Test
	void textPanelGroupRunsTheJavaRoutine() throws Exception {
		assertEquals("{\"data\":{\"total\":1,\"records\":[\"Atacado: 1 cliente(s), 1 pedido(s), total 255.00.\"]}}", ajax("_id", "tpgObjResumo", "_p_0", "2"));
		contains(ajax("_id", "tpgObjResumo", "_p_0", "9"), "\"msg\":\"Categoria inexistente: 9\"");
	}

	@Test
	void treeViewOfTheParentColumn() throws Exception {
		// The root node has a null PAI_ID; Caneta hangs under node 4.
		contains(ajax("_id", "tvObjProdutos"), "{\"PAI_ID\":null,\"ID\":\"1\",\"NOME\":\"Informática\"}", "{\"PAI_ID\":\"4\",\"ID\":\"6\",\"NOME\":\"Caneta\"}");
	}

	@Test
	void calendarOfTheMonth() throws Exception {
		// The date is read month first, as the answer's mes of 4 shows.
		String april = ajax("_id", "calObjPedidos", "_p_0", "04/01/2026");
		contains(april, "\"mes\":4", "{\"DATA\":\"2026-04-05\",\"DESCRICAO\":\"Carla Dias: 100 Caneta\",\"VALOR\":\"320.00\"}", "\"count\":2");
	}

	@Test
	void gridLinkMethodAndLinkColumn() throws Exception {
		assertEquals("{\"data\":{\"msg\":null,\"outs\":[[\"Olá, Bruno!\"]],\"erro\":false}}", ajax("_id", "colObjSaudar", "_p_0", "Bruno"));
		contains(ajax("_id", "glmObjResumo", "_p_0", "1"), "\"outs\":[[\"Varejo: 2 cliente(s), 3 pedido(s), total 5402.00.\"]]");
	}

	@Test
	void eventsReachTheController() throws Exception {
		// _event sends the event to the controller together with the control and _value; the
		// answer names the client and its order count.
		assertEquals("{\"data\":{\"cliente\":\"Ana Souza\",\"evento\":\"click\",\"pedidos\":2,\"controle\":\"grdObjClientes\"}}",
				ajax("_event", "click", "_id", "grdObjClientes", "_value", "1"));
		contains(ajax("_event", "change", "_id", "ddObjCategoria", "_value", "2"), "\"evento\":\"change\"", "\"categoria\":\"Atacado\"");
		contains(ajax("_event", "enterInsert", "_id", "edtObjCliente"), "\"categoriaId\":1");
		// Each of the four record-panel events must come back with its own name and an order
		// count.
		for (String event : new String[] { "enterEdit", "commit", "response", "closePopup" }) {
			contains(ajax("_event", event, "_id", "edtObjCliente", "_value", "4"), "\"evento\":\"" + event + "\"", "\"pedidos\":");
		}
		contains(ajax("_event", "click", "_id", "grdObjClientes", "_value", "99"), "\"msg\":\"Cliente inexistente: 99\"");
	}
}
