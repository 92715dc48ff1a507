/*
 * Works out, for one PadTela, how its component tree differs from the tree of the nearest ancestor
 * PadTela that has a descriptor, and builds the resulting tree. The constructor resolves the
 * proposed tree and the ancestor descriptor. init() then sorts each proposed component into
 * inserted components, removed components or changed properties, and collects changes on block
 * children against ValorDefault defaults. It also builds the applied tree, with removals taken out
 * and aligned to the ancestor tree by TreeComparator. The getters and processLayout read state
 * that only init() fills, so init() must run first; the static create returns one initialized diff
 * per PadTela that has a descriptor.
 */
package techne.layout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import techne.IndexedList;
import techne.StrLib;
import techne.Tree;
import techne.control.Block;
import techne.control.base.ClassePropriedade;
import techne.control.base.ClassesTrees;
import techne.control.base.Componente;
import techne.control.base.IPropriedade;
import techne.control.base.Propriedade;
import techne.control.description.Descriptor;
import techne.cronos.PadTela;
import techne.library.Predicate;
import techne.library.TechneCollections;
import techne.library.TreeComparator;

public class ComponentesDiff<D extends Descriptor> {

    /**
     * Marks the case with no ancestor descriptor. init compares against it by identity before
     * removing anything, so an ancestor whose tree happens to be empty is not treated as having no
     * ancestor.
     */
    private final ComponenteTree EMPTY_TREE = new ComponenteTree();
    private ClassesTrees classest;
    private DescriptorList<D> descriptorList;
    private Tree<PadTela> padroes;
    private ValorDefault<D> valorDefault;
    private PadTela padTela;

    public PadTela getPadTela() {
        return padTela;
    }

    /**
     * The component tree of this PadTela's own descriptor; init reads it and changes only the
     * declaring PadTela of some components.
     */
    private ComponenteTree proposedComponentes;

    public ComponenteTree getComponentes() {
        return proposedComponentes;
    }

    /**
     * Components with no same-named ancestor component that are kept, because there is no ancestor
     * or they were declared at this PadTela; filled by init.
     */
    private ArrayList<Componente> insertComponente = new ArrayList<>();

    public List<Componente> getInsertComponente() {
        return insertComponente;
    }

    /**
     * Components with no same-named ancestor component that were declared at another PadTela; init
     * drops them from the applied tree, and processLayout drops their layouts.
     */
    private ArrayList<Componente> removeComponente = new ArrayList<>();

    // pode ser um componente do tipo block
    private HashMap<IPropriedade, Componente> insertPropriedade = new HashMap<>();

    public Map<IPropriedade, Componente> getInsertPropriedade() {
        return insertPropriedade;
    }

    /**
     * Properties of components inside blocks that differ from their ValorDefault default, each
     * mapped to the component that holds it.
     */
    private HashMap<IPropriedade, Componente> insertPropriedadeBloco = new HashMap<>();
    /**
     * Stays null until init builds it.
     */
    private ComponenteTree applied;

    public Map<IPropriedade, Componente> getInsertPropriedadeBloco() {
        return insertPropriedadeBloco;
    }

    public ComponenteTree getApplied() {
        return applied;
    }

    /**
     * Nearest descriptor strictly above padTela, searched from the parent upward with find, so
     * PadTelas without a descriptor are skipped; null when padTela is the root.
     */
    private D ancestDescriptor;

    public ComponentesDiff(DescriptorList<D> descriptorList, PadTela padTela, Tree<PadTela> padroes, ClassesTrees classest) {
        // Requires a descriptor for padTela itself, otherwise throws IllegalArgumentException.
        D descriptor = descriptorList.get(padTela);
        if (descriptor == null)
            throw new IllegalArgumentException();
        this.descriptorList = descriptorList;
        this.proposedComponentes = descriptor.getComponentes();
        this.padTela = padTela;
        this.padroes = padroes;
        this.classest = classest;
        this.valorDefault = new ValorDefault<>(this.descriptorList, this.padroes, this.classest);
        PadTela ancestPadTela = padroes.getParent(padTela);
        if (ancestPadTela != null) {
            this.ancestDescriptor = descriptorList.find(ancestPadTela, padroes);
        }
    }

    /**
     * Recurses into every child, so each component below a block is compared against its defaults,
     * however deep it sits.
     */
    private void putBlockProperties(Componente blockComponente){
        // criadas propriedades de classe para o bloco, com os valores default
        IndexedList<String, IPropriedade> defaults = new IndexedList<String, IPropriedade>();
        for (ClassePropriedade classePropriedade : blockComponente.getClasseControle().getPropriedades(classest.getClasses())) {
            // The reference value comes from ValorDefault for this PadTela and component name, not
            // just the bare class default, so only real edits count as changes.
            String def = valorDefault.get(padTela, blockComponente.getNome(), classePropriedade.getNome());
            defaults.add(new Propriedade(classePropriedade, def));
        }
        List<IPropriedade> blocksChangedProperties = getBlocksChangedProperties(blockComponente.getPropriedades(),defaults);
        for (IPropriedade propriedade : blocksChangedProperties) {
            insertPropriedadeBloco.put(propriedade, blockComponente);
        }
        for (Componente blockChildren : proposedComponentes.getChildren(blockComponente)) {
            putBlockProperties(blockChildren);
        }
    }

