/*
 * Static helpers that register an application and import its application XML into the layout
 * database. loadAplicacao inserts the application row, links it to a factory application when a
 * system name is set, and writes the new id back onto the description. getApplicationXml finds the
 * XML as a classpath resource or as a file under a base path. loadApplicationXml runs that
 * document through the module import, then the tables and datatables, then the references. The
 * table importers and Modulo both read the application id, so registration has to come first.
 */
package techne.cronos.impexp.entities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.sql.SQLException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import techne.ClassLib;
import techne.StrLib;
import techne.XmlLib;
import techne.cronos.impexp.Paths;
import techne.cronos.xml.AplicacaoXml;
import techne.cronos.xml.DataTableImport;
import techne.cronos.xml.TabelaImport;
import techne.data.description.ApplicationDescription;
import techne.data.description.IApplication;
import techne.layout.db.ILayoutConnection;
import techne.layout.db.LayoutConnection;

public class Aplicacao {
	public static int loadAplicacao(String aplicacao) throws SQLException {
		ApplicationDescription applicationDescription = ApplicationDescription.getApplication(aplicacao);

		String versao = applicationDescription.getVersion();
		String homePackage =  applicationDescription.getHomePackage();
		String factoryApplication = applicationDescription.getTechneSystemName();
		// This stays null when no factory system name is set, so the row is inserted without a
		// factory application id.
		Integer customiza;
		
		if (StrLib.isEmpty(factoryApplication)) {
			customiza = null;
		}else {
			ApplicationDescription factoryApplicationDescription = ApplicationDescription.getApplication(factoryApplication);
			customiza = factoryApplicationDescription.getId();
		}
		
		ILayoutConnection cn = LayoutConnection.get();
		int id = cn.insertAplicacao(aplicacao, versao, aplicacao, homePackage, customiza);
		// The inserted id is written back onto the description object, so callers that read it
		// from there see the new id.
		applicationDescription.setId(id);
		return id;
	}
	
	public static Document getApplicationXml(String basePath, final String homePackage) {
		final String applicationXmlFilePath = Paths.getApplicationXmlFilePath(homePackage, basePath) ;
		try {
			// An empty basePath resolves the path as a classpath resource. Otherwise it is a file
			// path, and a missing file returns null instead of throwing.
			if(StrLib.isEmpty(basePath))
			{
				InputStream stream = ClassLib.openResourceStream(applicationXmlFilePath); 
				return XmlLib.parseXml(stream);
			}
			else
			{
				File file = new File(applicationXmlFilePath) ;
				if (!file.exists()) {
					return null;
				}
				return XmlLib.parseXml(file);
			}
		}catch (IOException | SAXException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	public static void loadApplicationXml(IApplication application, String basePath, PrintStream log) {
		Document doc = getApplicationXml(basePath, application.getHomePackage());
		// An application without an XML has nothing to import, so the method returns quietly.
		if(doc == null) {
			return ;
		}
		log.printf("Carregando [%s.xml] da aplicação '%s'%n", application.getHomePackage(),application.getName());

		// Modules are stored before tables and references. Per updateModulo's note, their page
		// links need Modulo.update again once pages are loaded.
		new Modulo(doc, application.getName()).load();
		
		try {
			loadTables(application.getId(),doc,log);
			AplicacaoXml.insertReference(doc,application,log);

		}catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Imports the tabelas and then the datatables section under /aplicacao. Each section is
	 * optional and is skipped when absent.
	 */
	public static void loadTables(Integer aplicacaoId, Document doc, PrintStream log)
			throws SQLException {
		Element elemTabelas = (Element) XmlLib.selectSingleNode(doc, "/aplicacao/tabelas");
		if (elemTabelas != null) {
			TabelaImport importTabela = new TabelaImport(aplicacaoId, log);
			importTabela.insertTabelas(elemTabelas);
		}
		
		Element elemDataTables = (Element) XmlLib.selectSingleNode(doc, "/aplicacao/datatables");
		if(elemDataTables != null) {
			DataTableImport importDataTable = new DataTableImport(aplicacaoId, log);
			importDataTable.insertDataTables(elemDataTables);
		}
	}
	
	/**
	 * Works like loadTables but calls the update path for tabelas, and leaves any datatables
	 * section alone.
	 */
	public static void updateTables(Integer aplicacaoId, Document doc, PrintStream log)
			throws SQLException {
		Element elemTabelas = (Element) XmlLib.selectSingleNode(doc, "/aplicacao/tabelas");
		if (elemTabelas != null) {
			TabelaImport importTabela = new TabelaImport(aplicacaoId, log);
			importTabela.updateTabelas(elemTabelas);
		}
	}
}
