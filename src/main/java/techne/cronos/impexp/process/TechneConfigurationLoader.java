package techne.cronos.impexp.process;

import java.io.PrintStream;
import java.sql.SQLException;
import java.util.List;

import techne.control.base.ClasseControleDatabaseWriter;
import techne.control.base.Classes;
import techne.control.base.ClassesTree;
import techne.control.base.ClassesTrees;
import techne.cronos.impexp.entities.Aplicacao;
import techne.cronos.impexp.entities.Bloco;
import techne.cronos.impexp.entities.Menu;
import techne.cronos.impexp.entities.Transacao;
import techne.cronos.impexp.loaders.ClasseLoader;
import techne.data.description.IApplication;
import techne.layout.XmlReader;
import techne.layout.db.ILayoutConnection;
import techne.layout.db.LayoutConnection;

public class TechneConfigurationLoader {
	private List<IApplication> applications;
	private String basePath;
	private PrintStream log;

	public <D extends IApplication> TechneConfigurationLoader(List<D> applications, String basePath, PrintStream log) {
		// The list is only iterated here and never added to, so treating List<D> as
		// List<IApplication> holds.
		this.applications = (List<IApplication>) applications;
		this.basePath = basePath;
		this.log = log;
	}

	/**
	 * Lê os classes.xml das aplicações, grava as classes de Controle no banco de dados e consulta o acervo
	 * resultante.
	 *
	 * @param loadBaseClasses   flag para carregar/atualizar as classes de Controle básicos do TECHNE
	 * @return o projeto (acervo de classes) com {@link ClassesTrees}
	 * @throws SQLException
	 */
	public ClassesTrees loadClasses(boolean loadBaseClasses) throws SQLException {
		// Order matters: read the XML, write the classes to the database, then query them back.
		// The result reflects the database, not only the XML just read.
		ClassesTree classes = ClasseLoader.read(basePath, applications, loadBaseClasses);
		ILayoutConnection cn = LayoutConnection.get();
		new ClasseControleDatabaseWriter(cn, classes).write();
		return Classes.query(basePath);
	}

	/**
	 * Realiza o carregamento de todos os blocos de Página.
	 *
	 * @param classest o projeto (descrição de todas as aplicações)
	 * @throws SQLException
	 */
	public void loadAllBlocos(ClassesTrees classest) throws SQLException {
		ILayoutConnection cn = LayoutConnection.get();
		Bloco b = new Bloco(cn);
		for (IApplication application : this.applications) {
			// One handler and one XmlReader per application, rooted at basePath and that
			// application's home package.
			XmlReader.IBlocoHandler handler = b.createBlocoHandler(application.getName(), false, classest, log);
			new XmlReader(basePath, application.getHomePackage()).readBlocos(handler);
		}
	}

	/**
	 * Carrega o XML de cada uma das aplicações configuradas.
	 */
	public void loadDataTablesXml() {
		for (IApplication application : this.applications) {
			Aplicacao.loadApplicationXml(application, this.basePath, this.log);
		}
	}

	/**
	 * Realiza o carregamento de todas as transações das aplicações configuradas.
	 *
	 * @param classest o projeto (descrição de todas as aplicações)
	 *
	 * @return o número de erros ocorridos durante o carregamento das transações
	 */
	public int loadAllPages(ClassesTrees classest) {
		int errorCount = 0;
		for (IApplication application : this.applications) {
			// A new Transacao is built for each application, so state from one application is not
			// carried into the next.
			Transacao transacao = new Transacao(application.getName(), false);
			XmlReader.ITransacaoHandler transacaoHandler = Transacao.createTransacaoHandler(transacao, classest, this.log, false);
			// Errors are summed across all applications. Errors in one application do not stop the
			// others from loading.
			errorCount += new XmlReader(this.basePath, application.getHomePackage()).readTransacoes(transacaoHandler, false);
		}
		return errorCount;
	}

	/**
	 * Realiza o carregamento dos menus
	 * @param classest o projeto (descrição de todas as aplicações)
	 */
	public void loadAllMenus(ClassesTrees classest) {
		for (IApplication application : this.applications) {
			// Menus are read per application in list order. Nothing is returned or counted here.
			XmlReader.IMenuHandler menuHandler = Menu.createMenuHandler(application.getName(), classest, this.log);
			new XmlReader(this.basePath, application.getHomePackage()).readMenus(menuHandler);
		}
	}

}
