/*
 * Writes a list of descriptors, one per screen pattern, to the layout database through a Strategy
 * supplied by a subclass. write() inserts the root row and builds component diffs against the
 * class trees. It saves those diffs pattern by pattern, and only then walks each descriptor to
 * assign component database ids and write its stamp, parameters and layouts. Component ids must
 * exist before setDbId is called, which is why the diff save comes first. Layout properties in
 * non-FABRICA patterns are compared with the ancestor pattern's layouts, so values already
 * inherited with the same value can be skipped.
 */
package techne.layout.db;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import techne.StrLib;
import techne.Tree;
import techne.control.Block;
import techne.control.base.ClassesTrees;
import techne.control.base.Componente;
import techne.control.base.Pagina;
import techne.control.base.Parametro;
import techne.control.description.Descriptor;
import techne.cronos.PadTela;
import techne.layout.ComponenteTree;
import techne.layout.ComponentesDiff;
import techne.layout.DescriptorList;
import techne.layout.Layout;
import techne.layout.LayoutProperty;
import techne.layout.LayoutTree;

public abstract class DescriptorListDatabaseWriter<D extends Descriptor, L extends DescriptorList<D>> {
    private L transacao;
    private Strategy<D, L> strategy;
    private ClassesTrees classest;
    private PadTela padtela;

    /**
     * Full class names of grid components whose column children may get generated CTL_C layout
     * rows.
     */
    public static String [] classeField = new String[] {
            "component/gridPanel"
            ,"component/gridPanelSelect"
            ,"component/editorGrid"
    };

    /**
     * Full class names of column controls that count as grid children for those generated CTL_C
     * rows.
     */
    public static String [] classeFieldChild = new String [] {
            "component/gridPanelField"
            ,"component/checkBoxColumn"
            ,"component/imageField"
            ,"component/editorGridField/textBox"
            ,"component/editorGridField/dropDown"
            ,"component/editorGridField/checkBox"
            ,"component/editorGridField/dropDownSelect"
            ,"component/editorGridField/fileDownload"
            ,"component/control/value/unbound/hyperLink"
            ,"component/externalLink"
    };

    public static String [] classeMenuPage = new String [] { "component/pageMenu" };

    public static String [] classeMenuField = new String [] { "component/control/hyperLinkList" };

    public static String [] classeMenuFieldChild = new String [] { "component/control/value/unbound/hyperLink", "component/externalLink" };

    public DescriptorListDatabaseWriter(L transacao, Strategy<D, L> strategy, ClassesTrees classest, PadTela padTela) {
        super();
        this.transacao = transacao;
        this.strategy = strategy;
        this.classest = classest;
        this.padtela = padTela;
    }

    /**
     * Call order matters: the root row first, then the diffs that insert components, then
     * per-descriptor ids, stamps, parameters and layouts.
     */
    public void write() throws SQLException{
        Tree<PadTela> padroes = transacao.getPadroes();

        strategy.insertRoot(transacao);

        List<ComponentesDiff<D>> diffs = ComponentesDiff.create(transacao, classest);

        new ComponentesDiffDatabaseWriter<D>(padroes, strategy).save(diffs);

        for (D transacaoDescription : transacao){
            ComponenteTree componentes = transacaoDescription.getComponentes();
            Componente root = componentes.findRoot();
            for (Componente c : componentes){
                // componentes dentro de blocos só recebem dbId quando a raiz é um bloco
                if ((root instanceof Block) || componentes.getParentBlock(c) == null){
                    strategy.setDbId(c);
                }
            }

            writeStamp(transacaoDescription);
            // Parameters are written only for the descriptor whose pattern equals the pattern this
            // writer was built with.
            if (transacaoDescription.getPadrao().equals(padtela))
                writeParametros(transacaoDescription, transacaoDescription.getPadrao());
            writeLayouts(transacaoDescription);

        }
    }

    private void writeStamp(D transacaoDescription) throws SQLException{
        Date stamp = transacaoDescription.getStamp();
        // Descriptors without a stamp write no change record.
        if (stamp == null)
            return;

        strategy.insertStamp(transacaoDescription);
    }

    private void writeParametros(D transacaoDescription, PadTela padTela) throws SQLException{
        Componente root = transacaoDescription.getRoot();
        // Only a Pagina root carries parameters; any other root writes none.
        if (!(root instanceof Pagina))
            return;
        for (Parametro parametro : ((Pagina) root).getParametros()){
            strategy.insertParametro(transacaoDescription, parametro);
        }
    }


