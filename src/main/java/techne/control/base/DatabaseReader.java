/*
 * Loads one layout pattern from the layout database into ClassesTrees. It clears that pattern's
 * blocks, replaces the class list, registers each loaded block under its own pattern, and then
 * fills in which classes may contain which.
 */
package techne.control.base;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import techne.DataLib;
import techne.cronos.PadTela;
import techne.layout.db.ILayoutConnection;
import techne.layout.db.LayoutConnection;

public class DatabaseReader {

    private static Logger LOGGER = LoggerFactory.getLogger(DatabaseReader.class.getName());

    public void read(PadTela padrao, ClassesTrees classest) {
        LOGGER.info(String.format("Lendo padrão %s do banco...", padrao));

        // Clearing first keeps blocks from an earlier read of the same pattern from staying next
        // to the new ones.
        classest.clearTreeBlocos(padrao);

        ClassesTree list = ClasseControleDatabaseReader.read();
        classest.setClasses(list);

        ILayoutConnection cn;
        try {
            cn = LayoutConnection.get();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

        List<ClasseBloco> classeBlocos = new ClasseBlocoDatabaseReader(classest).load(cn, padrao);
        for (ClasseBloco b : classeBlocos) {
            classest.addBloco(b.getPadrao(), b);
        }

        // Runs after the class list is replaced, so the containment links point at the classes now
        // installed.
        initializePodeConter(list);

        LOGGER.info(String.format("Padrão %s carregado.", padrao));
    }

    /**
     * Each record pairs a container class id with a contained class id. Pairs naming a class
     * absent from the list are skipped, duplicates are added once, and a SQLException is rethrown
     * unchecked.
     */
    public static void initializePodeConter(ClassesTree list) {
        List<Object[]> recs;
        try {
            ILayoutConnection db = LayoutConnection.get();
            recs = db.queryControleContainer();
        }
        catch (SQLException e) {
            throw new RuntimeException(e);
        }

        for (Object[] rec : recs) {
            UUID classeId = DataLib.fixType(rec[0], UUID.class);
            ClasseControle classe = list.find(ClasseControle.Filter.byId(classeId));
            if (classe == null) {
                continue;
            }
            UUID contemId = DataLib.fixType(rec[1], UUID.class);
            ClasseControle contem = list.find(ClasseControle.Filter.byId(contemId));
            if (contem == null) {
                continue;
            }
            if (!classe.getPodeConter().contains(contem)) {
                classe.getPodeConter().add(contem);
            }
        }
    }

}
