/*
 * Exports the blocos of an application as one XML file each under basePath. queryBlocos collects
 * records of bloco name and pattern name; the public export maps each record to a pattern and a
 * directory; the private overloads open the file and serialize the description after a plugin
 * property update.
 */
package techne.cronos.impexp.exporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

import techne.StrLib;
import techne.XmlLib;
import techne.control.base.ClassesTrees;
import techne.control.base.Componente;
import techne.control.description.BlocoDescription;
import techne.cronos.PadTela;
import techne.cronos.impexp.Paths;
import techne.cronos.xml.BlocoLayoutXmlWriter;
import techne.data.description.ApplicationDescription;
import techne.layout.db.ILayoutConnection;
import techne.layout.db.LayoutConnection;
import techne.plugin.PluginPropriedades;

public class BlocoExporter {
	private String	            basePath;
	private ClassesTrees	    classest;

	public BlocoExporter(String basePath, ClassesTrees classest) {
		this.basePath = basePath;
		this.classest = classest;
	}

	/**
	 * Without a factory application, this returns the application's blocos. With one, it returns
	 * the bloco-pattern records of both the application and its factory application; column 0 is
	 * the bloco and column 1 the pattern name.
	 */
	public static List<Object[]> queryBlocos(ApplicationDescription applicationDescription) throws SQLException {
		final ILayoutConnection cn = LayoutConnection.get();
		ApplicationDescription factoryApplicationDescription = applicationDescription.getFactoryApplicationDescription();
		List<Object[]> records = new ArrayList<>();
		if (factoryApplicationDescription == null) 
			records.addAll(cn.queryBlocos(applicationDescription.getId()));
		else {
			records.addAll(cn.queryBlocoPadroes(applicationDescription.getId()));
			records.addAll(cn.queryBlocoPadroes(factoryApplicationDescription.getId()));
		}
		return records;
	}
	
	public void export(ApplicationDescription applicationDescription) throws SQLException {
		String blocoPath = Paths.getBlocoPath(applicationDescription.getHomePackage(), basePath);

		for (Object[] recBloco : queryBlocos(applicationDescription)) {
			String bloco = (String) recBloco[0];
			String nomePadrao = (String) recBloco[1];
			// An empty pattern name means the FABRICA pattern.
			PadTela padrao = StrLib.isEmpty(nomePadrao) ? PadTela.FABRICA : PadTela.get(nomePadrao);
			export(bloco, padrao, blocoPath);
		}

	}

	private void export(String bloco, PadTela padrao, String blocoPath) {
		String blocoPadraoPath = Paths.getBlocoPadraoPath(blocoPath, padrao);
		File bpp = new File(blocoPadraoPath);
    	// mkdirs returns false when the directory already exists, so a message is logged only if
    	// the directory is still missing.
    	if (!bpp.mkdirs() && !bpp.exists())
    		LoggerFactory.getLogger(ClasseControleExporter.class.getName()).info("Não foi possível criar o arquivo \"" + bpp.getName() + "\"");
		String filePath = Paths.getBlocoFilePath(blocoPadraoPath, bloco);
		System.out.printf("Exportando bloco %s...%n", filePath);
		// IO and SQL errors are printed and rethrown unchecked, which stops the loop over the
		// remaining blocos.
		try (FileOutputStream stream = new FileOutputStream(filePath)) {
			export(bloco, padrao, stream);
		} catch (IOException | SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	private void export(String bloco, PadTela padrao, OutputStream out) throws IOException, SQLException {
		BlocoDescription blocoDescription = BlocoDescription.create(bloco, padrao, classest);

		// A null description writes nothing, so the file opened above is left empty.
		if (blocoDescription != null) {
			PluginPropriedades plugin = new PluginPropriedades();
			for (Componente c : blocoDescription.getComponentes())
				plugin.updatePropriedades(c);
			
			Document doc = BlocoLayoutXmlWriter.createDocument(blocoDescription, classest);
			XmlLib.printUTF8(doc, out);
		}
	}

}
