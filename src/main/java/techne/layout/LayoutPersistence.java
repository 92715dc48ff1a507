/*
 * Writes and removes the database rows behind transactions, blocks and menus through the
 * ILayoutConnection given to the constructor, and prints layout and class data as text. Every
 * instance method works on that one connection, while the static printers need none. The methods
 * that change a transaction end by clearing TransacaoSearch for the pattern, the
 * TransacaoDescriptionCache entry and the application's menu cache, so later reads are rebuilt
 * from the new rows. Transactions are found by UUID, and blocks by name and PadTela pattern
 * through Classes.
 */
package techne.layout;

import java.io.PrintStream;
import java.sql.SQLException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

import techne.DataLib;
import techne.IDataMap;
import techne.IndexedList;
import techne.TextOutputStream;
import techne.Tree;
import techne.control.Block;
import techne.control.base.ClasseBloco;
import techne.control.base.ClasseControle;
import techne.control.base.ClasseControleJson;
import techne.control.base.ClassePropriedade;
import techne.control.base.Classes;
import techne.control.base.ClassesTree;
import techne.control.description.BlocoDescription;
import techne.control.description.Descriptor;
import techne.control.description.TransacaoDescription;
import techne.control.description.TransacaoDescriptionCache;
import techne.cronos.MenuCache;
import techne.cronos.PadTela;
import techne.cronos.impexp.entities.Bloco;
import techne.data.description.ApplicationDescription;
import techne.format.Formatter;
import techne.format.ext.LayoutFormatter;
import techne.layout.db.ILayoutConnection;
import techne.layout.db.IPropriedadeLayout;
import techne.layout.propriedade.PropriedadeLayoutDbWrapper;

public class LayoutPersistence
{
    private static Logger LOGGER = LoggerFactory.getLogger(LayoutPersistence.class.getName());
    /**
     * Tags the info messages logged when a transaction is removed or reset.
     */
    private static final Marker FINE = MarkerFactory.getMarker("FINE");

    /**
     * Module name that makes createTransacao pick the menu page class; createMenu also passes it.
     */
    private static final String MODULO_MENU = "__menu";

    /**
     * The one connection that every instance method reads and writes through.
     */
    private ILayoutConnection cn;

    public LayoutPersistence(ILayoutConnection cn)
    {
        this.cn = cn;
    }

    /**
     * Prints the transaction's root layout, wrapped in square brackets, with the application's
     * layout formatter.
     */
    public static void printLayoutInfo(PrintStream stream, Descriptor transacaoDescription)
    {
        LayoutTree layouts = transacaoDescription.getLayouts();

        Layout rootLayout = layouts.getRoot();

        ApplicationDescription applicationDescription = ApplicationDescription.getApplication(transacaoDescription.getAplicacao());

        Formatter formatter = applicationDescription.createLayoutFormatter();

        formatter.setPrintStream(stream);

        try
        {
            stream.print("[");
            rootLayout.format(formatter, transacaoDescription);   
            stream.println("]");
        }
        finally
        {
            // Runs even when format throws, so the formatter is never left pointing at the
            // caller's stream.
            formatter.setPrintStream(null);
        }
    }

    /**
     * Fails if the module and name already exist for the application. Otherwise it adds the module
     * only when missing, then the transaction row, a change record dated now and a root control
     * named after the transaction. It returns the new random id.
     */
    public UUID createTransacao(String aplicacao, String modulo, String transacao, PadTela padTela, ClassesTree classes) throws SQLException
    {
        ApplicationDescription app = ApplicationDescription.getApplication(aplicacao);

        Integer aplicacaoId = app.getId();
        String versao = app.getVersion();

        UUID transId = cn.queryTransId(aplicacaoId, modulo, transacao);

        // The message names the module, the transaction, the application and its version.
        if(transId != null)
            throw new RuntimeException(String.format("A transação %s.%s já existe em %s (%s)", modulo, transacao, aplicacao, versao));

        transId = UUID.randomUUID();

        if(!cn.existsModulo(aplicacaoId, modulo))
            cn.insertModulo(aplicacaoId, modulo);

        cn.insertTransacao(transId, aplicacaoId, modulo, transacao);
        cn.insertTransacaoAlteracao(transId, padTela, new Date());

        if(Classes.getPagina(classes) == null)
            throw new RuntimeException("A classe 'component/page' não existe");

        UUID classePagina = Classes.getPagina(classes).getId();

        // For the "__menu" module the pageMenu class replaces the page class. The page class must
        // still exist, because it was checked above.
        if(MODULO_MENU.equals(modulo))
            {
                if(Classes.getPaginaMenu(classes) == null)
                    throw new RuntimeException("A classe 'component/pageMenu' não existe");

                classePagina = Classes.getPaginaMenu(classes).getId();
            }

        cn.insertControle(transId, padTela, classePagina, transacao, null, 0);

        return transId;
    }

