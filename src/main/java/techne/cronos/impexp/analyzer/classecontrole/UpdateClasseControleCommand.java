/*
 * Updates a control class and its declared properties: the class row is rewritten only when
 * onlyProperties is false, then each property command runs against a new ClassePropriedadeDao with
 * the class name.
 */
package techne.cronos.impexp.analyzer.classecontrole;

import java.io.PrintStream;
import java.sql.SQLException;
import java.util.Set;

import techne.control.base.ClasseControle;
import techne.cronos.impexp.ClasseControleDao;
import techne.cronos.impexp.ClassePropriedadeDao;
import techne.cronos.impexp.analyzer.classepropriedade.IPropriedadeClasseCommand;

/**
 * Essa classe é responsável por atualizar classes de controle que devem ser alteradas na tabela de classes de controle
 */
public class UpdateClasseControleCommand implements IClasseControleCommand {

	private ClasseControle cc;
	private String fullName;
	/**
	 * True when the class compared equal to the stored one, so execute skips dao.update and its
	 * log line.
	 */
	private boolean onlyProperties;
	private Set<IPropriedadeClasseCommand> propertyChanges;

	public boolean getOnlyProperties() {
		return onlyProperties;
	}
	
	public void setPropertyChanges(Set<IPropriedadeClasseCommand> propertyChanges) {
		this.propertyChanges = propertyChanges;
	}

	public Set<IPropriedadeClasseCommand> getPropertyChanges() {
		return propertyChanges;
	}

	public UpdateClasseControleCommand(ClasseControle cc, String fullName, boolean onlyProperties) {
		this.cc = cc;
		this.fullName = fullName;
		this.onlyProperties = onlyProperties;
	}

	@Override
	public void execute(ClasseControleDao dao, PrintStream log) throws SQLException {
		if (!onlyProperties) {
			dao.update(cc);
			log.printf("Classe %s foi atualizada%n", fullName); //$NON-NLS-1$
		}
		// Null only if setPropertyChanges was never called; the analyzer sets it right after
		// creating the command, possibly to an empty set.
		if (propertyChanges != null) {
			ClassePropriedadeDao propDao = new ClassePropriedadeDao();
			for (IPropriedadeClasseCommand command : propertyChanges) {
				command.execute(propDao, cc.getNome(), log);
			}
		}
	}

	@Override
	public String getDbaccessControle() {
		return (cc != null) ? cc.getDbaccess() : "";
	}

}
