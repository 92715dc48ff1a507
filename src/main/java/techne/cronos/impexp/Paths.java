/*
 * Builds the slash-separated path strings for an application's crodata tree, its block, trans and
 * menu folders, and the XML and config files under them. Each file-level helper chains the smaller
 * ones: data path, then folder, then the padrao subfolder, then the file name. An empty base path
 * yields a path rooted at the package folder, and a non-empty one is prefixed with
 * base/package/data. The FABRICA padrao adds no subfolder.
 */
package techne.cronos.impexp;

import techne.StrLib;
import techne.cronos.PadTela;

public class Paths {

	public static final String TECHNE_PACKAGE = "techne";

	/**
	 * Example: homePackage "a.b" with basePath "/x" gives "/x/a.b/data/a/b/crodata"; an empty
	 * basePath gives "a/b/crodata"; an empty homePackage falls back to techne, giving
	 * "techne/crodata".
	 */
	public static String getDataPath(final String homePackage,
			final String basePath) {

		boolean hasBasePath = !StrLib.isEmpty(basePath);

		// se não informou o base path
		// devemos usar o crodata na raiz do sistema de ficheiros
		// utilizando o Techne default package como base do path
		String hPackage = StrLib.isEmpty(homePackage) ? TECHNE_PACKAGE
				: homePackage;

		String croDataPath = String.format("%s/crodata",
				hPackage.replace('.', '/'));

		if (!hasBasePath)
			return croDataPath;

		// Gets the package with its dots kept, so this segment is the dotted name while the
		// crodata part uses slashes.
		String internalDataPath = getInternalDataPath(hPackage, basePath);

		return String.format("%s/%s", internalDataPath, croDataPath);
	}

	private static String getInternalDataPath(final String homePackage,
			final String basePath) {
		return String.format("%s/%s/data", basePath, homePackage);
	}

	public static String getBlocoPath(String dataPath) {
		return String.format("%s/block", dataPath);
	}

	public static String getBlocoPath(final String homePackage,
			final String basePath) {

		String dataPath = getDataPath(homePackage, basePath);

		return getBlocoPath(dataPath);
	}

	public static String getTransPath(String dataPath) {
		return String.format("%s/trans", dataPath);
	}

	public static String getMenuPath(String dataPath) {
		return String.format("%s/menu", dataPath);
	}

	public static String getMenuPath(final String homePackage,
			final String basePath) {

		String dataPath = getDataPath(homePackage, basePath);

		return getMenuPath(dataPath);
	}

	/**
	 * FABRICA reuses the menu folder itself; any other padrao adds a subfolder named by getNome,
	 * so a null padrao fails on that call.
	 */
	public static String getMenuPadraoPath(String menuPath, PadTela padrao) {
		if (padrao == PadTela.FABRICA)
			return menuPath;

		return String.format("%s/%s", menuPath, padrao.getNome());
	}

	public static String getMenuFilePath(String menuPadraoPath, String menu) {
		return String.format("%s/%s.xml", menuPadraoPath, menu);
	}

	public static String getMenuFilePath(final String homePackage,
			final String basePath, final PadTela padrao, String menuName) {

		String dataPath = getDataPath(homePackage, basePath);

		String menuPath = getMenuPath(dataPath);

		String menuPadraoPath = getMenuPadraoPath(menuPath, padrao);

		return getMenuFilePath(menuPadraoPath, menuName);
	}

	public static String getBlocoPadraoPath(String blocoPath, PadTela padrao) {
		if (padrao == PadTela.FABRICA)
			return blocoPath;

		return String.format("%s/%s", blocoPath, padrao.getNome());
	}

	public static String getBlocoPadraoPath(final String homePackage,
			final String basePath, PadTela padrao) {
		String blocoPath = getBlocoPath(homePackage, basePath);
		
		return getBlocoPadraoPath(blocoPath, padrao);
	}

	/**
	 * Unlike the menu and block variants, the modulo folder is always added: transPath/modulo for
	 * FABRICA, transPath/modulo/nome otherwise.
	 */
	public static String getModuloPadraoPath(String transPath, String modulo,
			PadTela padrao) {

		if (padrao == PadTela.FABRICA)
			return String.format("%s/%s", transPath, modulo);

		return String.format("%s/%s/%s", transPath, modulo, padrao.getNome());
	}

	/**
	 * With no base path the result is the bare file name "pkg.config.xml"; otherwise it is
	 * base/pkg/data/pkg.config.xml. homePackage is used as given, with no techne default.
	 */
	public static String getConfigXmlPath(final String applicationsBasePath,
			final String homePackage) {
		
		if (StrLib.isEmpty(applicationsBasePath))
			return String.format("%s.config.xml", homePackage);

		return String.format("%s/%s/data/%s.config.xml",
				applicationsBasePath, homePackage, homePackage);
	}
	
	public static String getClassesXmlFilePath(String dataPath) {
		return String.format("%s/classes.xml", dataPath);
	}
	
	public static String getClassesXmlFilePath(final String homePackage,
			final String basePath) {

		String dataPath = getDataPath(homePackage, basePath);

		return getClassesXmlFilePath(dataPath);
	}

	/**
	 * Keeps the package name as given, unlike getDataPath, which turns dots into slashes.
	 */
	public static String getClassesXmlJarPath(final String homePackage) {
		return String.format("%s/crodata/classes.xml", homePackage);		
	}

	public static String getApplicationXmlFilePath(final String homePackage,
			final String basePath) {
		if (StrLib.isEmpty(basePath))
			return String.format("%s.xml", homePackage);

		// %2$s appears twice, so the package names both the folder and the file:
		// base/pkg/cfg/pkg.xml.
		return String.format("%1$s/%2$s/cfg/%2$s.xml",
				basePath, homePackage);
	}

	public static String getBlocoFilePath(String blocoPadraoPath, String bloco) {
		return String.format("%s/%s.xml", blocoPadraoPath, bloco);
	}

	public static String getBlocoFilePath(final String homePackage,
			final String basePath, final PadTela padrao, final String bloco) {
		String blocoPadraoPath = getBlocoPadraoPath(homePackage, basePath,
				padrao);

		return getBlocoFilePath(blocoPadraoPath, bloco);
	}

	public static String getTransacaoFilePath(String moduloPadraoPath,
			String transacao) {
		return String.format("%s/%s.xml", moduloPadraoPath, transacao);
	}

	/**
	 * Example: empty basePath, package techne, modulo fin, FABRICA and transacao t1 give
	 * techne/crodata/trans/fin/t1.xml.
	 */
	public static String getTransacaoFilePath(final String homePackage,
			final String basePath, final String modulo, final PadTela padrao,
			final String transacao) {
		String dataPath = getDataPath(homePackage, basePath);
		String transPath = getTransPath(dataPath);
		String moduloPadraoPath = getModuloPadraoPath(transPath, modulo, padrao);

		return getTransacaoFilePath(moduloPadraoPath, transacao);
	}
}
