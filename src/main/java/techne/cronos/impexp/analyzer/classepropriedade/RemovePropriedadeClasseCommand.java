/*
 * Deletes one stored class property and logs its name. The property is picked by the id of the
 * object given at construction.
 */
package techne.cronos.impexp.analyzer.classepropriedade;

import java.io.PrintStream;
import java.sql.SQLException;

import techne.control.base.ClassePropriedade;
import techne.cronos.impexp.ClassePropriedadeDao;

public class RemovePropriedadeClasseCommand implements IPropriedadeClasseCommand{

	private ClassePropriedade classePropriedade;
	
	public RemovePropriedadeClasseCommand(final ClassePropriedade classePropriedade)
	{
		this.classePropriedade = classePropriedade;
	}

	@Override
	public void execute(ClassePropriedadeDao dao, String nome, PrintStream log) throws SQLException 
	{
		// Deletion goes by id alone. The held object's name is read only to build the log line.
		dao.removeClassePropriedade(this.classePropriedade.getId());
		log.println(String.format("Propriedade %s foi removida.",this.classePropriedade.getNome()));
	}
}
