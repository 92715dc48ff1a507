/*
 * Upserts one class property. It binds the held property to the class found by name, updates the
 * stored row when the DAO reports it exists, and otherwise inserts it and logs the addition.
 */
package techne.cronos.impexp.analyzer.classepropriedade;

import java.io.PrintStream;
import java.sql.SQLException;

import techne.control.base.ClassePropriedade;
import techne.cronos.impexp.ClassePropriedadeDao;

public class AddPropriedadeClasseCommand implements IPropriedadeClasseCommand{

	private ClassePropriedade propOriginal;
	
	public AddPropriedadeClasseCommand(ClassePropriedade propOriginal)
	{
		this.propOriginal=propOriginal;
	}

	@Override
	public void execute(final ClassePropriedadeDao dao, final String nome, PrintStream log) throws SQLException 
	{
		// This sets the class on the held object itself, so the existence check and both writes
		// below see this class.
		this.propOriginal.setClasse(dao.buscaId(nome));
		
		if(dao.checkPropriedadeClasse(this.propOriginal)) 
		{
			dao.updateClassePropriedade(this.propOriginal.getId(), this.propOriginal);
		}
		else
		{
			dao.insertClassePropriedade(this.propOriginal);
			log.println(String.format("Propriedade %s foi adicionada",this.propOriginal.getNome()));
		}	
	}
}
