/*
 * Brings the class catalogue and each application's descriptions in the layout database in line
 * with their XML base files. loadAll handles the "techne" package first, then each package in
 * Globals.APPLICATIONS_PACKAGES. load chooses between a full import from XML and an incremental
 * update depending on what the database already holds, and after changes clears and rebuilds the
 * class trees from the database for PadTela.FABRICA. Errors go to the given log instead of being
 * thrown, and committing is left to the caller, as main shows.
 */
package techne.web.debug.command;

import java.io.PrintStream;
import java.sql.SQLException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import techne.ConnectionInfo;
import techne.Globals;
import techne.StrLib;
import techne.XmlLib;
import techne.control.base.ClassesTrees;
import techne.cronos.PadTela;
import techne.cronos.impexp.ClassesUpdater;
import techne.cronos.impexp.Paths;
import techne.cronos.impexp.TechneUpdate;
import techne.data.description.ApplicationDescription;
import techne.layout.db.LayoutConnection;

public class ApplicationLoader {
   /**
    * main passes null; getClassesUpdater reads through Globals.classLoader when StrLib.isEmpty
    * accepts this value and parses the path directly otherwise.
    */
   private String basePath;
   
   /**
    * Registers the local connection, limits applications to one package, loads with output to the
    * console and commits the layout connection last, even when loading reported failure.
    */
   public static void main(String[] args) throws Exception {
      String basePath=null;
      ConnectionInfo connectionInfo=ConnectionInfo.SQLSERVER_LOCAL;
      connectionInfo.register("jdbc/Cronos");
      Globals.APPLICATIONS_PACKAGES=new String[]{"techne.appteste"};
      new ApplicationLoader(basePath).loadAll(System.out);
      LayoutConnection.get().commit();
   }
   
   public ApplicationLoader(String basePath) {
      this.basePath=basePath;
   }

   //Se returns true, dever haver commit no final da inicialização;
   public boolean loadAll(PrintStream log) {
      if (!load("techne",log)) return false;
      boolean success=true;
      for (String applicationPackage:Globals.APPLICATIONS_PACKAGES) {
         if (!load(applicationPackage,log)) success=false;
      }
      return success;
   }

   //Devolve se conseguiu inicializar
   public boolean load(String applicationPackage,PrintStream log) {
      try {
         if ("techne".equals(applicationPackage)) {
            int classeCount;
            try {
               classeCount=LayoutConnection.get().queryClasseCount();
            } catch (SQLException e) {
               throw new RuntimeException(e);
            }
            // An empty class table means classes come straight from XML; otherwise ClassesUpdater
            // compares the XML with the database and is applied only when it reports changes, then
            // classes load from the database.
            if (classeCount==0) {
               techne.control.base.Classes.initFromXml(basePath,null,log);
            } else {
               ClassesUpdater classesUpdater=getClassesUpdater();
               if (classesUpdater.getChanges().size()>0) {
                  classesUpdater.update(log);
                  techne.control.base.Classes.cleanTrees();//força rebuild dos trees
               }
               techne.control.base.Classes.initFromDatabase(basePath,PadTela.FABRICA);
            }
         } else {
            ApplicationDescription.ApplicationInfoXml xmlApplicationInfo=ApplicationDescription.ApplicationInfoXml.read(applicationPackage,basePath);
            if (xmlApplicationInfo==null) return true;//pacote sem arquivos base
            ApplicationDescription.ApplicationInfoDb dbApplicationInfo;
            try {
               dbApplicationInfo=ApplicationDescription.ApplicationInfoDb.query(applicationPackage);
            } catch (SQLException e) {
               throw new RuntimeException(e);
            }
            if (dbApplicationInfo==null) {//não existe no banco, faz a gravação completa a partir do XML
               loadApp(applicationPackage,log);
            } else {
               updateApp(applicationPackage,dbApplicationInfo,log);
            }
         }
         return true;
      } catch (Exception e) {
         e.printStackTrace(log);
         return false;
      }
   }
      
   private void loadApp(String homePackage,PrintStream log) throws SAXException {
      ApplicationDescription.load(basePath,homePackage,log);
      techne.control.base.Classes.cleanTrees();//força rebuild dos trees
      techne.control.base.Classes.initFromDatabase(basePath,PadTela.FABRICA);
   }

   /**
    * The application name in the XML must match the database one, or a RuntimeException stops the
    * update. Version, classes and blocks are then updated in that order, blocks using the class
    * trees queried just before. The trees are rebuilt and the description is dropped and recreated
    * from XML.
    */
   private void updateApp(String homePackage,ApplicationDescription.ApplicationInfoDb dbApplicationInfo,PrintStream log) throws SAXException {
      ApplicationDescription.ApplicationInfoXml xmlApplicationInfo=ApplicationDescription.ApplicationInfoXml.read(homePackage,basePath);
      if (!StrLib.equalsString(xmlApplicationInfo.aplicacao,dbApplicationInfo.aplicacao)) {
         throw new RuntimeException(String.format("O nome da aplicação ('%s') não pode ser alterado ('%s')",dbApplicationInfo.aplicacao,xmlApplicationInfo.aplicacao));
      }
      TechneUpdate updater=new TechneUpdate(basePath,log);
      updater.updateAplicacao(homePackage,dbApplicationInfo.aplicacao,dbApplicationInfo.versao,xmlApplicationInfo.versao);
      updater.updateClasses(dbApplicationInfo.aplicacao,homePackage,basePath);
      ClassesTrees classest;
      try {
         classest=techne.control.base.Classes.query(basePath);
         updater.updateBlocos(dbApplicationInfo.aplicacao,homePackage,classest);//associa bloco da classe
         techne.control.base.Classes.cleanTrees();//força rebuild dos trees
         techne.control.base.Classes.initFromDatabase(basePath,PadTela.FABRICA);
      } catch (SQLException e) {
         throw new RuntimeException(e);
      }
      ApplicationDescription.clearApplication(dbApplicationInfo.aplicacao);
      ApplicationDescription.createFromXml(homePackage,basePath,log);
   }
   
   /**
    * Reads the "techne" classes XML whatever package is being loaded, and passes null as the
    * updater's first argument.
    */
   public ClassesUpdater getClassesUpdater() {
      String classesXmlFilePath=Paths.getClassesXmlFilePath("techne",basePath);
      Document doc;
      if (StrLib.isEmpty(basePath)) {
         doc=XmlLib.parseXml(classesXmlFilePath,Globals.classLoader);
      } else {
         doc=XmlLib.parseXml(classesXmlFilePath);
      }
      return new ClassesUpdater(null,doc);
   }
}
