/*
 * Exercises page rendering, the page cache and layout removal over the example application in the
 * shared in-memory databases. Setup loads the databases and inserts page cadastro/painel, whose
 * controllerBefore records its parameters in Painel. Each request goes through the request helper
 * as an editor of the factory pattern with layout rights. Request state is cleared after each
 * test, and the security and layout connections are closed after all of them.
 */
package techne.control.description;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.UUID;


import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import techne.ExemploDb;
import techne.DataLib;
import techne.Globals;
import techne.XmlLib;
import techne.control.base.Classes;
import techne.control.base.PageCache;
import techne.control.base.PageCacheItem;
import techne.control.description.parameter.PaginaDescriptionParameters;
import techne.control.description.response.ManagerDescriptionResponse;
import techne.control.impl.Manager;
import techne.cronos.PadTela;
import techne.cronos.impexp.entities.Bloco;
import techne.cronos.impexp.entities.Transacao;
import techne.layout.db.ILayoutConnection;
import techne.layout.db.LayoutConnection;
import techne.security.ContextSecurityConnection;
import techne.security.TechnePrincipal;
import techne.web.servlet.Ajax;
import techne.web.servlet.BlockAjax;
import techne.web.servlet.Page;

/**
 * The page, page cache and block layout jobs over the example application in the in-memory Cronos
 * database (the same JNDI names and URLs as ClassesExemploTest), with a page cadastro/painel whose
 * controllerBefore is the void Painel.preparar and a block "aviso", both loaded here.
 */
class PageAndLayoutTest {

	/** Controller of the test page: a void controllerBefore. */
	public static class Painel {
		/**
		 * Static, so the test can see what the page's controllerBefore received. It is reset to
		 * null before each check.
		 */
		static PaginaDescriptionParameters parametros;

		/**
		 * Named in the page's controllerBefore property as class$Painel.preparar. It returns
		 * nothing, which is the case under test.
		 */
		public void preparar(PaginaDescriptionParameters parametros) {
			Painel.parametros = parametros;
		}
	}

	@BeforeAll
	static void loadClassesAndExample() throws Throwable {
		ExemploDb.load();
		String painel = "<transacao nome='painel'><layout><componente nome='painel' classe='component/page'><propriedades>"
				+ "<propriedade nome='controllerBefore' valor='techne.control.description.PageAndLayoutTest$Painel.preparar'/>"
				+ "</propriedades></componente><layouts><layout><componente nome='lblPainel' classe='component/control/label'>"
				+ "<propriedades><propriedade nome='text' valor='Painel'/></propriedades></componente></layout></layouts></layout></transacao>";
		// Stores the page as transaction "painel" of module "cadastro" in the factory pattern. The
		// commit that follows makes it visible to the page loaders.
		new Transacao("exemplo", false).insert(parse(painel), "cadastro", "painel", PadTela.FABRICA, Classes.getClassesTrees());
		LayoutConnection.get().commit();
	}

	@AfterEach
	void clearRequest() {
		// Request state in Globals is shared by the JVM, so a user set during one test must not
		// carry into the next.
		Globals.setRequestInfo(null, null, null);
	}

	@AfterAll
	static void close() throws Exception {
		ContextSecurityConnection.close();
		LayoutConnection.get().commit();
		LayoutConnection.close();
	}

	@Test
	void pageWithVoidControllerBeforeRenders() throws Exception {
		// Cleared first so a non-null value proves this render called preparar.
		Painel.parametros = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new Page().doGet(request("/techne/exemplo/cadastro/painel.tp", Collections.emptyMap()), new DescriptionOutput(out, "UTF-8"));

		assertNotNull(Painel.parametros);
		String html = out.toString("UTF-8");
		assertTrue(html.contains("id:'lblPainel'"), html);
		// The label's id must be in the output, and no component error marker may appear.
		assertFalse(html.contains("compError"), html);
	}

	@Test
	void deleteRemovesTheListedPageFromTheCache() throws Exception {
		// Loading the description puts painel in the cache, so findCached can list it.
		assertNotNull(TransacaoDescription.getTransacaoDescription("exemplo", "cadastro", "painel", PadTela.FABRICA));
		PageCacheItem item = findCached();
		assertNotNull(item);

		// The item's own application, transaction, module and pattern are passed back to delete.
		new PageCache().delete(item.getAplicacao(), item.getTransacao(), item.getModulo(), item.getPadrao().toString());

		assertNull(findCached());
		// TransacaoDescriptionCache.get takes application, transaction, module, while
		// getTransacaoDescription takes application, module, transaction.
		assertNull(TransacaoDescriptionCache.get("exemplo", "painel", "cadastro", PadTela.FABRICA));
	}

