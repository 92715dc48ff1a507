/*
 * Wraps one control class found in the proposed tree but not the current one; execute inserts it
 * through the given ClasseControleDao, then logs its full name.
 */
package techne.cronos.impexp.analyzer.classecontrole;

import java.io.PrintStream;
import java.sql.SQLException;

import techne.control.base.ClasseControle;
import techne.cronos.impexp.ClasseControleDao;

/**
 * Essa classe é responsável por adicionar classes de controle na tabela de classes de controle
 */
public class AddClasseControleCommand implements IClasseControleCommand {

    private ClasseControle cc;
    private String fullName;
    /**
     * Distance from the root of the proposed tree, supplied by the caller and only read back
     * through the getter.
     */
    private int rootDistance;

    public int getRootDistance() {
        return rootDistance;
    }

    public AddClasseControleCommand(ClasseControle cc, int rootDistance, String fullName) {
        this.cc = cc;
        this.rootDistance = rootDistance;
        this.fullName = fullName;
    }

    @Override
    public void execute(ClasseControleDao dao, PrintStream log) throws SQLException {
        dao.insert(cc);
        log.printf("Classe %s foi adicionada%n", fullName); //$NON-NLS-1$
    }

    @Override
    public String getDbaccessControle() {
        return (cc != null) ? cc.getDbaccess() : "";
    }

}
