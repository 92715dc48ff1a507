/*
 * Writes one block class and its contents to the layout database through an ILayoutConnection, as
 * the strategy used by the diff writer and the descriptor-list writer. The class row, component
 * rows, property values, layout rows, layout properties and change stamps are each written by a
 * separate callback. insertComponente records, by component name in componenteIds, the database id
 * the connection returns for each row. Later calls rely on that map: a child finds its parent's id
 * there, and setDbId reads ids back from it. Components must therefore be inserted parents first,
 * and before setDbId runs.
 */
package techne.layout.db;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.StringEscapeUtils;

import techne.control.Block;
import techne.control.base.ClasseBloco;
import techne.control.base.ClasseControle;
import techne.control.base.Componente;
import techne.control.base.IPropriedade;
import techne.control.base.Parametro;
import techne.cronos.PadTela;
import techne.data.description.ApplicationDescription;
import techne.data.description.IApplication;
import techne.layout.ClasseBlocoList;
import techne.layout.ComponenteTree;
import techne.layout.Layout;
import techne.layout.LayoutTree;

public class BlocoStrategy implements ComponentesDiffDatabaseWriter.Strategy
        , DescriptorListDatabaseWriter.Strategy<ClasseBloco, ClasseBlocoList> {
    private ILayoutConnection cn;
    private UUID blocoId;
    private UUID rootId;
    /**
     * Maps component name to the id returned by insertClasseBlocoControle; a second insert under
     * the same name replaces the earlier id.
     */
    private HashMap<String, Integer> componenteIds = new HashMap<>();

    public BlocoStrategy(ILayoutConnection cn, UUID blocoId, UUID rootId) {
        super();
        this.cn = cn;
        this.blocoId = blocoId;
        this.rootId = rootId;
    }

    public void insertRoot(ClasseBlocoList list) throws SQLException{
        // An existing class row makes this a no-op, so writing the same block list again does not
        // duplicate the root row.
        if (cn.existsClasse(list.getId()))
            return;

        IApplication application = ApplicationDescription.findApplication(list.getAplicacao());
        // The application is resolved before any insert, so a missing application aborts without
        // leaving a partial class row.
        if (application == null){
            throw new IllegalStateException(String.format("Aplicação não encontrada: %s", list.getAplicacao()));
        }

        // The class hangs under rootId, the root of the class tree, and is registered for the
        // FABRICA pattern.
        cn.insertControleClasse(list.getId(), list.getBloco(), rootId, ClasseBloco.CLASS_NAME
            , true, false, application.getId(), PadTela.FABRICA, null, "blk", "ClasseBloco");
    }

    /**
     * Writes the layout row with its parent layout id (null at the top) and its position among
     * siblings. For grid-like components (classeField) viewed in a pattern other than FABRICA and
     * other than the one they were declared in, it also adds a CTL_C row per column child
     * (classeFieldChild) that has no CTL_C layout yet. For example, a gridPanel declared in
     * FABRICA and written for another pattern gets one row per gridPanelField child, each under
     * this layout with a fresh random id.
     */
    public void insertLayout(PadTela padTela, Layout layout, LayoutTree layouts, ComponenteTree componentes,
            List<String> layoutsCtl_c) throws SQLException{
        Layout parent = layouts.getParent(layout);
        String parentId = parent == null ? null : parent.getId();
        int order = layouts.getOrder(layout);

        cn.insertLayoutBl(layout.getId(), blocoId, layout.getTipo(), parentId, order, layout.getComponenteNome(), padTela);

        Componente componente = layout.getComponente(componentes);
        if (componente != null && padTela != PadTela.FABRICA && componente.getPadraoDeclara() != padTela) {
            if (Arrays.asList(DescriptorListDatabaseWriter.classeField).contains(componente.getClasseControle().getFullName())) {
                List<Componente> childrens = componentes.getChildren(componente);
                for (Componente child: childrens)
                    if (!layoutsCtl_c.contains(child.getNome()) && Arrays.asList(DescriptorListDatabaseWriter.classeFieldChild).contains(child.getClasseControle().getFullName())) {
                        cn.insertLayoutBl(UUID.randomUUID().toString(), blocoId, "CTL_C",
                                layout.getId(), componentes.getOrder(child), child.getNome(), padTela);
                    }
            }
        }
    }

    public void insertLayoutProp(Layout layout, String propriedade, String valor) throws SQLException {
        cn.insertLayoutpropBl(layout.getId(), propriedade, valor);
    }

    public void insertStamp(ClasseBloco descriptor) throws SQLException {
        cn.insertBlocoAlteracao(descriptor.getId(), descriptor.getPadrao(), descriptor.getStamp());
    }

    public void insertParametro(ClasseBloco descriptor, Parametro parametro) throws SQLException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void insertComponente(Componente c, ComponenteTree componentes) throws SQLException {
        String parent = componentes.getParent(c);
        // The parent id is null both for a top component and for a parent not yet inserted,
        // because the map lookup then returns null.
        Integer parentId = parent == null ? null : componenteIds.get(parent);

        UUID classe;
        // Only the root Block is written without a control class; every other component carries
        // its ClasseControle id.
        if (c instanceof Block && c == componentes.findRoot())
            classe = null;
        else{
            ClasseControle classeControle = c.getClasseControle();
            classe = classeControle.getId();
        }

        int id = cn.insertClasseBlocoControle(blocoId, c.getNome(), classe, parentId,
            componentes.getOrder(c), c.getPadraoDeclara());

        // The id stored here is what children look up as their parent and what setDbId later
        // assigns.
        componenteIds.put(c.getNome(), id);
    }

    @Override
    public void insertPropriedade(Componente componente, IPropriedade propriedade, PadTela padTela) throws SQLException {
        int propriedadeId = propriedade.getClassePropriedade().getDbId();

        // Stored HTML-escaped, e.g. "a<b" is written as "a&lt;b".
        String propriedadeValor = StringEscapeUtils.escapeHtml(propriedade.getValor());

        // FABRICA values go to the base property table; any other pattern writes to the
        // per-pattern table with that pattern.
        if (padTela == PadTela.FABRICA){
            cn.insertPropriedadeClasseBl(blocoId, componente.getNome(), propriedadeId,
                    propriedadeValor);
        }else{
            cn.insertPropriedadeClasseBlPadrao(blocoId, componente.getNome(), propriedadeId,
                    propriedadeValor, padTela);
        }

    }

    @Override
    public void insertPropriedadeBloco(Block bloco, Componente componente, IPropriedade propriedade, PadTela padTela) throws SQLException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setDbId(Componente componente) {
        String componenteNome = componente.getNome();
        // A component that was never passed to insertComponente fails here with its name as the
        // message.
        if (!componenteIds.containsKey(componenteNome))
            throw new RuntimeException(componenteNome);
        int dbId = componenteIds.get(componenteNome);
        componente.setDbId(dbId);
    }
}
