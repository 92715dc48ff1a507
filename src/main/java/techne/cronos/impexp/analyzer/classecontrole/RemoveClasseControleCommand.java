/*
 * Wraps one control class of the current application that is absent from the proposed tree;
 * execute removes it through ClasseControleDao, then logs its full name.
 */
package techne.cronos.impexp.analyzer.classecontrole;

import java.io.PrintStream;
import java.sql.SQLException;

import techne.control.base.ClasseControle;
import techne.cronos.impexp.ClasseControleDao;

/**
 * Essa classe é responsável por remover classes de controle da tabela de classes de controle
 */
public class RemoveClasseControleCommand implements IClasseControleCommand {

	private ClasseControle cc;
	private String fullName;
	/**
	 * Root distance measured in the current tree, exposed only through the getter.
	 */
	private int rootDistance;

	public int getRootDistance() {
		return rootDistance;
	}

	public RemoveClasseControleCommand(ClasseControle cc, int rootDistance, String fullName) {
		this.cc = cc;
		this.rootDistance = rootDistance;
		this.fullName = fullName;
	}
	
	@Override
	public void execute(ClasseControleDao dao, PrintStream log) throws SQLException {
		// The log line is printed only if the removal returns without an SQLException.
		dao.remove(cc);
		log.printf("Classe %s foi removida%n", fullName); //$NON-NLS-1$
	}

	@Override
	public String getDbaccessControle() {
		return (cc != null) ? cc.getDbaccess() : "";
	}

}
