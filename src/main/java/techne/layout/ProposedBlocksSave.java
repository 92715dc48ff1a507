/*
 * Loads, merges and rewrites a screen block's stored layout for one application and screen
 * pattern. save and dbBlockLoad both record the requested pattern first, then dbLoad finds the
 * block id, reads its records and prunes the pattern tree before building a ClasseBlocoList. save
 * adds the block read from the XML document, completes the list against the patterns, deletes
 * every stored row of that block and writes the whole list back. create writes a new empty block
 * under PadTela.FABRICA. The padroes tree passed in is shared and changed in place by these calls.
 */
package techne.layout;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.w3c.dom.Document;

import techne.IDataMap;
import techne.Tree;
import techne.control.base.ClasseBloco;
import techne.control.base.ClasseBlocoDatabaseReader;
import techne.control.base.ClasseControle;
import techne.control.base.ClassesTree;
import techne.control.base.ClassesTrees;
import techne.control.base.Pagina;
import techne.cronos.PadTela;
import techne.cronos.impexp.entities.Bloco;
import techne.cronos.xml.ClasseBlocoXmlReader;
import techne.data.description.ApplicationDescription;
import techne.layout.builder.BlocoBuilder;
import techne.layout.builder.LayoutMethods;
import techne.layout.builder.LayoutReader;
import techne.layout.db.ClasseBlocoDatabaseWriter;
import techne.layout.db.ILayoutConnection;

public class ProposedBlocksSave {

    private final ILayoutConnection db;
    private final Tree<PadTela> padroes;
    private final ClassesTrees classest;
    /**
     * Pattern of the current request; it must be set before dbLoad runs, because
     * analisePadTelaToLoad calls padTela.equals and would fail on null.
     */
    private PadTela padTela;

    public ProposedBlocksSave(ILayoutConnection cn, Tree<PadTela> padroes, ClassesTrees classest) {
        this.db = cn;
        this.padroes = padroes;
        this.classest = classest;
    }

    private ClasseBlocoList dbLoad(String aplicacao, String bloco) throws SQLException {
        final UUID blocoId = queryClasseBlocoId(aplicacao, bloco);
        // An unknown block yields an empty list, so save can still write a block that was never
        // stored.
        if (blocoId == null)
            return new ClasseBlocoList(classest);
        BlocoBuilder.Records dbRecs = BlocoBuilder.query(db, blocoId);
        dbRecs.replaceClasse(classest);
        analisePadTelaToLoad(dbRecs);
        return new ClasseBlocoDatabaseReader(classest).read(dbRecs, padroes);
    }

    private UUID queryClasseBlocoId(String aplicacao, String bloco) throws SQLException {
        final ClassesTree classes = classest.getClasses();
        final ClasseControle root = classes.getRoot();
        final ApplicationDescription applicationDescription = ApplicationDescription.getApplication(aplicacao);
        if (applicationDescription == null)
            throw new IllegalArgumentException(
                    String.format("Aplicação '%s' não cadastrada", aplicacao));
        // The block is looked up by application id, block name and the id of the root control
        // class.
        final IDataMap rec = db.querymClasseBloco(applicationDescription.getId(), bloco, root.getId());
        if (rec == null)
            return null;
        return rec.get("id", UUID.class);
    }

    private void setPadTelaRequest(PadTela padrao) {
        this.padTela = padrao;
    }

    private void analisePadTelaToLoad(BlocoBuilder.Records dbRecs) {
        if (dbRecs != null && dbRecs.layout.size() > 0) {
            LayoutReader<Layout,LayoutTree> layoutReader = new LayoutReader<>(
                    dbRecs.layout, dbRecs.propl, new LayoutMethods());
            List<PadTela> padTelaList = new ArrayList<>();
            // Makes sure the requested pattern is in the tree, hung under its ancestor pattern, or
            // as a root when it is FABRICA.
            if (!padroes.contains(padTela)) {
                final PadTela parentPad = padTela.equals(PadTela.FABRICA) ? null
                        : Pagina.queryPadraoAncest(padTela);
                padroes.add(padTela, parentPad);
            }
            // The patterns are copied into a list so that padroes can be changed inside the loop
            // below without iterating the tree being changed.
            for (PadTela p : padroes) {
                padTelaList.add(p);
            }
            Collections.reverse(padTelaList);
            for (PadTela p : padTelaList) {
                LayoutTree layouts = layoutReader.read(p);
                // Drops every pattern for which the stored records hold no layout, keeping only
                // FABRICA and the requested pattern regardless.
                if (!p.equals(PadTela.FABRICA) && !p.equals(padTela) && layouts == null) {
                    padroes.remove(p);
                }
            }
        }
    }

    public ClasseBlocoList dbBlockLoad(String bloco, String aplicacao, PadTela padrao) throws SQLException {
        this.setPadTelaRequest(padrao);
        ClasseBlocoList classeBlocoList = this.dbLoad(aplicacao, bloco);
        return classeBlocoList;
    }

    public ClasseBlocoList save(Document doc, String aplicacao, PadTela padrao) throws SQLException {
        setPadTelaRequest(padrao);
        ClasseBlocoList classeBlocoList = dbLoad(aplicacao, Bloco.getNome(doc));
        // The proposed block takes the id of the loaded list, so the rewrite replaces the stored
        // block under the same id.
        ClasseBloco proposed = new ClasseBlocoXmlReader(classest).read(doc, aplicacao, padrao,
                classeBlocoList.getId());
        classeBlocoList.add(proposed);
        classeBlocoList.complete(padroes);

        // The writer rewrites the full list, so all old rows for the block are cleared first;
        // layout properties go before layouts, and properties before controls.
        deleteClasseBloco(classeBlocoList.getId());
        new ClasseBlocoDatabaseWriter(db, classeBlocoList, classest, padrao).write();

        return classeBlocoList;
    }

    private void deleteClasseBloco(UUID blocoId) throws SQLException {
        db.deleteLayoutPropBl(blocoId);
        db.deleteLayoutBl(blocoId);
        db.deletePropriedadeClasseBl(blocoId);
        db.deleteClasseControleBl(blocoId);
        db.deleteBlocoAlteracao(blocoId);
    }

    public UUID create(String aplicacao, String bloco) throws SQLException {
        ClasseBloco classeBloco = ClasseBloco.createEmpty(bloco, PadTela.FABRICA);
        classeBloco.setAplicacao(aplicacao);

        ClasseBlocoList classeBlocoList = new ClasseBlocoList(classeBloco.getId(), classest);
        classeBlocoList.add(classeBloco);

        // A null pattern is passed to the writer because the empty block was created under
        // FABRICA.
        new ClasseBlocoDatabaseWriter(db, classeBlocoList, classest, null).write();
        return classeBlocoList.getId();
    }

}
