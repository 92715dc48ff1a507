package techne.control.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;


import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import techne.ExemploDb;
import techne.Globals;
import techne.XmlLib;
import techne.control.description.TransacaoDescription;
import techne.cronos.PadTela;
import techne.cronos.impexp.TechneUpdate;
import techne.layout.ComponenteTreeXmlConverter;
import techne.layout.db.LayoutConnection;
import techne.security.ContextSecurityConnection;

/**
 * The base classes (techne/crodata/classes.xml) loaded by TechneUpdate.updateBaseClasses into an
 * in-memory Cronos database, and the example application (example/) over its own H2 database:
 * its block, then its page, loaded from the class path by TransacaoDescription and rendered.
 */
class ClassesExemploTest {

	private static String securityConnectionClass;

	@BeforeAll
	static void loadClassesAndExample() throws Throwable {
		ExemploDb.load();
		securityConnectionClass = Globals.SECURITY_CONNECTION_CLASS;
		Globals.SECURITY_CONNECTION_CLASS = "exemplo.ExemploSecurityConnection";
	}

	@AfterAll
	static void restore() throws Exception {
		ContextSecurityConnection.close();
		Globals.SECURITY_CONNECTION_CLASS = securityConnectionClass;
		LayoutConnection.get().commit();
		LayoutConnection.close();
	}

	@Test
	void everyClassNamesAComponentThatTheConverterCanCreate() throws Exception {
		ClassesTree classes = Classes.getClasses();
		for (String fullName : new String[] { "component/page", "component/pageMenu", "component/panelv",
				"component/control/value/unbound/searchBox", "component/control/value/unbound/hyperLink",
				"component/control/hyperLinkList", "component/externalLink", "component/gridPanelField",
				"component/checkBoxColumn", "component/imageField", "component/editField/searchBox",
				"component/editorGridField/textBox", "component/editorGridField/fileDownload" }) {
			assertNotNull(classes.find(fullName), fullName);
		}
		for (ClasseControle c : classes) {
			if (c instanceof ClasseBloco) {
				continue;
			}
			Class<?> k = Class.forName(c.getClassName());
			assertTrue(Componente.class.isAssignableFrom(k), c.getFullName());
			if (classes.getChildren(c).isEmpty()) {
				assertFalse(Modifier.isAbstract(k.getModifiers()), c.getFullName());
				assertEquals(k, c.newInstance().getClass(), c.getFullName());
			}
		}
	}

	@Test
	void examplePageRendersEachOfItsComponents() throws Exception {
		TransacaoDescription description = TransacaoDescription.getTransacaoDescription("exemplo", "cadastro", "clientes", PadTela.FABRICA);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		description.render(out, "/techne", "UTF-8", true);
		String html = out.toString("UTF-8");

		for (String nome : new String[] { "clientes", "pesquisa", "grdClientes", "colId", "colNome", "colEmail", "recCliente",
				"edtCliente", "txtNome", "txtEmail", "ddCategoria", "lnkSaudar", "lnkRelatorio", "rodape1.lblRodape" }) {
			assertTrue(html.contains("id:'" + nome + "'"), nome);
		}
		assertFalse(html.contains("compError"), html);
	}

	@Test
	void unknownPropertyInAPageIsRefused() throws Exception {
		ClassesTrees classest = Classes.getClassesTrees();
		String page = "<transacao nome='p'><layout><componente nome='p' classe='component/page'/><layouts><layout>"
				+ "<componente nome='txt' classe='component/control/value/textBox'><propriedades>"
				+ "<propriedade nome='caption' valor='Nome'/>%s</propriedades></componente>"
				+ "</layout></layouts></layout></transacao>";

		new ComponenteTreeXmlConverter(parse(String.format(page, "")), PadTela.FABRICA, classest);
		Document unknown = parse(String.format(page, "<propriedade nome='naoExiste' valor='x'/>"));
		RuntimeException e = assertThrows(RuntimeException.class, () -> new ComponenteTreeXmlConverter(unknown, PadTela.FABRICA, classest));
		assertTrue(e.getMessage().contains("'naoExiste'"), e.getMessage());
	}

	private static Document parse(String xml) throws Exception {
		return XmlLib.parseXml(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}
}