    public ComponentesDiff<D> init() {
        // When the root is itself a Block, block contents are diffed like any other component and
        // the separate block pass below is skipped.
        boolean isClasseBloco = proposedComponentes.findRoot() instanceof Block;
        ComponenteTree ancestComponentes;
        if (ancestDescriptor == null){
            ancestComponentes = EMPTY_TREE;
        }
        else {
            ancestComponentes = ancestDescriptor.getComponentes();
        }
        for (Componente proposedComponente : proposedComponentes.iterableTree) {
            // Components inside a block are left to putBlockProperties unless the whole tree is a
            // block.
            if (proposedComponentes.getParentBlock(proposedComponente) != null && !isClasseBloco) {
                continue;//it will considered elsewhere
            }
            // Components are matched to the ancestor by name only.
            Componente ancestorComponente = ancestComponentes.find(proposedComponente.getNome());
            if (ancestorComponente != null) {
                checkOwner(proposedComponente, ancestorComponente);
                // Only values that differ from the ancestor are kept: ancestor width 10 and
                // proposed 10 gives nothing, proposed 12 records that property.
                List<IPropriedade> proposedPropriedades = getChangedProperties(proposedComponente.getPropriedades(), ancestorComponente.getPropriedades());
                for (IPropriedade proposedPropriedade : proposedPropriedades) {
                    insertPropriedade.put(proposedPropriedade, proposedComponente);
                }
            } else {// se nao existe antecessor
                // Example: an ancestor exists, and the component was declared at the parent
                // PadTela, not at this one, so it is listed for removal rather than insertion.
                if (ancestComponentes != EMPTY_TREE && proposedComponente.getPadraoDeclara() != padTela) {
                    // nao remover componentes adicionados tambem no mesmo pad ou do pad raiz
                    removeComponente.add(proposedComponente);
                } else {
                    if (proposedComponente.getPadraoDeclara() == null) {
                        // pode ja estar atribuido
                        proposedComponente.setPadraoDeclara(padTela);
                    }
                    this.insertComponente.add(proposedComponente);
                    // With no ancestor list, every property is compared with its class default.
                    List<IPropriedade> proposedPropriedades = getChangedProperties(proposedComponente.getPropriedades(), null);
                    for (IPropriedade proposedPropriedade : proposedPropriedades) {
                        insertPropriedade.put(proposedPropriedade, proposedComponente);
                    }
                }
            }
        }
        if (!isClasseBloco){
            // Only the children of each block are visited, never the block itself.
            for (Block block : proposedComponentes.filterBlocks()) {
                // o bloco é tratado a parte, somenten seus filhos
                for (Componente blockComponente : proposedComponentes.getChildren(block)) {
                    putBlockProperties(blockComponente);
                }
            }
        }

        // monta uma tree applied que é uma visao clone, equalizada --> reordenada
        @SuppressWarnings("serial")
        TreeComparator.INodeCreator<Componente> nodeCreator = new TreeComparator.INodeCreator<Componente>() {
            // Any node the comparator creates while equalizing is a clone of the given component,
            // not the same instance.
            @Override
            public Componente create(Componente item) {
                return item.clone();
            }
        };
        ComponenteTree applied = new ComponenteTree(proposedComponentes);
        for(Componente c : this.removeComponente) {
            // Removing a block removes its whole subtree, so no child is left without its parent.
            if (c instanceof Block) {
                // remover todo o bloco
                ComponenteTree subtree = applied.subtree(c);
                applied.removeAll(subtree);
            }
            else {
                applied.remove(c);
            }
        }
        // Aligns the applied tree with the ancestor tree before publishing it in the applied
        // field.
        TreeComparator<String,Componente> treeComparator = new TreeComparator<String,Componente>(ancestComponentes);
        TreeComparator<String,Componente>.RemapInfo parentRemap = treeComparator.new RemapInfo(applied);
        parentRemap.equalize(nodeCreator);
        this.applied = applied;
        return this;
    }

    /**
     * Throws when the component's owner differs by name between the ancestor and proposed trees,
     * for example if it moved from container A to B; an owner missing on both sides passes.
     */
    private void checkOwner(Componente proposedComponente, Componente ancestorComponente) {
        Componente ancestorOwner = ancestDescriptor==null ? null : ancestDescriptor.getComponentes().ownerComponente(ancestorComponente);
        String ancestorOwnerNome = ancestorOwner != null ? ancestorOwner.getNome() : null;
        Componente proposedOwner = proposedComponentes.ownerComponente(proposedComponente);
        String proposedOwnerNome = proposedOwner != null ? proposedOwner.getNome() : null;
        if (!StrLib.equalsString (proposedOwnerNome, ancestorOwnerNome)){
            throw new RuntimeException(String.format("O componente '%s' mudou de data container: '%s' para '%s'"
                    , proposedComponente.getNome(), ancestorOwnerNome, proposedOwnerNome));
        }
    }

