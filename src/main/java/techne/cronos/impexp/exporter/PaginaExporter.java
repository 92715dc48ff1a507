/*
 * Exports a page's transactions as files under the application's data directory. The public export
 * first resolves the transaction directory. It then queries the page's transaction rows once, for
 * the application and, when one exists, its factory application. Each row is written through
 * Transacao.export into a module/pattern subdirectory. The rows, keyed by application id, sit in
 * one map that both passes share, and a failure on one transaction is reported without stopping
 * the rest.
 */
package techne.cronos.impexp.exporter;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import techne.StrLib;
import techne.control.base.Classes;
import techne.control.base.ClassesTree;
import techne.control.base.ClassesTrees;
import techne.cronos.PadTela;
import techne.cronos.impexp.Paths;
import techne.cronos.impexp.entities.Transacao;
import techne.data.description.ApplicationDescription;
import techne.layout.db.ILayoutConnection;
import techne.layout.db.LayoutConnection;

public class PaginaExporter {
	private String basePath;
	/**
	 * Project classes: supplies the page through getClasses() and is passed on to every
	 * Transacao.export call.
	 */
	private ClassesTrees classest;

	public PaginaExporter(String basePath, ClassesTrees classest) {
		this.basePath = basePath;
		this.classest = classest;
	}

	/**
	 * Returns rows keyed by application id. Without a factory application there is one entry, from
	 * queryTransacoes. With one, the application and its factory each get an entry, both from
	 * queryTransacoesCustom.
	 */
	public static Map<Integer, List<Object[]>> queryTransacoes(ApplicationDescription applicationDescription, ClassesTree classes) throws SQLException {
		UUID pageId = Classes.getPagina(classes).getId();
		ILayoutConnection cn = LayoutConnection.get();
		ApplicationDescription factoryApplicationDescription = applicationDescription.getFactoryApplicationDescription();

		HashMap<Integer, List<Object[]>> records = new HashMap<>();
		if (factoryApplicationDescription == null) {
			records.put(applicationDescription.getId(), cn.queryTransacoes(pageId, applicationDescription.getId()));
		} else {
			records.put(applicationDescription.getId(), cn.queryTransacoesCustom(pageId, applicationDescription.getId()));
			records.put(factoryApplicationDescription.getId(), cn.queryTransacoesCustom(pageId, factoryApplicationDescription.getId()));
		}
		return records;
	}

	public void export(ApplicationDescription applicationDescription) throws SQLException {
		String dataPath = Paths.getDataPath(applicationDescription.getHomePackage(), basePath);
		String transPath = Paths.getTransPath(dataPath);

		// Queried once: the map holds both ids, so the factory pass below reads from this same
		// result.
		Map<Integer, List<Object[]>> map = queryTransacoes(applicationDescription, classest.getClasses());
		export(applicationDescription, transPath, map);

		ApplicationDescription factoryApplicationDescription = applicationDescription.getFactoryApplicationDescription();
		if (factoryApplicationDescription != null) {
			export(factoryApplicationDescription, transPath, map);
		}
	}

	/**
	 * Each row is read by position: module at 0, pattern name at 1, transaction at 2. An empty
	 * pattern name maps to PadTela.FABRICA.
	 */
	private void export(ApplicationDescription applicationDescription, String transPath, Map<Integer, List<Object[]>> map) {
		List<Object[]> transacoes = map.get(applicationDescription.getId());
		for (Object[] rec : transacoes) {
			String modulo = (String) rec[0];
			String nomePadTela = (String) rec[1];
			PadTela padTela = StrLib.isEmpty(nomePadTela) ? PadTela.FABRICA : PadTela.get(nomePadTela);
			String transacao = (String) rec[2];
			export(applicationDescription.getName(), modulo, transacao, padTela, transPath);
		}
	}

	private void export(String aplicacao, String modulo, String transacao, PadTela padTela, String transPath) {
		String moduloPadraoPath = Paths.getModuloPadraoPath(transPath, modulo, padTela);
		// Creates the module/pattern directory and any missing parents before the transaction file
		// is written.
		new File(moduloPadraoPath).mkdirs();

		String transacaoFilePath = Paths.getTransacaoFilePath(moduloPadraoPath, transacao);
		System.out.printf("Exportando transação %s...%n", transacaoFilePath);
		// Any Throwable is caught, so a failing transaction only prints an error line and stack
		// trace while the caller's loop goes on with the next row.
		try {
			Transacao.export(aplicacao, transacao, modulo, padTela, transacaoFilePath, classest);
		} catch (Throwable t) {
			String msg = t.getMessage();
			// A null or blank message falls back to the exception class name, so the error line is
			// never left without a cause.
			if (msg == null || msg.trim().length() == 0)
				msg = t.getClass().getName();
			System.err.printf("ERRO (%s.%s:%s): %s%n", modulo, transacao, padTela, msg);
			t.printStackTrace(System.err);
		}
	}
}
