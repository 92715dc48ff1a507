/*
 * Exports one application's definition from the layout database to an XML file, and reads
 * application references from such XML back into the database. export builds an aplicacao root
 * element and writes it as UTF-8 to the path that Paths derives from the home package and
 * basePath. That root carries the name and version, a second name and version when the record's
 * index 4 is set, the references, modules, tables and data tables. insertReference and
 * updateReference go the other way: they walk referencias/referencia in a parsed document and
 * create reference rows for a given application. Each step gets its connection from
 * LayoutConnection.get() rather than receiving one.
 */
package techne.cronos.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.SQLException;

import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import techne.DataLib;
import techne.StrLib;
import techne.XmlLib;
import techne.cronos.impexp.Paths;
import techne.data.description.ApplicationDescription;
import techne.data.description.IApplication;
import techne.layout.db.ILayoutConnection;
import techne.layout.db.LayoutConnection;

public class AplicacaoXml {
	/**
	 * Root folder passed to Paths when the output file is resolved.
	 */
	private String basePath;

	public AplicacaoXml(String basePath) {
		this.basePath = basePath;
	}

	public void export(ApplicationDescription applicationDescription) throws SQLException {
		Document doc = queryDocument(applicationDescription.getName(), applicationDescription.getVersion());
		String applicationXmlFilePath = Paths.getApplicationXmlFilePath(applicationDescription.getHomePackage(), basePath);
		File file = new File(applicationXmlFilePath);
		File fileDir = file.getParentFile();
		// mkdirs returns false both when it fails and when the folder already exists, so exists()
		// tells the two apart; a real failure is only logged, and opening the stream below then
		// throws, which surfaces as the RuntimeException.
		if (!fileDir.mkdirs() && !fileDir.exists()) {
			LoggerFactory.getLogger(AplicacaoXml.class.getName()).info("Não foi possível criar o diretório \"" + fileDir.getName() + "\"");
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			XmlLib.printUTF8(doc, out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * The aplicacao element becomes the document root, and nothing else is added to the document.
	 */
	private static Document queryDocument(String aplicacao, String versao) throws SQLException {
		Document doc = XmlLib.newDocument();
		Element elemAplicacao = query(doc, aplicacao, versao);
		doc.appendChild(elemAplicacao);
		return doc;
	}

	private static Element query(Document doc, String aplicacao, String versao) throws SQLException {
		Element elemAplicacao = doc.createElement("aplicacao");
		elemAplicacao.setAttribute("nome", aplicacao);
		elemAplicacao.setAttribute("versao", versao);
		ILayoutConnection cn = LayoutConnection.get();
		// In the application record, index 0 is its id and index 4, when not null, is an id for
		// queryAplicacao2, whose record gives f_nome (index 1) and f_versao (index 2).
		Object[] rec = cn.queryAplicacao(aplicacao, versao);
		Integer customiza = DataLib.fixType(rec[4], Integer.class);
		if (customiza != null) {
			Object[] recf = cn.queryAplicacao2(customiza);
			elemAplicacao.setAttribute("f_nome", (String)recf[1]);
			elemAplicacao.setAttribute("f_versao", (String)recf[2]);
		}
		Element elemReferences = queryReferences(doc, aplicacao, versao);
		// Empty referencias, modulos and data table containers are left out, but the tabelas
		// element is always appended, even when it has no children.
		if (elemReferences.hasChildNodes()) {
			elemAplicacao.appendChild(elemReferences);
		}
		Element elemModulos = queryModulos(doc, aplicacao, versao);
		if (elemModulos.hasChildNodes()) {
			elemAplicacao.appendChild(elemModulos);
		}
		// The id is that of the requested version, so tables and data tables match the header.
		Integer aplicacaoId = DataLib.fixType(rec[0], Integer.class);
		TabelaExport exportTabela = new TabelaExport(aplicacaoId);
		Element elemTabelas = exportTabela.queryTabelas(doc);
		elemAplicacao.appendChild(elemTabelas);
		DataTableExport exportDataTable = new DataTableExport(aplicacaoId);
		Element elemDataTables = exportDataTable.queryAll(doc);
		if (elemDataTables.hasChildNodes()) {
			elemAplicacao.appendChild(elemDataTables);
		}
		return elemAplicacao;
	}

	private static Element queryReferences(Document doc, String aplicacao, String versao) throws SQLException {
		Element elemReferences = doc.createElement("referencias");
		ILayoutConnection cn = LayoutConnection.get();
		// queryReferencias takes only the name, so rows are kept only when the referencing
		// application id (index 0) resolves to the requested version; for example, with versions
		// 1.0 and 2.0 of one name, exporting 2.0 skips the rows of 1.0.
		for (Object[] recReferencia : cn.queryReferencias(aplicacao)) {
			int aplicacaoId = DataLib.fixType(recReferencia[0], Integer.class);
			ApplicationDescription applicationDescription = ApplicationDescription.getApplicationById(aplicacaoId);
			if (!aplicacao.equals(applicationDescription.getName()) || !versao.equals(applicationDescription.getVersion())) {
				continue;
			}
			Element elemReference = doc.createElement("referencia");
			elemReferences.appendChild(elemReference);
			// Index 1 is the referenced application's id; the element stores that application's
			// name and version rather than the id, and insertReference later resolves it back by
			// name.
			int aplicacaoIdRef = DataLib.fixType(recReferencia[1], Integer.class);
			ApplicationDescription applicationDescriptionRef = ApplicationDescription.getApplicationById(aplicacaoIdRef);
			elemReference.setAttribute("aplicacao", applicationDescriptionRef.getName());
			elemReference.setAttribute("versao", applicationDescriptionRef.getVersion());
		}
		return elemReferences;
	}

	private static Element queryModulos(Document doc, String aplicacao, String versao) throws SQLException {
		Element elemModulos = doc.createElement("modulos");
		ILayoutConnection cn = LayoutConnection.get();
		// The application is looked up again to get its id (index 0) for the module query.
		Integer aplicacaoId = DataLib.fixType(cn.queryAplicacao(aplicacao, versao)[0], Integer.class);
		for (Object[] recModulo : cn.queryModulos(aplicacaoId)) {
			Element elemModulo = doc.createElement("modulo");
			elemModulos.appendChild(elemModulo);
			// Module columns are 0 id, 1 description, 2 transaction and 3 order; the text
			// attributes are omitted when null or empty, and ordem is omitted when null.
			elemModulo.setAttribute("id", (String)recModulo[0]);
			String descricao = (String) recModulo[1];
			if (descricao != null && descricao.length() > 0) {
				elemModulo.setAttribute("descricao", descricao);
			}
			String transacao = (String) recModulo[2];
			if (transacao != null && transacao.length() > 0) {
				elemModulo.setAttribute("transacao", transacao);
			}
			Integer ordemTab = DataLib.fixType(recModulo[3], Integer.class);
			if (ordemTab != null) {
				elemModulo.setAttribute("ordem", Integer.toString(ordemTab));
			}
		}
		return elemModulos;
	}

	public static void insertReference(Document doc, IApplication application, PrintStream log) throws SQLException {
		// Expects the document root to be aplicacao, as export writes it.
		Element elemAplicacao = (Element) XmlLib.selectSingleNode(doc, "/aplicacao");
		insertReference(elemAplicacao, application, log);
	}

	private static void insertReference(Element elemAplicacao, IApplication application, PrintStream log) throws SQLException {
		ILayoutConnection cn = LayoutConnection.get();
		NodeList references = XmlLib.selectNodeList(elemAplicacao, "referencias/referencia");
		int len = references.getLength();
		for (int i = 0; i < len; i++) {
			Element elemModulo = (Element) references.item(i);
			String aplicacaoRef = elemModulo.getAttribute("aplicacao");
			String versaoRef = elemModulo.getAttribute("versao");
			// The referenced application is resolved by name through ApplicationDescription, and
			// its current version must match the one in the file; a mismatch throws, and
			// references inserted in earlier iterations stay in place.
			ApplicationDescription applicationDescription = ApplicationDescription.getApplication(aplicacaoRef);
			if (!StrLib.equalsString(versaoRef, applicationDescription.getVersion())) {
				throw new IllegalStateException(String.format("Versão da incorreta da aplicação '%s': %s", aplicacaoRef, versaoRef));
			}
			// The existence check is on the receiving application, not the referenced one; when it
			// is absent, each reference is only logged as ignored.
			if (cn.existsAplicacao(application.getId())) {
				cn.insertReferencia(application.getId(), applicationDescription.getId());
				log.printf("Referência criada: %s (%s) -> %s (%s)%n", application.getName(), application.getVersion(), aplicacaoRef, versaoRef);
			} else {
				log.printf("Referência ignorada: %s (%s) -> %s (%s)%n", application.getName(), application.getVersion(), aplicacaoRef, versaoRef);
			}
		}
	}
	
	/**
	 * Uses the same walk and version check as insertReference, but inserts only when
	 * existsReferencia reports the row missing, so repeated calls add no duplicates; created
	 * references are not logged, only ignored ones.
	 */
	public static void updateReference(Document doc, IApplication application, PrintStream log) throws SQLException {
		Element elemAplicacao = (Element) XmlLib.selectSingleNode(doc, "/aplicacao");
		ILayoutConnection cn = LayoutConnection.get();
		NodeList references = XmlLib.selectNodeList(elemAplicacao, "referencias/referencia");
		int len = references.getLength();
		for (int i = 0; i < len; i++) {
			Element elemModulo = (Element) references.item(i);
			String aplicacaoRef = elemModulo.getAttribute("aplicacao");
			String versaoRef = elemModulo.getAttribute("versao");
			ApplicationDescription applicationDescription = ApplicationDescription.getApplication(aplicacaoRef);
			if (!StrLib.equalsString(versaoRef, applicationDescription.getVersion())) {
				throw new IllegalStateException(String.format("Versão da incorreta da aplicação '%s': %s", aplicacaoRef, versaoRef));
			}
			if (cn.existsAplicacao(application.getId())) {
				if (!cn.existsReferencia(application.getId(), applicationDescription.getId())) {
					cn.insertReferencia(application.getId(), applicationDescription.getId());
				}
			} else {
				log.printf("Referência ignorada: %s (%s) -> %s (%s)%n", application.getName(), application.getVersion(), aplicacaoRef, versaoRef);
			}
		}
	}
}