    /**
     * This method is used to create the map that will be used to check if we must insert the
     * layoutProp. If the value has default value we ignore it.
     * @param nonDefaultProperties Map used to create the map.
     * @return Map with not null/default values
     */
    private Map<String, String> getNonDefaultValues(Map<LayoutProperty, String> nonDefaultProperties) {
        Map<String, String> mapNonDefProp = new HashMap<>();

        for (LayoutProperty prop : nonDefaultProperties.keySet()) {
            // For example, {width default "50" -> "50", height default null -> "20"} yields
            // {"height": "20"}.
            if (!StrLib.equalsString(nonDefaultProperties.get(prop), prop.getDefaultValue())) {
                mapNonDefProp.put(prop.getKey(), nonDefaultProperties.get(prop));
            }
        }
        return mapNonDefProp;
    }

    /**
     * Layouts are written from a LayoutTree built over the descriptor's layouts. When the root is
     * not a block, the subtrees under each block's layout are removed first, so only the block's
     * own layout node remains for it.
     */
    private void writeLayouts(D transacaoDescription) throws SQLException{
        ComponenteTree componentes = transacaoDescription.getComponentes();
        LayoutTree layouts = new LayoutTree(transacaoDescription.getLayouts());

        if (!(componentes.findRoot() instanceof Block)){
            List<Block> blocks = componentes.filterBlocks();
            for (Block block : blocks){
                Layout blockLayout = Layout.findLayout(block.getNome(), layouts);
                if (blockLayout == null)
                    continue;
                for (Layout ch : layouts.getChildren(blockLayout)){
                    layouts.removeSubtree(ch);
                }
            }
        }

        // Names of components that already have a CTL_C layout; insertLayout uses this list so it
        // does not generate a second row for them.
        List<String> layoutsCtl_c = new ArrayList<>();
        for (Layout layout : layouts){
            if ("CTL_C".equals(layout.getTipo()))
                layoutsCtl_c.add(layout.getComponenteNome());
        }

        LayoutTree parentLayouts = null;
        // Outside FABRICA, the nearest ancestor pattern's layouts serve as the baseline; if the
        // list has no such descriptor, there is no baseline and every property is written.
        if (!transacaoDescription.getPadrao().equals(PadTela.FABRICA)){
            D parent = transacao.get(Pagina.queryPadraoAncest(transacaoDescription.getPadrao()));
            parentLayouts = parent != null ? parent.getLayouts() : null;
        }


        for (Layout layout : layouts){
            // Menu descriptors write only their root layout row, while every layout's properties
            // are still processed below.
            if((transacaoDescription.isMenu() && layouts.getRoot().equals(layout)) || !transacaoDescription.isMenu())
                strategy.insertLayout(transacaoDescription.getPadrao(), layout, layouts, componentes, layoutsCtl_c);

            Layout parentLayout = null;
            Map<String, String> nonDefaultProperties = null;
            // nonDefaultProperties is filled in the same branch as parentLayout, so it is non-null
            // whenever parentLayout is, which the second test below relies on.
            if (parentLayouts != null && layout.getComponenteNome() != null){
                parentLayout = Layout.findLayout(layout.getComponenteNome(), parentLayouts);
                nonDefaultProperties = getNonDefaultValues(layout.getTechneNonDefaultProperties(componentes, layouts));
            }

            for (Map.Entry<String, String> enp : layout.getProperties().entrySet()){
               String parentValue = parentLayout != null ? parentLayout.getProperties().get(enp.getKey()) : null;

                // A value differing from the parent's is written. With a parent layout, a value
                // that is missing from the parent or equal to it is skipped unless it differs from
                // its default. For example, with a parent width of "100", a child width of "200"
                // is written. A child width of "100" is skipped when the default is also "100",
                // and written when the default is "50".
                if (parentLayout != null && parentLayout.getProperties().containsKey(enp.getKey())
                        && !StrLib.equalsString(parentValue, enp.getValue())) {
                    strategy.insertLayoutProp(layout, enp.getKey(), enp.getValue());
                } else if (parentLayout != null && !nonDefaultProperties.containsKey(enp.getKey())) {
                    continue;
                } else {
                    strategy.insertLayoutProp(layout, enp.getKey(), enp.getValue());
                }
            }
        }
    }

    /**
     * Adds the root, layout, stamp, parameter and id callbacks to the diff-writer callbacks, so
     * one object serves both writers.
     */
    public interface Strategy<D extends Descriptor, L extends DescriptorList<D>> extends ComponentesDiffDatabaseWriter.Strategy{
        void insertRoot(L descriptor) throws SQLException;
        void insertLayout(PadTela padTela, Layout layout, LayoutTree layouts,
                ComponenteTree componentes, List<String> layoutsCtl_c) throws SQLException;
        void insertLayoutProp(Layout layout, String propriedade, String valor) throws SQLException;
        void insertStamp(D descriptor) throws SQLException;
        void insertParametro(D descriptor, Parametro parametro) throws SQLException;
        void setDbId(Componente componente);
    }
}
