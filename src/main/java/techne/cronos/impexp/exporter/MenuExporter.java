/*
 * Writes one XML file per menu entry and screen pattern, using the transaction export in the
 * entities Menu class. Entries of the application itself are exported first. Without a factory
 * application only the FABRICA pattern is exported; with one, every pattern is exported. Then the
 * factory application's entries are exported for non-FABRICA patterns only, into the same menu
 * path. A failure on one file is printed and the loop continues.
 */
package techne.cronos.impexp.exporter;

import java.io.File;
import java.sql.SQLException;

import techne.control.base.ClassesTrees;
import techne.cronos.Menu;
import techne.cronos.PadTela;
import techne.cronos.impexp.Paths;
import techne.data.description.ApplicationDescription;
import techne.layout.db.ILayoutConnection;
import techne.layout.db.LayoutConnection;

public class MenuExporter {
	private String	  basePath;
	private ClassesTrees classest;

	public MenuExporter(String basePath, ClassesTrees classest) {
		this.basePath = basePath;
		this.classest = classest;
	}
	
	public void export(ApplicationDescription applicationDescription) throws SQLException {
		String menuPath = Paths.getMenuPath(applicationDescription.getHomePackage(), basePath);
		ApplicationDescription factoryApplicationDescription = applicationDescription.getFactoryApplicationDescription();
		ILayoutConnection cn = LayoutConnection.get();
		Integer aplicacaoId = applicationDescription.getId();

		for (Object[] menuObj : cn.queryMenu(aplicacaoId)) {
			Menu menu = new Menu(menuObj);
			// Menu entries that point to no transaction have nothing to export.
			if (menu.getTransacao() == null)
				continue;
			for (PadTela padrao : cn.queryTransacaoPadroes(aplicacaoId, menu.getModulo(), menu.getTransacao())) {
				// Without a factory application, only the FABRICA pattern of each entry is
				// exported.
				if (applicationDescription.getFactoryApplicationDescription() == null && padrao != PadTela.FABRICA)
					continue;

				String menuPadraoPath = Paths.getMenuPadraoPath(menuPath, padrao);
				new File(menuPadraoPath).mkdirs();

				String menuFilePath = Paths.getMenuFilePath(menuPadraoPath, menu.getMenu());
				System.out.printf("Exportando menu %s...%n", menuFilePath);
				try {
					techne.cronos.impexp.entities.Menu.export(menu.getSistema(), menu.getModulo(), menu.getTransacao(), padrao, menuFilePath, classest);
				}
				catch(Exception e) {
					printError(e, menu.getMenu(), padrao);
				}
			}
		}
		if (factoryApplicationDescription != null) {
			for (Object[] menuObj : cn.queryMenu(factoryApplicationDescription.getId())) {
				Menu menu = new Menu(menuObj);
				if (menu.getTransacao() == null)
					continue;
				for (PadTela padrao : cn.queryTransacaoPadroes(factoryApplicationDescription.getId(), menu.getModulo(), menu.getTransacao())) {
					// FABRICA files of the factory application's menus are skipped; only the
					// custom patterns are exported here.
					if (padrao == PadTela.FABRICA)
						continue;

					String menuPadraoPath = Paths.getMenuPadraoPath(menuPath, padrao);
					new File(menuPadraoPath).mkdirs();

					String menuFilePath = Paths.getMenuFilePath(menuPadraoPath, menu.getMenu());
					System.out.printf("Exportando menu %s...%n", menuFilePath);
					try {
						techne.cronos.impexp.entities.Menu.export(menu.getSistema(), menu.getModulo(), menu.getTransacao(), padrao, menuFilePath, classest);
					}
					catch(Exception e) {
						printError(e, menu.getMenu(), padrao);
					}
				}
			}
		}
	}

	/**
	 * Prints the menu, the pattern (FABRICA is shown as [DEFAULT]) and the message, or the
	 * exception class name when the message is null or blank, followed by the stack trace.
	 */
	private void printError(Throwable t, String menu, PadTela padrao) {
		boolean fabrica = padrao == PadTela.FABRICA;
		String msg = t.getMessage();
		if (msg == null || msg.trim().length() == 0)
			msg = t.getClass().getName();
		System.err.printf("ERRO MENU (%s:%s): %s%n", menu, fabrica ? "[DEFAULT]" : padrao, msg);
		t.printStackTrace(System.err);
	}
}
