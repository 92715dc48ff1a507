package techne.cronos.impexp;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import techne.ConnectionInfo;
import techne.Globals;
import techne.JavaAppLib;
import techne.StrLib;
import techne.data.description.ApplicationDescription;
import techne.layout.db.LayoutConnection;
import techne.web.debug.command.ApplicationLoader;

/**
 * Operação "loadapp" do DataManager: carrega no banco do Cronos as classes do techne e as
 * aplicações de -packages, lidas de -data (ou do class path, sem -data).
 */
public class LoadApp {

	public static void main(String[] args, PrintStream log) throws Throwable {
		Map<String, String> margs = JavaAppLib.getArgumentsMap(args);
		ConnectionInfo.get(margs).register("jdbc/Cronos");
		String basePath = margs.get("data");

		Globals.APPLICATIONS_PACKAGES = packages(margs, basePath).toArray(new String[0]);
		// Registers every stored application, so TechneUpdate finds the one it updates.
		ApplicationDescription.getApplicationsFromDatabase();

		// ApplicationLoader only prints its errors; a failed load is undone.
		if (!new ApplicationLoader(basePath).loadAll(log)) {
			LayoutConnection.get().rollback();
			throw new RuntimeException("Carga das aplicações não concluída, alterações desfeitas.");
		}
		LayoutConnection.get().commit();
	}

	/**
	 * Pacotes de -packages, as aplicações de fábrica antes das que as customizam.
	 */
	static List<String> packages(Map<String, String> margs, String basePath) {
		String argPackages = margs.get("packages");
		if (StrLib.isEmpty(argPackages)) {
			throw new RuntimeException("Argumento -packages não informado");
		}
		List<String> packages = new ArrayList<String>();
		StringBuilder errorMsg = new StringBuilder();
		if (!DataManager.packageAnalizer(packages, errorMsg, argPackages, basePath)) {
			throw new RuntimeException(errorMsg.toString());
		}
		return packages;
	}
}
