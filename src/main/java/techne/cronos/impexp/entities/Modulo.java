/*
 * Stores an application XML's /aplicacao/modulos/modulo entries in the layout database for the
 * application named at construction. load inserts each module and then sets its order, description
 * and page. update does the same but inserts only modules not yet stored, so it can be rerun once
 * pages exist. Both look up the application id by name, so the application must already be
 * registered.
 */
package techne.cronos.impexp.entities;

import java.sql.SQLException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import techne.StrLib;
import techne.XmlLib;
import techne.data.description.ApplicationDescription;
import techne.layout.db.ILayoutConnection;
import techne.layout.db.LayoutConnection;

public class Modulo {

	private Document doc;
	private String aplicacao;
	
	public Modulo(Document doc,String aplicacao)
	{
		this.doc=doc;
		this.aplicacao=aplicacao;
	}
	
	/**
	 * Stores the module's descricao, ordem and page (transacao) as AplicacaoXml.export writes them.
	 * The page's transid exists only once the pages are loaded, so the loaders run update again
	 * after them.
	 */
	private static void updateModulo(ILayoutConnection cn, Integer aplicacaoId, Element elemModulo) throws SQLException {
		String modulo = elemModulo.getAttribute("id");
		String ordem = elemModulo.getAttribute("ordem");
		String descricao = elemModulo.getAttribute("descricao");
		// Empty ordem or descricao attributes are stored as null. A non-numeric ordem throws
		// NumberFormatException from Integer.valueOf.
		cn.updateModulo(aplicacaoId, modulo, StrLib.isEmpty(ordem) ? null : Integer.valueOf(ordem), StrLib.isEmpty(descricao) ? null : descricao,
				cn.queryTransId(aplicacaoId, modulo, elemModulo.getAttribute("transacao")));
	}

	public void load()
	{
		Integer aplicacaoId = ApplicationDescription.getApplication(aplicacao).getId();
		try
		{
			ILayoutConnection cn = LayoutConnection.get();
			Element elemAplicacao = (Element) XmlLib.selectSingleNode(doc,"/aplicacao");
			
			NodeList it = XmlLib.selectNodeList(elemAplicacao, "modulos/modulo");
			int len = it.getLength();
			for (int i=0; i < len; i++) {
				Element elemModulo = (Element) it.item(i);
				String modulo = elemModulo.getAttribute("id");
				// The module is inserted without an existence check, unlike in update.
				cn.insertModulo(aplicacaoId, modulo);
				updateModulo(cn, aplicacaoId, elemModulo);
			}
		}
		catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public void update() {
		Integer aplicacaoId = ApplicationDescription.getApplication(aplicacao).getId();
		try
		{
			ILayoutConnection cn = LayoutConnection.get();
			Element elemAplicacao = (Element) XmlLib.selectSingleNode(doc,"/aplicacao");
			
			NodeList it = XmlLib.selectNodeList(elemAplicacao, "modulos/modulo");
			int len = it.getLength();
			for (int i=0; i < len; i++) {
				Element elemModulo = (Element) it.item(i);
				String modulo = elemModulo.getAttribute("id");
				// The existence check lets update rerun without inserting the same module twice.
				if(!cn.existsModulo(aplicacaoId, modulo)) {
					cn.insertModulo(aplicacaoId, modulo);
				}
				updateModulo(cn, aplicacaoId, elemModulo);
			}
		}
		catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
