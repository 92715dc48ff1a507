/*
 * Builds a ClassesTree from classes.xml documents and, through load, can also write it to the
 * layout database. Documents are gathered into a map keyed by application name, where the null key
 * stands for the base classes. read(Map, handler) loads that null entry before the named ones and
 * commits the XML reader only after every document is read. The handler hook lets callers log each
 * entry, including ones whose file is missing.
 */
package techne.cronos.impexp.loaders;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

import techne.Globals;
import techne.StrLib;
import techne.XmlLib;
import techne.control.base.ClasseControleDatabaseWriter;
import techne.control.base.ClassesTree;
import techne.cronos.impexp.Paths;
import techne.cronos.xml.ClasseControleXmlReader;
import techne.data.description.IApplication;
import techne.layout.db.ILayoutConnection;
import techne.layout.db.LayoutConnection;

public class ClasseLoader {
	/**
	 * Called once per map entry before it is read, with a null doc when the file did not exist.
	 */
	public static interface IReadHandler {
		void applicationClassesXmlRead(String applicationName, Document doc);
	}

	public static <D extends IApplication> ClassesTree read(String basePath, List<D> applications, boolean loadBaseClasses) {
		final Logger logger = LoggerFactory.getLogger(ClasseLoader.class.getName());
		// LinkedHashMap keeps insertion order, so applications are read in list order. A repeated
		// name overwrites the earlier document but keeps its first position.
		LinkedHashMap<String, Document> docs = new LinkedHashMap<>();
		// The resolved paths are used only in the log messages below.
		HashMap<String, String> paths = new HashMap<>();

		String applicationName = null;
		String homePackage = null;
		// The null-keyed base entry is added either way; loadBaseClasses only decides whether it
		// receives basePath or null.
		readXmlToMap(loadBaseClasses ? basePath : null, applicationName, homePackage, docs, paths);

		for (IApplication application : applications) {
			readXmlToMap(basePath, application.getName(), application.getHomePackage(), docs, paths);
		}

		return read(docs, new IReadHandler() {
			@Override
			public void applicationClassesXmlRead(String applicationName, Document doc) {
				String msg;
				if (doc == null) {
					msg = "[classes.xml] da aplicação '%s' não existe (%s)";
				} else {
					msg = "Carregando [classes.xml] da aplicação '%s' (%s)";
				}
				logger.info(String.format(msg, applicationName, paths.get(applicationName)));
			}
		});
	}

	/**
	 * Stores the document, or null when the file is absent, with its path under applicationName,
	 * overwriting any earlier entry for that name.
	 */
	private static void readXmlToMap(String basePath, String applicationName, String homePackage, Map<String, Document> docs, Map<String, String> paths) {
		//sem basePath, o classes.xml é lido pelo ClassLoader do Classpath
		String classesFilePath = Paths.getClassesXmlFilePath(homePackage, basePath);
		Document doc;
		String canonicalPath;
		if (StrLib.isEmpty(basePath)) {
			doc = XmlLib.parseXml(classesFilePath, Globals.classLoader);
			canonicalPath = classesFilePath;
		} else {
			File f = new File(classesFilePath);
			try {
				// A missing file yields a null document rather than an error; an IOException here
				// is rethrown unchecked.
				doc = f.exists() ? XmlLib.parseXml(f) : null;
				canonicalPath = f.getCanonicalPath();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		docs.put(applicationName, doc);
		paths.put(applicationName, canonicalPath);
	}

	public static <D extends IApplication> ClassesTree read(Map<String, Document> docs, ClasseLoader.IReadHandler readHandler) {
		ClassesTree classes = new ClassesTree();
		ClasseControleXmlReader classeReader = new ClasseControleXmlReader(classes);

		String applicationName = null;
		// Base classes are read before any application; the loop below skips the null key so they
		// are not read twice.
		if (docs.containsKey(applicationName)) {
			treeLoad(docs, applicationName, classeReader, readHandler);
		}
		for (String name : docs.keySet()) {
			if (name == null) {
				continue;
			}
			treeLoad(docs, name, classeReader, readHandler);
		}
		// Commits once, after all documents have been read into the same reader.
		classeReader.commit();

		return classes;
	}

	private static void treeLoad(Map<String, Document> docs, String applicationName, ClasseControleXmlReader classeReader, IReadHandler readHandler) {
		Document doc = docs.get(applicationName);
		if (readHandler != null) {
			readHandler.applicationClassesXmlRead(applicationName, doc);
		}
		if (doc != null) {
			classeReader.read(doc, applicationName);
		}
	}

	/**
	 * Reads one file as the null-keyed base entry, with no logging handler, then writes the
	 * resulting tree to the layout database before returning it.
	 */
	public static ClassesTree load(String classesFilePath) throws SQLException {
		String application = null;
		HashMap<String, Document> map = new HashMap<>();
		map.put(application, XmlLib.parseXml(classesFilePath));
		ClassesTree classes = read(map, null);
		ILayoutConnection cn = LayoutConnection.get();
		new ClasseControleDatabaseWriter(cn, classes).write();

		return classes;
	}

}
