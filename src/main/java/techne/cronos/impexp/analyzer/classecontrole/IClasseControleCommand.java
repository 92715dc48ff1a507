package techne.cronos.impexp.analyzer.classecontrole;

import java.io.PrintStream;
import java.sql.SQLException;

import techne.cronos.impexp.ClasseControleDao;

/**
 * interface para as classes referentes às operações que devem ser feitas nas classes de controle
 */
public interface IClasseControleCommand
{
	public void execute(ClasseControleDao dao, PrintStream log) throws SQLException;
	/**
	 * Returns the dbaccess of the class acted on; the implementations shown return an empty string
	 * when they hold no class.
	 */
	public String getDbaccessControle();
}