    /**
     * Throws when the lookup gives null or an empty map, so callers can read the "aplicacao",
     * "transacao" and "modulo" keys directly.
     */
    private IDataMap getTransacao(UUID transId) throws SQLException 
    {
        IDataMap transacao = cn.querymTransacao(transId);

        if(transacao == null || transacao.isEmpty())
            throw new RuntimeException(String.format("Transação não encontrada (transid: %s)", transId.toString()));
        return transacao;
    }

    /**
     * Removes a transaction's properties, layouts, controls, parameters, change record and row for
     * the pattern. When block is true, it also records the transaction's name as deleted, then
     * clears the caches.
     */
    public void deleteTransacao(UUID transId, PadTela padrao, boolean block) throws SQLException 
    {
        IDataMap transacao = getTransacao(transId);

        String aplicacao = null;
        String transName = null;
        String modulo = null;
        aplicacao = (String)transacao.get("aplicacao");
        transName = (String)transacao.get("transacao");
        modulo = (String)transacao.get("modulo");

        LOGGER.info(FINE, String.format("Removendo transação da aplicação %s: %s.%s...%n", aplicacao, modulo, transName));

        // Read before any row is removed, because deleteControle takes this root control name.
        String paginaNome = cn.queryControleRoot(transId);

        cn.deletePropriedadeLayout(transId);
        cn.deleteLayouts(transId);
        cn.deleteControle(transId, paginaNome);

        cn.deleteParametros(transId, padrao);
        cn.deleteTransacaoAlteracao(transId, padrao);
        cn.deleteTransacao(transId, padrao);

        // Only when block is true are the application, name and module passed to
        // insertTransacaoExcluida.
        if(block)
            cn.insertTransacaoExcluida(aplicacao, transName, modulo);

        
        // Limpa o cache da TransacaoDescription.
        // ------------------------------------

        TransacaoSearch.clearCache(padrao);
        TransacaoDescriptionCache.remove(aplicacao, transName, modulo, padrao);
        MenuCache.removeAppCacheableMenuObject(aplicacao);
    }

    /**
     * Deletes the transaction's customizations for the pattern, then loads the transaction only to
     * get the names needed for the log and the cache keys. getTransacao throws if the id is
     * unknown, and that happens after the delete call has already run.
     */
    public void resetTransacaoToDefault(UUID transId, PadTela padrao) throws SQLException 
    {        
        cn.deleteCustomizacoesTransacao(transId, padrao);

        IDataMap transacao = getTransacao(transId);

        String aplicacao = null;
        String transName = null;
        String modulo = null;
        aplicacao = (String)transacao.get("aplicacao");
        transName = (String)transacao.get("transacao");
        modulo = (String)transacao.get("modulo");

        LOGGER.info(FINE, String.format("Removendo transação da aplicação %s: %s.%s...%n", aplicacao, modulo, transName));
        
        // Limpa o cache da TransacaoDescription.
        // ------------------------------------

        TransacaoSearch.clearCache(padrao);
        TransacaoDescriptionCache.remove(aplicacao, transName, modulo, padrao);
        MenuCache.removeAppCacheableMenuObject(aplicacao);
    }

