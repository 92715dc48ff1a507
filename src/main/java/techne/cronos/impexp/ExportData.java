package techne.cronos.impexp;

import java.util.Map;

import techne.ConnectionInfo;
import techne.JavaAppLib;
import techne.StrLib;
import techne.control.base.Classes;
import techne.control.base.ClassesTrees;
import techne.cronos.impexp.exporter.BlocoExporter;
import techne.cronos.impexp.exporter.ClasseControleExporter;
import techne.cronos.impexp.exporter.ConfigExporter;
import techne.cronos.impexp.exporter.MenuExporter;
import techne.cronos.impexp.exporter.PaginaExporter;
import techne.cronos.xml.AplicacaoXml;
import techne.data.description.ApplicationDescription;
import techne.io.ZipUtil;

/**
 * Operação "export" do DataManager: grava em -data as classes do techne e, para cada pacote de
 * -packages, a aplicação, suas classes, blocos, páginas e menus, no formato que LoadData lê.
 */
public class ExportData {

	public static void main(String[] args) throws Throwable {
		Map<String, String> margs = JavaAppLib.getArgumentsMap(args);
		ConnectionInfo.get(margs).register("jdbc/Cronos");
		String basePath = margs.get("data");
		String argPackages = margs.get("packages");
		if (StrLib.isEmpty(argPackages)) {
			throw new RuntimeException("Argumento -packages não informado");
		}

		// Registers every stored application, so a customised one finds its factory.
		ApplicationDescription.getApplicationsFromDatabase();
		ClassesTrees classest = Classes.query(basePath);
		new ClasseControleExporter(basePath, classest.getClasses()).export(null);

		for (String applicationPackage : argPackages.split(",")) {
			ApplicationDescription application = ApplicationDescription.createFromDb(applicationPackage);
			System.out.printf("Exportando aplicação %s [%s]...%n", application.getName(), applicationPackage);
			// Block instances in pages are read through the shared class trees.
			Classes.init(application.getName());
			new AplicacaoXml(basePath).export(application);
			new ClasseControleExporter(basePath, classest.getClasses()).export(application);
			new BlocoExporter(basePath, classest).export(application);
			new PaginaExporter(basePath, classest).export(application);
			new MenuExporter(basePath, classest).export(application);
			new ConfigExporter(basePath).export(application);
		}

		String zipFile = margs.get("zip");
		if (!StrLib.isEmpty(zipFile)) {
			ZipUtil.zipDirContent(basePath, zipFile);
		}
	}
}
