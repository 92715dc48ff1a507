/*
 * Specializes DescriptorListDatabaseWriter for TransacaoDescription and techne.layout.Transacao by
 * supplying a TransacaoStrategy built from the connection and the transacao's id. classest and
 * padTela pass through unchanged.
 */
package techne.layout.db;

import techne.control.base.ClassesTrees;
import techne.control.description.TransacaoDescription;
import techne.cronos.PadTela;
import techne.layout.Transacao;

public class TransacaoDatabaseWriter extends DescriptorListDatabaseWriter<TransacaoDescription, Transacao> {

    public TransacaoDatabaseWriter(ILayoutConnection cn, Transacao transacao, ClassesTrees classest,
            PadTela padTela) {
        // transacao.getId() is evaluated before the superclass constructor runs, so a null
        // transacao fails with NullPointerException here.
        super(transacao, new TransacaoStrategy(cn, transacao.getId()), classest, padTela);
    }

}