    /**
     * Removes the proposed layout and the column widths, then stamps the change date of the
     * transaction and clears the same caches as on deletion.
     */
    public void deleteLayout(TransacaoDescription transacaoDescription) throws SQLException
    {
        ProposedSave.deleteLayout(cn, transacaoDescription.getId(), transacaoDescription.getPadrao());
        // Clears the width of each grid column in the pattern. See deleteColumnWidths for how the
        // factory pattern differs.
        deleteColumnWidths(transacaoDescription.getId(), transacaoDescription.getPadrao());
        cn.updateTransacaoAlteracao(transacaoDescription.getId(), transacaoDescription.getPadrao(), new Date());

        TransacaoSearch.clearCache(transacaoDescription.getPadrao());
        TransacaoDescriptionCache.remove(transacaoDescription.getAplicacao(), transacaoDescription.getNome(), transacaoDescription.getModulo(), transacaoDescription.getPadrao());
        MenuCache.removeAppCacheableMenuObject(transacaoDescription.getAplicacao());
    }

    /**
     * Removes the block's layout rows of its pattern, each with its properties, then stamps the
     * change date of the block.
     */
    public void deleteLayout(BlocoDescription blocoDescription) throws SQLException
    {
        PadTela padrao = blocoDescription.getPadrao();
        UUID blocoId = Classes.findClasseBloco(blocoDescription.getNome(), padrao).getId();
        // Column 0 of each row is the layout's string id. Its properties are deleted before the
        // layout row itself.
        for (Object[] layout : cn.queryLayoutBloco(blocoId, padrao))
        {
            cn.deleteLayoutpropsBl((String)layout[0]);
            cn.deleteLayoutBl((String)layout[0]);
        }
        // Runs once, after all rows are gone, even if the block had no layout rows.
        new Bloco(cn).atualizaDataAlteracao(new Date(), blocoId, padrao);
    }

    /**
     * Handles each control of the transaction in the pattern whose class derives from
     * component/gridColumn and removes its "width" property. Controls of other classes are
     * skipped.
     */
    private void deleteColumnWidths(UUID transId, PadTela padTela) throws SQLException
    {
        IPropriedadeLayout propLayout = new PropriedadeLayoutDbWrapper(cn);

        // Obtém os componentes da transação no padrão informado
        // ----------------------------------------------------------------

        List<Object[]> controles = cn.queryControlesPadrao(transId, padTela);

        boolean padraoDefault = padTela == PadTela.FABRICA;

        for(Object[] controle : controles)
        {
            // Column 1 holds the component name and column 2 the control class id, which
            // DataLib.fixType turns into a UUID.
            String componente = (String)controle[1];
            UUID classeControleId = DataLib.fixType(controle[2], UUID.class);

            ClasseControle classeControle = Classes.get(padTela, classeControleId);

            if(classeControle.derivaDe("component/gridColumn"))
            {
                // Obtém o ID da propriedade 'width'

                int propriedadeWidthId = ((ClassePropriedade)classeControle.getPropriedades().find("width")).getId();

                // In the FABRICA pattern, the value is set to null through the wrapper when
                // existsAnyPropriedadePadrao reports rows, and deleted outright when it does not.
                // In any other pattern, only that pattern's own value is deleted.
                if(padraoDefault)
                {
                    if(cn.existsAnyPropriedadePadrao(transId, componente, propriedadeWidthId))
                        propLayout.updatePropriedade(transId, componente, propriedadeWidthId, null);
                    else
                        cn.deletePropriedade(transId, componente, propriedadeWidthId);
                }
                else
                    cn.deletePropriedadePadrao(transId, componente, propriedadeWidthId, padTela);
            }
        }
    }

