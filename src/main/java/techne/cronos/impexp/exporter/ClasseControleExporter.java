/*
 * Writes control classes to a classes XML file. With no application given, classes belonging to no
 * application go to the base data path with an empty contained-in map. For an application, its own
 * classes are written to its home package's data path, with the native classes passed as context
 * and a contained-in map built from them. cloneClassesOnly supplies both selections through a
 * filter.
 */
package techne.cronos.impexp.exporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

import techne.StrLib;
import techne.XmlLib;
import techne.control.Block;
import techne.control.base.ClasseControle;
import techne.control.base.ClassesTree;
import techne.cronos.impexp.Paths;
import techne.cronos.xml.ClasseControleXmlWriter;
import techne.data.description.ApplicationDescription;
import techne.library.Predicate;

/**
 * Classe que exporta Classes de Controle para o sistema de arquivos.
 */
public class ClasseControleExporter {
	/**
	 * Root directory under which the data paths are resolved.
	 */
	private String 			  basePath;
	private ClassesTree	classes;
	
	public ClasseControleExporter(String basePath, ClassesTree classes) {
		this.basePath = basePath;
		this.classes = classes;
	}
	
	/** Exporta Classes de Controle em um documento XML para o sistema de arquivos. */
	public void export(ApplicationDescription applicationDescription) {
		if (applicationDescription == null) {
			// Exporta classes nativas do sistema no "basePath".
			writeTechneClasses(basePath, classes);
		} else {
			writeApplicationClasses(basePath, applicationDescription.getName(), applicationDescription.getHomePackage(), classes);
		}
	}
	
	private static void writeTechneClasses(String applicationsBasePath, ClassesTree classes) {
		String dataPath = Paths.getDataPath(null, applicationsBasePath);
		ClassesTree techneClasses = cloneClassesOnly(classes, null);
		Map<ClasseControle, List<String>> mapContidoEm = new HashMap<ClasseControle, List<String>>();
		exportClasseControle(dataPath, techneClasses, techneClasses, mapContidoEm);
	}
	
	private static void writeApplicationClasses(String applicationsBasePath, String aplicacao, String homePackage, ClassesTree classes) {
		ClassesTree applicationClasses = cloneClassesOnly(classes, aplicacao);
		
		// Nothing is written when the filter finds no classes for this application.
		if (applicationClasses.isEmpty())
			return;
		
		String dataPath = Paths.getDataPath(homePackage, applicationsBasePath);
		ClassesTree techneClasses = cloneClassesOnly(classes, null);
		Map<ClasseControle, List<String>> mapContidoEm = ClasseControleXmlWriter.createContidoEm(techneClasses);				
		exportClasseControle(dataPath, techneClasses, applicationClasses, mapContidoEm);
	}
	
	public static ClassesTree cloneClassesOnly(ClassesTree classes, final String aplicacao) {
		Predicate<ClasseControle> condition = new Predicate<ClasseControle>() {
			@Override
			public boolean apply(ClasseControle classeControle) {
				// A class named "component" is always kept; any other class is kept when its
				// application matches aplicacao and it is not the Block class.
				return "component".equals(classeControle.getNome()) || 
						(StrLib.equalsString(aplicacao, classeControle.getAplicacao()) &&
						 !Block.class.getName().equals(classeControle.getClassName()));
			}
		};
		return classes.filter(condition);
	}
	
	private static void exportClasseControle(String dataPath, ClassesTree allClasses, ClassesTree classes, Map<ClasseControle, List<String>> mapContidoEm) {
		Document doc = ClasseControleXmlWriter.write(allClasses, classes, mapContidoEm);
		String classesXmlFilePath = Paths.getClassesXmlFilePath(dataPath);
		File file = new File(classesXmlFilePath);
		File fileDir = file.getParentFile();
    	// Logs only when the directory is still missing after the mkdirs attempt.
    	if (!fileDir.mkdirs() && !fileDir.exists())
    		LoggerFactory.getLogger(ClasseControleExporter.class.getName()).info("Não foi possível criar o diretório \"" + fileDir.getName() + "\"");
		// An IOException while writing is rethrown as an unchecked RuntimeException.
		try(FileOutputStream out = new FileOutputStream(file)) {
			XmlLib.printUTF8(doc, out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
