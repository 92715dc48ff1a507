/*
 * Overwrites a stored class property with the held object's values and logs its name. The id
 * handed to the DAO is the one given at construction, not one read from the object.
 */
package techne.cronos.impexp.analyzer.classepropriedade;

import java.io.PrintStream;
import java.sql.SQLException;

import techne.control.base.ClassePropriedade;
import techne.cronos.impexp.ClassePropriedadeDao;

public class UpdatePropriedadeClasseCommand implements IPropriedadeClasseCommand{

	private ClassePropriedade classePropriedade;
	/**
	 * Passed to the DAO as the row to update. The held object supplies the values written and the
	 * logged name.
	 */
	private int classePropriedadeId;

	public UpdatePropriedadeClasseCommand(final int classePropriedadeId, final ClassePropriedade classePropriedade)
	{
		this.classePropriedadeId = classePropriedadeId;
		this.classePropriedade = classePropriedade; 
	}
	
	@Override
	public void execute(ClassePropriedadeDao dao, String nome, PrintStream log) throws SQLException {
		dao.updateClassePropriedade(this.classePropriedadeId, this.classePropriedade);
		log.println(String.format("Propriedade %s foi atualizada.",this.classePropriedade.getNome()));
	}

}