    /**
     * Returns the proposed properties whose value differs from the reference: the ancestor's
     * property of the same name, or the class default when there is none or when the ancestor list
     * is null.
     */
    private List<IPropriedade> getChangedProperties(IndexedList<String, IPropriedade> proposedPropriedades, IndexedList<String, IPropriedade> ancestorPropriedades) {
        ArrayList<IPropriedade> list = new ArrayList<>();
        for (IPropriedade proposedPropriedade : proposedPropriedades) {
            ClassePropriedade classePropriedade = proposedPropriedade.getClassePropriedade();
            IPropriedade ancestorPropriedade = ancestorPropriedades==null ? null : ancestorPropriedades.find(classePropriedade.getNome());
            String valorReferencia;
            if (ancestorPropriedade != null){
                valorReferencia = ancestorPropriedade.getValor();
            }
            else {
                valorReferencia = classePropriedade.getValorDefault();
            }
            if (StrLib.equalsString(proposedPropriedade.getValor(), valorReferencia)){
                continue;
            }
            else {
                list.add(proposedPropriedade);
            }
        }
        return list;
    }

    /**
     * Same rule as getChangedProperties, but the reference list holds the per-PadTela defaults
     * built in putBlockProperties.
     */
    private List<IPropriedade> getBlocksChangedProperties(IndexedList<String, IPropriedade> blockComponentePropriedades,
                                                          IndexedList<String, IPropriedade> classeBlocoControlePropriedades) {
        ArrayList<IPropriedade> list = new ArrayList<>();
        for (IPropriedade propriedade : blockComponentePropriedades) {
            ClassePropriedade classePropriedade = propriedade.getClassePropriedade();
            IPropriedade p = classeBlocoControlePropriedades.find(classePropriedade.getNome());
            String valorReferencia;
            if (p != null){
                valorReferencia = p.getValor();
            }
            else {
                valorReferencia = classePropriedade.getValorDefault();
            }
            if (StrLib.equalsString(propriedade.getValor(), valorReferencia)){
                continue;
            }
            else {
                list.add(propriedade);
            }
        }
        return list;
    }

    /**
     * Removes from a new LayoutTree the layouts of removed components, found by component name; a
     * removed block takes its whole layout subtree with it.
     */
    public LayoutTree processLayout(LayoutTree layouts) {
        LayoutTree clone = new LayoutTree(layouts);
        ArrayList<Layout> listRemove = new ArrayList<>();
        for (Componente c : this.removeComponente) {
            Layout layout = Layout.findLayout(c.getNome(), clone);
            if (layout != null){
                if (c instanceof Block) {
                    for (Layout l : clone.subtree(layout)) {
                        listRemove.add(l);
                    }
                }
                else {
                    listRemove.add(layout);
                }
            }
        }
        // Deletes only after collecting, so the subtree walks above never see a tree that is being
        // changed.
        for (Layout layout : listRemove) {
            clone.delete(layout);
        }
        return clone;
    }

    /**
     * Returns one initialized diff for each PadTela that has a description, in pre-order of the
     * PadTela tree, so a parent comes before its children.
     */
    public static <D extends Descriptor> List<ComponentesDiff<D>> create(DescriptorList<D> transacaoDescriptions, ClassesTrees classest) {
        Tree<PadTela> padroes = transacaoDescriptions.getPadroes();
        ArrayList<ComponentesDiff<D>> list = new ArrayList<ComponentesDiff<D>>();
        create(padroes.getRoot(), padroes, transacaoDescriptions, list, classest);
        return list;
    }

    private static <D extends Descriptor> void create(PadTela padTela, Tree<PadTela> padroes, DescriptorList<D> transacaoDescriptions, List<ComponentesDiff<D>> list, ClassesTrees classest) {
        // PadTelas without a description are skipped, because the constructor would throw for
        // them, but their children are still visited.
        Descriptor transacaoDescription = TechneCollections.find(transacaoDescriptions, Descriptor.Filter.byPadTela(padTela));
        if (transacaoDescription != null) {
            ComponentesDiff<D> diff = new ComponentesDiff<D>(transacaoDescriptions, padTela, padroes, classest);
            diff.init();
            list.add(diff);
        }
        for (PadTela ch : padroes.getChildren(padTela)) {
            create(ch, padroes, transacaoDescriptions, list, classest);
        }
    }

    public static class Filter {
        public static Predicate<ComponentesDiff<?>> byPadTela(final PadTela padTela) {
            return new Predicate<ComponentesDiff<?>>() {
                @Override
                public boolean apply(ComponentesDiff<?> item) {
                    // Matches on PadTela identity, not equals.
                    return item.getPadTela() == padTela;
                }
            };
        }
    }
}