	@Test
	void removeOfABlockLayoutDeletesItsRowsAndStampsTheBlock() throws Exception {
		// A block "aviso" with one label, loaded here so that its layout rows exist before
		// removal.
		String xml = "<bloco nome='aviso' data='01/01/2000 10:00'><layout><componente nome='aviso' classe='component/aviso'/>"
				+ "<layouts><layout><componente nome='lblAviso' classe='component/control/label'><propriedades>"
				+ "<propriedade nome='text' valor='Aviso'/></propriedades></componente></layout></layouts></layout></bloco>";
		new Bloco(LayoutConnection.get()).load(parse(xml), "exemplo", PadTela.FABRICA, false, Classes.getClassesTrees(), System.out, null);
		LayoutConnection.get().commit();
		UUID blocoId = Classes.findClasseBloco("aviso", PadTela.FABRICA).getId();
		assertFalse(LayoutConnection.get().queryLayoutBloco(blocoId, PadTela.FABRICA).isEmpty());
		// Truncated to whole seconds, so 10:00:00.750 becomes 10:00:00.000. A stamp stored at
		// second precision in the same second then still counts as not before.
		Date antes = new Date(System.currentTimeMillis() / 1000 * 1000);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new BlockAjax().doPost(request("/techne/exemplo/aviso.tbajax", Collections.singletonMap("_layout", new String[] { "remove" })),
				new DescriptionOutput(out, "UTF-8"));

		// A successful remove writes nothing.
		assertEquals("", out.toString("UTF-8"));
		ILayoutConnection cn = LayoutConnection.get();
		assertTrue(cn.queryLayoutBloco(blocoId, PadTela.FABRICA).isEmpty());
		// Both the layout rows and the change stamp are read back from the database.
		Date alterada = DataLib.fixType(cn.queryBlocoAlteracao(blocoId, PadTela.FABRICA)[0], Date.class);
		assertFalse(alterada.before(antes), alterada.toString());
	}

	@Test
	void removeOfAPageLayoutDropsItFromTheCache() throws Exception {
		// A page with no layout children, inserted and committed only for this removal.
		new Transacao("exemplo", false).insert(parse("<transacao nome='rascunho'><layout><componente nome='rascunho' classe='component/page'/></layout></transacao>"),
				"cadastro", "rascunho", PadTela.FABRICA, Classes.getClassesTrees());
		LayoutConnection.get().commit();
		assertNotNull(TransacaoDescription.getTransacaoDescription("exemplo", "cadastro", "rascunho", PadTela.FABRICA));

		// A _layout=remove POST to the page's .ajax URL.
		new Ajax().doPost(request("/techne/exemplo/cadastro/rascunho.ajax", Collections.singletonMap("_layout", new String[] { "remove" })),
				new DescriptionOutput(new ByteArrayOutputStream(), "UTF-8"));

		assertNull(TransacaoDescriptionCache.get("exemplo", "rascunho", "cadastro", PadTela.FABRICA));
	}

	@Test
	void managerMessageWithComma() throws Exception {
		// No fields, so the response carries only the keys and the message.
		FieldsWrapper fw = new QueryObjectDescription.ObjectFieldsWrapper(new Manager.Field[0], true);
		// The comma inside the message must survive intact in "msg".
		assertEquals("Gravado, obrigado.", new ManagerDescriptionResponse(new Object[] { "1" }, fw, "Gravado, obrigado.").toJson().getString("msg"));
	}

	private static PageCacheItem findCached() {
		// the whole list, as a grid with _ignorePageSize asks for it (count 0)
		for (PageCacheItem item : new PageCache().fill(new QueryAttributes(null, null, 0, 0))) {
			if ("painel".equals(item.getTransacao())) {
				return item;
			}
		}
		return null;
	}

	private static Document parse(String xml) throws Exception {
		return XmlLib.parseXml(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	/** A request of an editor of the factory pattern to the given URI. */
	private static DescriptionInput request(final String uri, Map<String, String[]> parameters) {
		// Same TechnePrincipal type and layout flag that TechneServlet.debug checks, here for the
		// factory pattern.
		final TechnePrincipal principal = new TechnePrincipal("editor", "S", PadTela.FABRICA);
		principal.setAlteraLayout(true);
		// Only the context path, URI and user are overridden. Parameters come from the map passed
		// to the base class.
		return new DescriptionInput(parameters) {
			@Override
			public String getContextPath() {
				return "/techne";
			}

			@Override
			public String getRequestURI() {
				return uri;
			}

			@Override
			public TechnePrincipal getUserPrincipal() {
				return principal;
			}
		};
	}

	@Test
	void resetOfOnePadraoKeepsTheOtherPadroes() throws Exception {
		ILayoutConnection cn = LayoutConnection.get();
		UUID transId = cn.queryTransId(cn.queryAplicacaoId("exemplo"), "cadastro", "painel");
		// The database id of the label class's "text" property in the factory pattern.
		int text = Classes.getClassesTrees().find(PadTela.FABRICA, "component/control/label").getPropriedades().find("text").getDbId();
		// The same property of lblPainel is customised in two patterns, A and B.
		cn.insertPropriedadePadrao(transId, "lblPainel", text, PadTela.get("A"), "a");
		cn.insertPropriedadePadrao(transId, "lblPainel", text, PadTela.get("B"), "b");
		cn.deleteCustomizacoesTransacao(transId, PadTela.get("A"));
		// Deleting pattern A's customisations must leave pattern B's value in place.
		assertNull(cn.queryValorPropriedadePadrao(transId, "lblPainel", text, "A"));
		assertEquals("b", cn.queryValorPropriedadePadrao(transId, "lblPainel", text, "B"));
		// Rolls back the inserts and the delete, so other tests see no pattern customisations.
		cn.rollback();
	}
}
