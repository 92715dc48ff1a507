package techne.cronos.impexp.entities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.sql.SQLException;
import java.util.Date;
import java.util.UUID;

import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import techne.DataLib;
import techne.StrLib;
import techne.XmlLib;
import techne.control.base.ClassesTrees;
import techne.control.description.TransacaoDescription;
import techne.cronos.PadTela;
import techne.cronos.xml.MenuXmlWriter;
import techne.data.description.ApplicationDescription;
import techne.layout.XmlReader;
import techne.layout.db.ILayoutConnection;
import techne.layout.db.LayoutConnection;

public class Menu {

	private static final String TRANS = "transacao";

	public static void export(String sistema,String modulo,String transacao,PadTela padrao, String menuFilePath,ClassesTrees classest)
			throws IOException, SQLException {

		File file = new File(menuFilePath);
		// mkdirs also returns false when the directory already exists, so warn only if it is still
		// missing.
		if(file.getParentFile() != null && !file.getParentFile().mkdirs()) {
			if(!file.getParentFile().exists()) {
				LoggerFactory.getLogger(Menu.class.getName()).warn("O diretório \"" + file.getName() + "\" não pode ser criado");				
			}
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			export(sistema,modulo,transacao,padrao, classest, out);
		}
	}

	public static void export(String sistema,String modulo,String transacao,PadTela padrao,ClassesTrees classest, OutputStream out)
			throws SQLException {
		UUID transId = TransacaoDescription.queryTransId(sistema, modulo, transacao, padrao);
		TransacaoDescription description = TransacaoDescription.queryTransacaoDescription(transId,padrao,classest);
		Document doc = MenuXmlWriter.createDocument(description, classest);
		XmlLib.printUTF8(doc, out);
	}

	/**
	 * Returns null when the document is not a menu or the stored date is equal or newer. The root
	 * is either a top-level transacao or a transacao nested in one under the document element. The
	 * nested form counts as a menu unless its isMenu attribute says otherwise.
	 */
	public static techne.cronos.Menu insert(String aplicacao,Document doc,PadTela padrao, ClassesTrees classest)
			throws SAXException, SQLException, IOException {

		Node root =  XmlLib.selectSingleNode(doc, TRANS);
		techne.cronos.Menu menu = new techne.cronos.Menu();
		String modulo = "__menu";

		ILayoutConnection cn = LayoutConnection.get();
		String isMenu=null;

		if(root==null) {
			Node transacaoParent =  XmlLib.selectSingleNode(doc.getFirstChild(),TRANS);
			root =  XmlLib.selectSingleNode(transacaoParent,TRANS);
			isMenu="true";
		}
		if(root!=null) {
			isMenu = root.getAttributes().getNamedItem("isMenu")!=null?root.getAttributes().getNamedItem("isMenu").getNodeValue():isMenu;
			if(!"true".equals(isMenu)) return null;

			String value = root.getAttributes().getNamedItem("nome").getNodeValue();

			menu.setMenu(value);
			menu.setModulo(modulo);
			menu.setTransacao(value);

			Date changedData = null;
			if (root.getAttributes().getNamedItem("data")!=null) {
				String dataNode = root.getAttributes().getNamedItem("data").getNodeValue();
				changedData = StrLib.parseInvariantDate(dataNode);
			}
			//Se a data no banco for igual ou mais atual
			Date dataAlteracao = cn.queryMenuAlteracao(menu.getMenu(), padrao);
			// A stored date with no date in the XML always skips, so a menu without data loads
			// only once.
			if(dataAlteracao != null && (changedData == null || dataAlteracao.compareTo(changedData) >= 0)) {
				return null;
			}

			//Insere transacao
			Document transDoc = XmlLib.newDocument();
			// Copies the subtree into a fresh document so Transacao sees transacao as its root.
			transDoc.appendChild(transDoc.importNode(root, true));

			Transacao t = new Transacao(aplicacao,false);
			t.insert(transDoc, modulo, menu.getMenu(), padrao, classest);

		}
		Integer aplicacaoId = ApplicationDescription.getApplication(aplicacao).getId();
		menu.setAplicacaoId(aplicacaoId);
		menu.setSistema(aplicacao);


		boolean save = true;
		String menuId = cn.queryMenuId(menu.getMenu());
		// An existing menu is reloaded from the database, replacing the fields set above;
		// otherwise a new id is generated.
		save = menuId == null;
		if (!save) {
			// Recupera o menu existente
			menu.setId(DataLib.fixType(menuId, UUID.class));
			Object[] menuObj = cn.queryMenu(menuId);
			menu = new techne.cronos.Menu(menuObj);
		}else {
			String id = techne.cronos.Menu.generateId();
			menu.setId(DataLib.fixType(id, UUID.class));
		}
		return menu;
	}

	public static void write(String aplicacao, PadTela padrao, Document doc, ClassesTrees classest, PrintStream log) throws SQLException {

		techne.cronos.Menu menu;
		try {
			menu = insert(aplicacao, doc, padrao, classest);
		} catch (SAXException| IOException e) {
			throw new RuntimeException(e);
		}
		if (menu==null) {
			// Names the skipped menu by the trimmed text of the first child node.
			String docName = doc != null && doc.getChildNodes().item(0).getTextContent() != null ? doc.getChildNodes().item(0).getTextContent().trim(): "";
			log.printf("Menu %s.%s[%s] ignorado: versão no banco é igual ou mais atual. %n",
					aplicacao, docName, padrao);
			return;
		}
		log.printf("Menu %s.%s[%s] carregado.%n",aplicacao, menu.getMenu(), padrao);		
	}

	public static XmlReader.IMenuHandler createMenuHandler(String aplicacao,ClassesTrees classest, PrintStream log) {
		return new XmlReader.IMenuHandler() {
			@Override
			public boolean handle(PadTela padTela, Document doc, String filePath) {
				try {
					Menu.write(aplicacao, padTela, doc, classest, log);
					return true;
				}
				catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
		};
	}
}
