/*
 * Saves, removes, resets to default and exports the layout of one block described by a
 * BlocoDescription. After each change through the layout connection, it rebuilds the cached block
 * tree for the block's screen standard and drops the cached transaction references to that block's
 * id. A failure while loading, deleting or resetting marks the connection for rollback. Save
 * reports a SQLException to the client as a JSON error instead of throwing.
 */
package techne.control.description;

import java.io.PrintStream;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;
import org.w3c.dom.Document;

import techne.Globals;
import techne.JsonLib;
import techne.XmlLib;
import techne.control.base.ClasseBloco;
import techne.control.base.Classes;
import techne.control.description.parameter.LayoutParameters;
import techne.cronos.PadTela;
import techne.cronos.impexp.entities.Bloco;
import techne.cronos.xml.BlocoLayoutXmlWriter;
import techne.cronos.xml.ProposedListBlocoXmlWriter;
import techne.layout.LayoutPersistence;
import techne.layout.ProposedList;
import techne.layout.db.ILayoutConnection;
import techne.layout.db.LayoutConnection;
import techne.security.TechnePrincipal;

public class LayoutBlocoDescription extends LayoutDescription implements IAjaxHandler
{
    private static final Logger LOGGER = LoggerFactory.getLogger(LayoutBlocoDescription.class.getName());
    private static final Marker SAVE_ACTION = MarkerFactory.getMarker("SAVE_ACTION");
    private static final Marker XML_INPUT = MarkerFactory.getMarker("XML_INPUT");

    private BlocoDescription blocoDescription;

    public LayoutBlocoDescription(BlocoDescription blocoDescription)
    {
        super(blocoDescription);
        this.blocoDescription = blocoDescription;
    }

    @Override protected void save(LayoutParameters requestParameters, DescriptionOutput output, PrintStream log)
    {
        try
        {
            String aplicacao = blocoDescription.getAplicacao();
            String bloco = blocoDescription.getNome();
            PadTela padrao = blocoDescription.getPadrao();

            Document doc = requestParameters.getXml();

            // String.format fills in the application, block and standard now and leaves {} for the
            // logger, which receives the input kind. For example, app, blk and std with XML input
            // log ">>> Atualizando Bloco via 'XML': app.blk:std <<<".
            String saveMsg = String.format(">>> Atualizando Bloco via {}: %s.%s:%s <<<", aplicacao, bloco, padrao);
            // Without an XML body, the document is built from the proposed list of parameters for
            // this standard, so both kinds of input reach the load step as one Document.
            if (doc == null)
            {
                LOGGER.info(SAVE_ACTION, saveMsg, "'Proposed list of parameters'");
                ProposedList proposedList = requestParameters.getProposed();
                ProposedListBlocoXmlWriter writer = Classes.ProposedListBlocoXmlWriter.create(proposedList);
                doc = writer.createDocument(padrao);
            }
            else
            {
                LOGGER.info(SAVE_ACTION, saveMsg, "'XML'");
            }
            LOGGER.trace(XML_INPUT, "\n>>> Document enviado ao 'save':\n{}<<<\n", XmlLib.toString(doc.getFirstChild(), "UTF-8"));

            ILayoutConnection cn = LayoutConnection.get();
            Bloco b = new Bloco(cn);
            ClasseBloco classeBloco;
            // Any failure while loading, checked or not, marks rollback and is rethrown as a
            // RuntimeException, so it passes the SQLException handler below.
            try
            {
                boolean checkDate = false;
                classeBloco = Classes.Bloco.load(b, doc,
                    aplicacao, bloco, padrao,
                    checkDate, log);
            }
            catch (Exception e)
            {
                cn.setRollback();
                throw new RuntimeException(e);
            }

            // The rebuild and cache cleanup run only after a successful load, using the id of the
            // block that the load returned.
            rebuildBlockTree(padrao);
            TransacaoDescriptionCache.removeReferenciasABloco(classeBloco.getId());
        }
        catch(SQLException e)
        {
            // A null or empty message falls back to the exception's class name, so the client
            // never gets an empty error text.
            String msg = e.getMessage();
            if (msg == null || msg.length() == 0)
                msg = e.getClass().getName();
            LOGGER.error("Ocorreu um erro durante o carregamento das informações de bloco: "+msg);
            output.setContentType("application/json");
            output.setCharacterEncoding("UTF-8");
            // The body uses an unquoted error key, with the message encoded by JsonLib.toJson.
            output.printf("{error:%s}", JsonLib.toJson(msg));
        }
    }

    @Override protected void remove()
    {
        try
        {
            ILayoutConnection cn = LayoutConnection.get();
            try
            {
                new LayoutPersistence(cn).deleteLayout(blocoDescription);

                rebuildBlockTree(blocoDescription.getPadrao());
                // The block id is looked up by name and standard after the tree rebuild, then its
                // cached transaction references are dropped.
                TransacaoDescriptionCache.removeReferenciasABloco(Classes.findClasseBloco(blocoDescription.getNome(), blocoDescription.getPadrao()).getId());
            }
            catch (SQLException e)
            {
                // SQL and runtime failures both mark rollback and propagate. The outer handler
                // wraps a SQLException in a RuntimeException.
                cn.setRollback();
                throw e;
            }
            catch (RuntimeException e)
            {
                cn.setRollback();
                throw e;
            }
        }
        catch (SQLException e) { throw new RuntimeException(e); }
    }

    @Override protected void export(DescriptionOutput descriptionOutput)
    {
        descriptionOutput.setContentType("text/xml");
        descriptionOutput.setCharacterEncoding("UTF-8");
        Document doc = BlocoLayoutXmlWriter.createDocument(blocoDescription);
        descriptionOutput.printXml(doc);
    }

    @Override protected void reset()
    {
        PadTela padrao = blocoDescription.getPadrao();
        try
        {
            ILayoutConnection cn = LayoutConnection.get();
            try
            {
                // The block is resolved first because the reset and the cache cleanup both need
                // its id.
                ClasseBloco bloco = Classes.findClasseBloco(blocoDescription.getNome(), padrao);
                new LayoutPersistence(cn).resetBlocoToDefault(bloco.getId(), padrao);

                rebuildBlockTree(padrao);
                TransacaoDescriptionCache.removeReferenciasABloco(bloco.getId());
            }
            catch (SQLException e)
            {
                // A SQLException marks the layout connection for rollback and is rethrown, and the
                // outer handler wraps it.
                LayoutConnection.get().setRollback();
                throw e;
            }
        }
        catch (SQLException e) { throw new RuntimeException(e); }
    }

    /**
     * Clears and reloads the block tree for the given standard from the database with a null base
     * path. If the requesting user's screen standard is a different reference, that standard is
     * reloaded too: editing standard A for a user on standard B reloads both A and B.
     */
    private void rebuildBlockTree(PadTela padrao)
    {
        String basePath = null;
        Classes.clearTreeBlocos(padrao);
        Classes.initFromDatabase(basePath, padrao);
        TechnePrincipal principal = Globals.getRequestPrincipal();
        if (principal.getPadTela() != padrao)
            Classes.initFromDatabase(basePath, principal.getPadTela());
    }
}
