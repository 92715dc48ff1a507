/*
 * Builds the generic descriptor-list writer for a block list, using a BlocoStrategy whose block id
 * is the list's id and whose parent class is the class-tree root; write() does the rest.
 */
package techne.layout.db;

import techne.control.base.ClasseBloco;
import techne.control.base.ClassesTrees;
import techne.cronos.PadTela;
import techne.layout.ClasseBlocoList;

public class ClasseBlocoDatabaseWriter extends DescriptorListDatabaseWriter<ClasseBloco, ClasseBlocoList> {

    public ClasseBlocoDatabaseWriter(ILayoutConnection cn, ClasseBlocoList classeBlocoList, ClassesTrees classest, PadTela padTela) {
        super(classeBlocoList, new BlocoStrategy(cn, classeBlocoList.getId(), classest.getClasses().getRoot().getId()), classest, padTela);
    }
}
