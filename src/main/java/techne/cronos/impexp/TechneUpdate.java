/*
 * Imports or updates one application's layout data in the layout database from XML files under an
 * update path. update finds the application name and versions from the XML descriptor and the
 * database, then runs fixed steps in order: the application row and tables, control classes,
 * blocks, transactions, modules and menus. Classes.init and Classes.query run again after classes
 * and after blocks, so later steps see fresh class trees. The isUpdate field is shared state:
 * updateAplicacao clears it when it loads a missing application whole, and update then skips
 * blocks. orderPackages sorts package names so a factory application comes before the applications
 * that customize it.
 */
package techne.cronos.impexp;

import java.io.IOException;
import java.io.PrintStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import techne.Globals;
import techne.StrLib;
import techne.XmlLib;
import techne.control.base.Classes;
import techne.control.base.ClassesTrees;
import techne.cronos.PadTela;
import techne.cronos.impexp.entities.Aplicacao;
import techne.cronos.impexp.entities.Bloco;
import techne.cronos.impexp.entities.Menu;
import techne.cronos.impexp.entities.Modulo;
import techne.cronos.impexp.entities.Transacao;
import techne.cronos.xml.AplicacaoXml;
import techne.cronos.xml.ClasseControleXmlReader;
import techne.data.description.ApplicationDescription;
import techne.layout.XmlReader;
import techne.layout.db.ILayoutConnection;
import techne.layout.db.LayoutConnection;
import techne.web.debug.command.ApplicationLoader;

public class TechneUpdate {
	
	/**
	 * Base directory for every XML read, class query and path lookup here; when it is empty,
	 * orderPackages parses through Globals.classLoader instead of by plain path.
	 */
	private String updatePath;
	
	private PrintStream log;
	
	/**
	 * Output of orderPackages, rebuilt on each call and filled by the recursive ordena.
	 */
	private List<String> ordered;
	
	/**
	 * Starts true and is set false only by updateAplicacao when no database row exists; update
	 * reads it afterwards to decide whether to import blocks.
	 */
	private boolean isUpdate;
	
	public TechneUpdate(String updatePath, PrintStream log){
		this.updatePath = updatePath;
		this.log = log;
		this.isUpdate = true;
	}
	
	public void update(String homePackage, boolean toLog) throws SQLException{		

		// Either source may be null; both null means the package is unknown and nothing is done.
		ApplicationDescription.ApplicationInfoXml xmlApplicationInfo = ApplicationDescription.ApplicationInfoXml.read(homePackage, updatePath);
		ApplicationDescription.ApplicationInfoDb dbApplicationInfo = ApplicationDescription.ApplicationInfoDb.query(homePackage);
		
		if (xmlApplicationInfo == null && dbApplicationInfo == null){
			throw new RuntimeException(
					String.format("O XML da aplicação com pacote %s não foi encontrada, import/update não realizado.", 
							homePackage)
					);
		}
		
		String aplicacao, versaoAtual, versaoNova;
		// Example: database at 1.0 and XML at 1.2 gives current 1.0, new 1.2; with no database row
		// both come from XML; with no XML the new version equals the current one.
		if(dbApplicationInfo == null )
		{
			this.log.printf("Carregando aplicação %s...%n", xmlApplicationInfo.aplicacao);
			aplicacao = xmlApplicationInfo.aplicacao;
			versaoNova = xmlApplicationInfo.versao;
			versaoAtual = xmlApplicationInfo.versao;
		}
		else
		{
			this.log.printf("Atualizando aplicação %s...%n", dbApplicationInfo.aplicacao);
			aplicacao = dbApplicationInfo.aplicacao;
			versaoAtual = dbApplicationInfo.versao;
			if(xmlApplicationInfo != null)
				versaoNova = xmlApplicationInfo.versao;
			else 
				versaoNova = dbApplicationInfo.versao;
				
		}
		
		// Must run first, because it is where isUpdate may turn false for the block step below.
		this.updateAplicacao(homePackage, aplicacao, versaoAtual, versaoNova);
		this.updateClasses(aplicacao, homePackage,this.updatePath);
		// Reloads classes so the trees passed to blocks include the classes just written; the same
		// reload follows blocks for transactions and menus.
		Classes.init(aplicacao);
		ClassesTrees classest = Classes.query(this.updatePath);
		if(this.isUpdate){
			this.updateBlocos(aplicacao, homePackage, classest);
			Classes.init(aplicacao);	
			classest = Classes.query(this.updatePath);
		}
		this.updateTransacoes(aplicacao, homePackage, classest,toLog);
		Document doc = Aplicacao.getApplicationXml(updatePath, homePackage);
		if (doc != null) new Modulo(doc, aplicacao).update();
		this.updateMenus(aplicacao, homePackage, classest);
	}
	
