/*
 * Sends component diffs to a Strategy, one pattern (PadTela) at a time. The pattern tree is walked
 * depth-first from its root, so an ancestor pattern's diff is always written before its
 * descendants' diffs. Within one diff, new components go first, then their property values, then
 * values of properties set on components inside blocks. Strategies such as BlocoStrategy depend on
 * that order to resolve parent and component ids.
 */
package techne.layout.db;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import techne.Binomial;
import techne.Tree;
import techne.control.Block;
import techne.control.base.ClasseBloco;
import techne.control.base.ClassePropriedade;
import techne.control.base.Componente;
import techne.control.base.IPropriedade;
import techne.control.base.NivelCustom;
import techne.control.description.Descriptor;
import techne.cronos.PadTela;
import techne.layout.ComponenteTree;
import techne.layout.ComponentesDiff;
import techne.library.TechneCollections;

public class ComponentesDiffDatabaseWriter<D extends Descriptor> {
    private Tree<PadTela> padroes;
    private Strategy strategy;

    public ComponentesDiffDatabaseWriter(Tree<PadTela> padroes, Strategy strategy) {
        this.padroes = padroes;
        this.strategy = strategy;
    }

    public void save(List<ComponentesDiff<D>> diffs) throws SQLException {
        save(padroes.getRoot(), diffs);
    }

    /**
     * A pattern without a matching diff writes nothing, but its child patterns are still visited.
     */
    private void save(PadTela padTela, List<ComponentesDiff<D>> diffs) throws SQLException {

    ComponentesDiff<D> diff = TechneCollections.find(diffs, ComponentesDiff.Filter.byPadTela(padTela));
    if (diff != null)
        save(diff, padTela);

    for (PadTela ch : padroes.getChildren(padTela))
        save(ch, diffs);
}

    public void save(ComponentesDiff<?> diff, PadTela padTela) throws SQLException {

        ComponenteTree componentes = diff.getComponentes();
        for (Componente c : diff.getInsertComponente()){
            strategy.insertComponente(c, componentes);
        }

        for (Map.Entry<IPropriedade, Componente> en : diff.getInsertPropriedade().entrySet()) {
            Componente componente = en.getValue();
            IPropriedade propriedade = en.getKey();
            ClassePropriedade classePropriedade = propriedade.getClassePropriedade();
            // In FABRICA every new property value is written, whatever its customisation level.
            if (padTela == PadTela.FABRICA){
                strategy.insertPropriedade(componente, propriedade, PadTela.FABRICA);
                continue;
            }

            boolean save;
            // In other patterns a NAO_ALTERAVEL property is written only for the pattern that
            // declares the component. For example, a component declared in pattern A has such a
            // property skipped in the diff for pattern B.
            if (classePropriedade.getNivelCustom() != NivelCustom.NAO_ALTERAVEL)
                save = true;
            else
                // nao-alterável grava somente valor declarado
                save = padTela == componente.getPadraoDeclara();
            if (save)
                strategy.insertPropriedade(componente, propriedade, padTela);
        }


        for (Map.Entry<IPropriedade, Componente> en : diff.getInsertPropriedadeBloco().entrySet()) {
            Componente blocoComponente = en.getValue();

            // Block component names are split as a binomial; the second part is the control's name
            // inside the block class, and it is looked up among that class's components.
            String blocoComponenteNome = Binomial.split(blocoComponente.getNome()).getSecond();
            Block bloco = (Block) diff.getComponentes().getParentBlock(blocoComponente);

            ClasseBloco classeBloco = (ClasseBloco) bloco.getClasseControle();
            Componente controleClassebl = classeBloco.getComponentes().find(blocoComponenteNome);

            IPropriedade propriedade = en.getKey();
            // FABRICA diffs and ALTERAVEL properties are always written under FABRICA, even when
            // the diff belongs to another pattern. Other properties are written under the current
            // pattern, and only when the control was found in the block class.
            if (padTela == PadTela.FABRICA || propriedade.getClassePropriedade().getNivelCustom() == NivelCustom.ALTERAVEL){
                strategy.insertPropriedadeBloco(bloco, controleClassebl, propriedade, PadTela.FABRICA);
            }else{
                if (controleClassebl != null)
                    strategy.insertPropriedadeBloco(bloco, controleClassebl, propriedade, padTela);
            }
        }
    }

    /**
     * Callbacks the writer drives for each diff, in the order components, properties, block
     * properties.
     */
    public interface Strategy{
        void insertComponente(Componente c, ComponenteTree componentes) throws SQLException;
        void insertPropriedade(Componente componente, IPropriedade propriedade, PadTela padTela) throws SQLException;
        void insertPropriedadeBloco(Block bloco, Componente componente, IPropriedade propriedade, PadTela padTela) throws SQLException;
    }
}
