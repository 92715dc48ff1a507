package techne.cronos.impexp;

import java.io.PrintStream;
import java.util.List;
import java.util.Map;

import techne.ConnectionInfo;
import techne.JavaAppLib;
import techne.data.description.ApplicationDescription;
import techne.layout.db.LayoutConnection;

/**
 * Operação "import" do DataManager: atualiza no banco do Cronos as classes do techne e as
 * aplicações de -packages a partir dos arquivos em -data (o formato que ExportData grava).
 */
public class LoadData {

	public static void main(String[] args, PrintStream log) throws Throwable {
		Map<String, String> margs = JavaAppLib.getArgumentsMap(args);
		ConnectionInfo.get(margs).register("jdbc/Cronos");
		String basePath = margs.get("data");
		List<String> packages = LoadApp.packages(margs, basePath);

		TechneUpdate updater = new TechneUpdate(basePath, log);
		updater.updateBaseClasses();
		for (String applicationPackage : packages) {
			ApplicationDescription.createFromXml(applicationPackage, basePath, log);
			updater.update(applicationPackage, false);
		}
		LayoutConnection.get().commit();
	}
}