	/**
	 * Picks the application id by how many rows share the name: more than one needs currentVersion
	 * to choose one, exactly one uses that row, none runs a full ApplicationLoader load and clears
	 * isUpdate. SQLException is rethrown as RuntimeException.
	 */
	public void updateAplicacao(String homePackage, String currentApplication, String currentVersion, String newVersion){		
		try {
			ILayoutConnection cn = LayoutConnection.get();

			Integer aplicacaoId = null;
			
			Integer quantAplicacao = cn.countAplicacao(currentApplication);

			if(quantAplicacao > 1){
				
				if(currentVersion == null){
					throw new RuntimeException(
						String.format("É necessário informar a versão para atualização da aplicação %s.", currentApplication)
					);
				}
				
				aplicacaoId = cn.buscaAplicacaoVersao(currentApplication, currentVersion);
				
				if(aplicacaoId == null){
					throw new RuntimeException(
						String.format("Não foi encontrada a aplicação: %s, referente a versão %s informada.", currentApplication, currentVersion)
					);
				}
				
			}
			else if ( quantAplicacao == 1 ) { 
				aplicacaoId = cn.queryAplicacaoId(currentApplication);
			} 
			else 
			{
				//quantAplicacao == 0, aplicacao nao encontrada
				new ApplicationLoader(this.updatePath).load(homePackage, log);
                this.isUpdate = false;
			}
			
			// In the zero-row case the id stays null, so version and table updates are skipped
			// because the loader already did the work.
			if (aplicacaoId != null)
            {
				cn.updateAplicacao(aplicacaoId, newVersion);
				
				ApplicationDescription appDescription = ApplicationDescription.getApplicationById(aplicacaoId);
				updateAppTables(appDescription, this.log);
            }
		} 
		catch (SQLException e) 
		{
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Returns without logging when the application XML is absent; otherwise updates modules, then
	 * tables, then references, all from the same document.
	 */
	private void updateAppTables(ApplicationDescription application, PrintStream log)
    {
		Document doc = Aplicacao.getApplicationXml(updatePath, application.getHomePackage());
        if (doc == null)
            return;

        log.printf("Verificando tabela de aplicações para '%s' [%s.xml] %n", 
                application.getName(), application.getHomePackage());

        new Modulo(doc, application.getName()).update();

        try {
			Aplicacao.updateTables(application.getId(), doc, log);
			AplicacaoXml.updateReference(doc, application, log);
		} 
        catch (SQLException e) 
        {
			throw new RuntimeException(e);
		}
    }
	
	/**
	 * Any exception while reading blocks is printed to System.err and swallowed, so update still
	 * goes on to transactions and menus; only the setup before the try can throw out.
	 */
	public void updateBlocos(String aplicacao, String homePackage, ClassesTrees classest) throws SQLException{		
		ILayoutConnection cn = LayoutConnection.get();
		Bloco b = new Bloco(cn);								
		XmlReader.IBlocoHandler handler = b.createBlocoHandler(aplicacao, true, classest, this.log);						
		
		try{
			new XmlReader(this.updatePath, homePackage).readBlocos(handler);
		}catch (Exception e) {
			System.err.print(String.format("Erro ao inserir bloco: %s \n", e.getMessage()) );
		}		
				
	}
	
	
	public void updateTransacoes(String aplicacao, String homePackage, ClassesTrees classest, boolean toLog){		
		Transacao transacao = new Transacao(aplicacao, true);
		// toLog is passed both to the handler and to the reader.
		XmlReader.ITransacaoHandler transacaoHandler = Transacao.createTransacaoHandler(transacao, classest, this.log,toLog);
		new XmlReader(this.updatePath, homePackage).readTransacoes(transacaoHandler,toLog);		 
	}
	
	
	public void updateMenus(String aplicacao, String homePackage, ClassesTrees classest){
		XmlReader.IMenuHandler menuHandler = Menu.createMenuHandler(aplicacao, classest, this.log);
		new XmlReader(this.updatePath, homePackage).readMenus(menuHandler);
	}
	
	/**
	 * Without a classes document nothing is written; only a message naming the data path is
	 * logged.
	 */
	public void updateClasses(String aplicacao, String homePackage, String basePath){
		Document doc = ClasseControleXmlReader.read(basePath, homePackage);
		if(doc!=null)
			new ClassesUpdater(aplicacao, doc).update(this.log);
		else
			this.log.printf("Aplicação %s não customiza controles (%s/classes.xml não encontrado).\n", 
					aplicacao, Paths.getDataPath(homePackage, basePath));
	}
	
    /**
     * Checks whether the database already holds the Cronos classes and they have no pending changes.
     */
	public boolean dbHasCronosClasses() 
    {
        try 
        {
            // A null filter counts classes of all kinds; zero means the base classes were never
            // loaded.
            if (LayoutConnection.get().queryClasseCount(null) == 0)
                return false;

            ApplicationLoader applicationLoader = new ApplicationLoader(updatePath);

            // Loads the application list from the database before the class updater is asked for
            // its changes.
            ApplicationDescription.getApplicationsFromDatabase();
            int diffCount = applicationLoader.getClassesUpdater().getChanges().size();

            if(diffCount  > 0)
                return false;
            else
                return true;

        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

	/**
	 * Loads the "techne" package only when the check above fails, and commits only on a successful
	 * load; a failed load is left uncommitted.
	 */
	public void updateBaseClasses()
	{		
        if (!dbHasCronosClasses()) 
        {
            ApplicationLoader applicationLoader = new ApplicationLoader(updatePath);
            boolean success = applicationLoader.load("techne", log);
            if (success)
            {
                try 
                {
                    LayoutConnection.get().commit();
                } 
                catch (SQLException e) 
                {
                    throw new RuntimeException(e);
                }
            }
        }                           
	}
	
	
	public static void loadAnyPage(
			String importPath, String aplicacao, String modulo, PadTela padrao, String transacao, Document doc){
		// An empty import path falls back to the current directory.
		if(StrLib.isEmpty(importPath)){
			importPath = ".";
		}
		ClassesTrees classest;
		try {
			// The class trees are queried before the null document check, so a missing page still
			// touches the database first.
			classest = Classes.query(importPath);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		if(doc == null){
			throw new IllegalStateException(String.format("Página não encontrada: %s", transacao));
		}
		Transacao t = new Transacao(aplicacao, false);
		try {
			t.insert(doc, modulo, transacao, padrao, classest);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
	
	
	/**
	 * Parses each package's application XML and records the root aplicacao element's nome and
	 * f_nome; packages with no document or no root are left out of the result. Example: [custom,
	 * base] where custom's f_nome is base's nome gives [base, custom].
	 */
	public List<String> orderPackages(List<String> packages) { 
	    
		// Insertion order keeps independent applications in input order; if two packages share a
		// nome, the later package replaces the earlier one.
		LinkedHashMap<String, String> appToPkg = new LinkedHashMap<String, String>();
		LinkedHashMap<String, String> appCustomiza = new LinkedHashMap<String, String>();

		String path;
		
	    for(String pkg : packages){
	    	path = this.updatePath;
	    
	    	Document doc;
	    	String configName = Paths.getApplicationXmlFilePath(pkg, path);
	        if(StrLib.isEmpty(path)){
	            doc = XmlLib.parseXml(configName, Globals.classLoader);
	        }else{
	            doc = XmlLib.parseXml(configName);
	        }

	        if(doc!=null){
		    	Element elemApplication = (Element)XmlLib.selectSingleNode(doc, "/aplicacao");
		        if(elemApplication != null){
		    		appToPkg.put(elemApplication.getAttribute("nome"), pkg);
		    		appCustomiza.put(elemApplication.getAttribute("nome"), elemApplication.getAttribute("f_nome"));
				}
			}
	    }
	    
	    
		this.ordered = new ArrayList<String>();
		for (Map.Entry<String, String> entry : appToPkg.entrySet()) {
			// Skips applications already placed while recursing for one that customizes them.
			if(!this.ordered.contains(entry.getValue())){
				ordena(appToPkg, appCustomiza, entry.getKey());	
			}
		}

		return this.ordered;
	}
	
	/**
	 * Places the factory named in f_nome first by recursion, then the application's own package;
	 * the contains checks stop duplicates when several applications share one factory.
	 */
	private void ordena(HashMap<String, String> appToPkg, HashMap<String, String> appCustomiza, String app){
		
		String ref = appCustomiza.get(app);
		
		if(ref != null && !StrLib.isEmpty(ref)){
			ordena(appToPkg, appCustomiza, ref);
			if(!this.ordered.contains(appToPkg.get(app)))
				this.ordered.add(appToPkg.get(app));
		}else{

			// A null package means app was reached only as another application's f_nome, so its
			// factory is missing from the packages; the exception names the application that needs
			// it.
			if(appToPkg.get(app) == null){
				for (String appC : appCustomiza.keySet()) {
					if(appCustomiza.get(appC).equals(app)){					
						throw new RuntimeException(
								String.format("Aplicação fábrica '%s' não encotrada. A aplicação customizada '%s' requer a "
										+ "aplicação de fábrica para esta operação.", app, appC));
					}
				}
				
			}			
			if(!this.ordered.contains(appToPkg.get(app)))
				this.ordered.add(appToPkg.get(app));
			
		}
	}
}
