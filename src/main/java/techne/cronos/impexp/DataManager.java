/*
 * Command-line entry point that runs the maintenance operations named in -op, in the order given,
 * delegating to CreateCronosDB, Usuario, LoadApp, LoadData and ExportData with the full argument
 * array. Version and help requests print and exit before any operation runs, and a missing or
 * unknown operation prints the usage text and exits with status -1. packageAnalizer orders
 * requested packages through TechneUpdate and returns false with a message in errorMsg when the
 * result does not match the request.
 */
package techne.cronos.impexp;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import techne.CronosVersion;
import techne.Globals;
import techne.JavaAppLib;
import techne.StrLib;
import techne.TechneException;
import techne.cronos.Usuario;
import techne.cronos.db.CreateCronosDB;

public class DataManager {

	private final static Logger LOGGER = LoggerFactory.getLogger(DataManager.class.getName());
	private final static String CURRENT_VERSION = String.format("CRONOS_VERSION : %s [%s, %s]", Globals.CRONOS_VERSION.toString(), CronosVersion.getBuiltTimestamp(), CronosVersion.getBuiltGitHash());
	private static final String DEFAULT_MSG = "Favor informar pelo menos uma operação desejada com -op ou -help para ajuda.\nOpções: [createdb, createusers, loadapp, import, export]";
	private static final List<String> allowedOps = Arrays.asList(new String[] { "createdb", "createusers", "loadapp", "import", "export" });

	public static void main(String[] args) throws Throwable {

		PrintStream log = System.out;
		
		if (args.length < 1) {
			log.println(DEFAULT_MSG);
			System.exit(-1);
		}

		long begin = System.currentTimeMillis();
		
		Map<String, String> margs = JavaAppLib.getArgumentsMap(args);
		
		// Version and help both end the process with status -1, the same status used for errors.
		if (margs.containsKey("version")) {
			logHeader(CURRENT_VERSION);
			System.exit(-1);
		}

		if (margs.containsKey("help")) {
			String helpOpt = margs.get("help");
			// Help values are matched by substring, so -help createdb,import prints both guides;
			// an empty value prints the general guide.
			if (helpOpt.contains("createdb")) JavaAppLib.printResource(log, "techne/cronos/db/CreateCronosDB.md");
			if (helpOpt.contains("createusers")) JavaAppLib.printResource(log, "techne/cronos/Usuario.md");
			if (helpOpt.contains("loadapp")) JavaAppLib.printResource(log, "techne/cronos/LoadApp.md");
			if (helpOpt.contains("import")) JavaAppLib.printResource(log, "techne/cronos/impexp/LoadData.md");
			if (helpOpt.contains("export")) JavaAppLib.printResource(log, "techne/cronos/impexp/ExportData.md");
			if (StrLib.isEmpty(helpOpt)) JavaAppLib.printResource(log, "techne/cronos/impexp/DataManager.md");
			System.exit(-1);
		}
		
		String operation = margs.get("op");
		if (StrLib.isEmpty(operation)) {
			log.println(DEFAULT_MSG);
			System.exit(-1);
		}

		// Names are split on commas without trimming, so createdb, import yields " import", which
		// fails the exact check below.
		List<String> operationsList = Arrays.asList(operation.split(","));

		LOGGER.info(String.format("\n%s\n", CURRENT_VERSION));
		
		for (String op : operationsList) {

			// An unknown name exits here, after any earlier operations in the list have already
			// run.
			if (allowedOps.contains(op)) {

				// Because op is one exact allowed name, each pass runs exactly one of the
				// following blocks.
				if (op.contains("createdb")) {
					logOption("createdb");
					CreateCronosDB.main(args);
				}

				if (op.contains("createusers")) {
					logOption("createusers");
					Usuario.main(args);
				}

				if (op.contains("loadapp") && !op.contains("import")) {
					// loadapp first applies the database patcher, then loads the application.
					LOGGER.info("\nExecutando 'patcher' de banco de dados...");
					CreateCronosDB.updateDB(args);

					logOption("loadapp");
					LoadApp.main(args, log);
				}

				if (op.contains("import")) {
					logOption("import");
					LoadData.main(args, log);
				}

				if (op.contains("export")) {
					logOption("export");
					ExportData.main(args);
				}

			} else {
				log.println(DEFAULT_MSG);
				System.exit(-1);
			}
		}

		// For example, 2500 ms elapsed prints 2.5 seconds.
		double elapsedSeconds = (System.currentTimeMillis() - begin) / 1000.0;
		log.format("Tempo total de execução: %s segundos\n", elapsedSeconds);
	}
	
	private static void logOption(String option) {
		logHeader(String.format("Executando '%s'...", option));
	}
	
	private static void logHeader(String header) {
		LOGGER.info("------------------------------------------------------------------------");
		LOGGER.info(header);
		LOGGER.info("------------------------------------------------------------------------");
		LOGGER.info("");
	}
	
	public static boolean packageAnalizer(List<String> applicationPackages, StringBuilder errorMsg, String argPackages, String updatePath) {
		boolean success = true;
		
		TechneUpdate updater = new TechneUpdate(updatePath, System.out);
		List<String> applicationPackagesList = Arrays.asList(argPackages.split(","));

		try {
			// A size difference between ordered and requested packages signals a missing or extra
			// package.
			applicationPackages.addAll(updater.orderPackages(applicationPackagesList));
			
			if (applicationPackages.size() != applicationPackagesList.size()) {
				// Reports only the first requested name absent from the ordered list, then stops.
				for(String appPack : applicationPackagesList) {
					if(! applicationPackages.contains(appPack)) {
						errorMsg.append(String.format("Pacote informado não encontrado: %s", appPack));
						success = false;
						break;
					}
				}

				// Sizes differ although every requested name was found, for example a,a requested
				// with only [a] returned, so both lists are reported.
				if (success) {
					errorMsg.append(String.format("Pacotes informados diferentes de encontrados:\n Informado: %s\n Encontrado:%s\n", argPackages,
							Arrays.toString(applicationPackages.toArray())));
					success = false;
				}
			}
			
		} catch (TechneException e) {
			// Ordering failures become the error message and a false result instead of
			// propagating.
			errorMsg.append(String.format("%s", e.getMessage()));
			success = false;
		}

		return success;
	}
}