    /**
     * Writes a brace-delimited text object with a "controls" part from ClasseControleJson and a
     * "layouts" array with one entry per layout type in LayoutProperty.All. For example, "COL"
     * gives {id:'COL',name:'Column',layout:true,defaults:...}. A type with no name gives
     * layout:false instead.
     */
    public static void printClasses(PrintStream pstream, String aplicacao, ClassesTree classes, List<ClasseBloco> blocos) throws SQLException
    {
        TextOutputStream out = new TextOutputStream(pstream);

        out.printin("{");

        out.print("controls:");

        ClasseControleJson.print(out, aplicacao, classes, blocos);

        out.println(",");

        out.printin("layouts:[");

        // Puts a comma and line break before every entry but the first. The entries follow HashMap
        // iteration order.
        boolean first = true;

        for(Map.Entry<String, IndexedList<String, LayoutProperty>> e : LayoutProperty.All.entrySet())
        {
            String layoutName = getLayoutName(e.getKey());

            if(first)
                first = false;
            else
                out.println(",");

            out.print("{");
            out.print("id:'" + e.getKey() + "',");

            if(layoutName != null)
            {
                out.print("name:'" + layoutName + "',");
                out.print("layout:true,");
            }
            else
                out.print("layout:false,");

            // The LinkedHashMap keeps the properties in the IndexedList's order. Each value is the
            // Techne default, which can be null.
            LinkedHashMap<LayoutProperty, String> properties = new LinkedHashMap<>();

            for(LayoutProperty p : e.getValue())
                properties.put(p, p.getTechneDefaultValue());

            out.print("defaults:");
            LayoutFormatter.printLayoutProperties(out, properties);

            out.print("}");
        }

        out.println();
        out.printun("]");
        out.printu("}");
    }

    /**
     * Only CONT, COL and TAB have display names. Every other type returns null and is printed as a
     * non-layout entry.
     */
    private static String getLayoutName(String layoutTipo)
    {
        if("CONT".equals(layoutTipo)) return "Container";
        if("COL".equals(layoutTipo)) return "Column";
        if("TAB".equals(layoutTipo)) return "TabPanel";

        return null;
    }

    /**
     * Creates the block's class, then its root control named after the block with pattern-specific
     * rows, then one "CTL" layout row with a fresh string id and order 0. Returns the class id.
     */
    public UUID createBloco(String aplicacao, String bloco, PadTela padrao, String dbaccess, UUID dbidRoot) throws SQLException
    {
        UUID blockId = insertBloco(bloco, aplicacao, padrao, dbaccess, dbidRoot);
        cn.insertClasseBlocoControle(blockId,  bloco, null, null, 0, padrao);
        cn.insertLayoutBl(UUID.randomUUID().toString(), blockId, "CTL", null, 0, bloco, padrao);
        return blockId;
    }

    /**
     * Registers the block as a control class built on Block, with temLayout true and temFilhos
     * false. Then it links the new id to every id that queryControleContainer_Contem returns.
     */
    private UUID insertBloco(String bloco, String aplicacao, PadTela padrao, String dbaccess, UUID dbidRoot) throws SQLException
    {
        ApplicationDescription app = ApplicationDescription.getApplication(aplicacao);

        Integer aplicacaoId = app.getId();
        UUID blockId = UUID.randomUUID();
        String nomeClasse = Block.class.getName();
        boolean temLayout = true;
        boolean temFilhos = false;

        cn.insertControleClasse(blockId, bloco, dbidRoot, nomeClasse, temLayout, temFilhos, aplicacaoId, padrao, dbaccess, "blk", "ClasseBloco");

        for(UUID contem : cn.queryControleContainer_Contem())
            cn.insertControleContainer(blockId, contem);

        return blockId;
    }

    /**
     * Refuses with IllegalStateException while existsAnyControle finds controls using the block.
     * After deleting the rows, it also drops the block from the in-memory Classes list for the
     * pattern, so later lookups stop finding it.
     */
    public void deleteBloco(BlocoDescription descriptor) throws SQLException
    {
        ClasseBloco bloco = Classes.findClasseBloco(descriptor.getNome(), descriptor.getPadrao());

        if(cn.existsAnyControle(bloco.getId()))
            throw new IllegalStateException(String.format("Existem páginas que contém referências ao bloco %s", bloco.getNome()));

        cn.deleteBloco(bloco.getId(), descriptor.getPadrao());
        Classes.getBlocos(descriptor.getPadrao()).remove(bloco);
    }

    public void resetBlocoToDefault(UUID blocoId, PadTela padrao)  throws SQLException
    {
        cn.deleteCustomizacoesBloco(blocoId, padrao);
    }

    /**
     * Delegates to Classes.ProposedSave.create under the menu module. It returns true whenever
     * that call does not throw.
     */
    public Boolean createMenu(String aplicacao, String menu, PadTela padrao, Tree<PadTela> padroes) throws SQLException
    {
        Classes.ProposedSave.create(cn, aplicacao, MODULO_MENU, menu, padrao, padroes);
        return true;
    }
}
