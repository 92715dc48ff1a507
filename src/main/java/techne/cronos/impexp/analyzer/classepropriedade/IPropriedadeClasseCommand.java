/*
 * Contract for applying one class-property change through the DAO to the class named nome, with
 * messages going to log.
 */
package techne.cronos.impexp.analyzer.classepropriedade;

import java.io.PrintStream;
import java.sql.SQLException;

import techne.cronos.impexp.ClassePropriedadeDao;

public interface IPropriedadeClasseCommand {
	
	public void execute(final ClassePropriedadeDao dao, final String nome, final PrintStream log) throws SQLException;
}
