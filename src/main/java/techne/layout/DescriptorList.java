/*
 * Holds the descriptors of a set of PadTelas, at most one per PadTela, all sharing one UUID, and
 * fills descendant descriptors from their ancestors. add replaces any descriptor for the same
 * PadTela and reconciles ids; get looks up a PadTela directly, and find walks up the PadTela tree.
 * complete creates missing descendant descriptors; for each descriptor with an ancestor it fixes
 * the declaring PadTela of its components, applies a ComponentesDiff to its components and
 * layouts, and extends the layouts. The other methods find ancestors, fill in missing properties
 * and check values that must be the same in every descriptor.
 */
package techne.layout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import techne.StrLib;
import techne.Tree;
import techne.control.base.ClassesTree;
import techne.control.base.ClassesTrees;
import techne.control.base.Componente;
import techne.control.description.Descriptor;
import techne.control.description.TransacaoDescription;
import techne.cronos.PadTela;
import techne.library.Predicate;
import techne.library.TechneCollections;

public abstract class DescriptorList<D extends Descriptor> extends ArrayList<D> {

    private ClassesTrees classest;

    /**
     * Shared by every descriptor in the list; exchangeId keeps the two in step.
     */
    private UUID id;

    private static final long serialVersionUID = -3318905955596487082L;

    public abstract D createDescription(PadTela padrao, ClassesTree classes);

    public UUID getId() {
        return id;
    }

    public DescriptorList(ClassesTrees classest, UUID id) {
        super();
        this.classest = classest;
        this.id = id;
    }

    public DescriptorList(ClassesTrees classest) {
        this(classest, null);
    }

    /**
     * Returns only the descriptor of exactly this PadTela, or null.
     */
    public D get(PadTela padrao) {
        return (D) TechneCollections.find(this, Descriptor.Filter.byPadTela(padrao));
    }

    /**
     * Checks padrao itself first, then each parent: with FABRICA > X > Y and descriptors only for
     * FABRICA, find(Y) returns the FABRICA descriptor.
     */
    public D find(PadTela padrao, Tree<PadTela> padroes) {
        do {
            D descriptor = get(padrao);
            if (descriptor != null) {
                return descriptor;
            }
            padrao = padroes.getParent(padrao);
        } while (padrao != null);
        return null;
    }

    /**
     * Replaces any descriptor already held for the same PadTela, so the list never holds two for
     * one PadTela, and always reports true.
     */
    @Override
    public boolean add(D item) {
        this.exchangeId(item);
        PadTela padrao = item.getPadrao();
        D current = (D) TechneCollections.find(this, Descriptor.Filter.byPadTela(padrao));
        if (current != null) {
            remove(current);
        }
        super.add(item);
        return true;
    }

    /**
     * A descriptor without an id takes the list's id; a list without an id takes the descriptor's;
     * two different ids throw IllegalStateException.
     */
    private void exchangeId(D item) {
        if (item.getId() == null) {
            if (this.id != null) {
                item.setId(this.id);
            }
        } else if (this.id == null) {
            this.id = item.getId();
        } else if (!this.id.equals(item.getId())) {
            throw new IllegalStateException("O item informa um id diferente do da lista");
        }
    }

    /**
     * A component found by name in the ancestor takes the ancestor's declaring PadTela. One
     * missing from the ancestor, with none set, gets the ancestor's PadTela, which
     * ComponentesDiff.init then treats as a removal.
     */
    private static void ajustaComponentesPadTela(ComponenteTree componentes, Descriptor transacaoDescriptionAncest) {
        ComponenteTree componentesAncest = transacaoDescriptionAncest.getComponentes();
        PadTela padTelaAncest = transacaoDescriptionAncest.getPadrao();
        for (Componente componente : componentes) {
            Componente componenteAncest = componentesAncest.find(componente.getNome());
            if (componenteAncest == null) {
                if (componente.getPadraoDeclara() == null){
                    componente.setPadraoDeclara(padTelaAncest);
                }
            }
            else {
                componente.setPadraoDeclara(componenteAncest.getPadraoDeclara());
            }
        }
    }

    /**
     * Without a FABRICA descriptor, at most one descriptor may carry a non-empty application; a
     * second one throws even if the value is equal, and null is returned when there is none.
     */
    public String getAplicacao() {
        Descriptor fabricaTransacaoDescription = this.get(PadTela.FABRICA);
        if (fabricaTransacaoDescription != null) {
            return fabricaTransacaoDescription.getAplicacao();
        } else {
            String aplicacao = null;
            for (Descriptor t : this) {
                if (StrLib.isEmpty(t.getAplicacao())) {
                    continue;
                }
                if (aplicacao != null) {
                    throw new IllegalStateException();
                }
                aplicacao = t.getAplicacao();
            }
            return aplicacao;
        }
    }

    /**
     * An empty list is left untouched, so no descriptor is created from nothing.
     */
    public void complete(Tree<PadTela> padroes) {
        if (this.isEmpty()){
            return;
        }
        for (PadTela padrao : padroes) {
            this.complete(padrao, padroes);
        }
    }

    /**
     * Creates a descriptor for padrao only when some ancestor has one. The new descriptor must be
     * added before inherit, because the ComponentesDiff constructor throws for a PadTela that has
     * no descriptor.
     */
    private void complete(PadTela padrao, Tree<PadTela> padroes) {
        PadTela ancestPadrao = padroes.getParent(padrao);
        D ancestDescriptor = ancestPadrao == null ? null : find(ancestPadrao, padroes);
        D descriptor = get(padrao);
        if (descriptor == null) {
            if (ancestDescriptor == null){
                return; // pad sem herança pode ser pulado
            }
            else {
                descriptor = createDescription(padrao, classest.getClasses());
                descriptor.setId(id);
                this.add(descriptor);
            }
        }
        if (ancestDescriptor != null) {
            descriptor.createBlocksInnerControls(classest, ancestDescriptor);
        } else {
            descriptor.createBlocksInnerControls(classest);
        }
        if (ancestDescriptor != null) {
            // ajusta o padTela onde o componente foi installado na versao
            ajustaComponentesPadTela(descriptor.getComponentes(), ancestDescriptor);
            this.inherit(descriptor, padroes);
            LayoutExtender.extendLayout(descriptor.getLayouts(), descriptor.getComponentes(), ancestDescriptor.getComponentes());
        }
        // o pageMenu mantem a ordem original dos componentes
        if (ancestDescriptor != null && !StrLib.equalsString(descriptor.getRoot().getClasseControle().getFullName(), "component/pageMenu")) {
            descriptor.getComponentes().reorder();
        }
    }

    /**
     * Replaces the descriptor's layouts and components with the diff's results; the layouts are
     * pruned first, using the diff's removal list.
     */
    private void inherit(D descriptor, Tree<PadTela> padroes) {
        ComponentesDiff<D> diff = new ComponentesDiff<D>(this, descriptor.getPadrao(), padroes, classest).init();

        LayoutTree layouts = diff.processLayout(descriptor.getLayouts());
        descriptor.setLayouts(layouts);

        ComponenteTree componentes = diff.getApplied();
        descriptor.setComponentes(componentes);
    }

    /**
     * Builds the tree only from the PadTelas that have a descriptor.
     */
    public Tree<PadTela> getPadroes() {
        List<PadTela> padroes = getPadroesList();
        return PadTela.createTree(padroes);
    }

    public List<PadTela> getPadroesList() {
        return TechneCollections.convert(this, Descriptor.Converter.toPadTela());
    }

    public static class Filter {
        public static Predicate<TransacaoDescription> byPadTela(final PadTela padTela) {
            return new Predicate<TransacaoDescription>() {
                @Override
                public boolean apply(TransacaoDescription item) {
                    // Matches on PadTela identity, not equals.
                    return item.getPadrao() == padTela;
                }
            };
        }
    }

    public void createMissingProperties(Tree<PadTela> padroes) {
        for (PadTela padrao : padroes) {
            D descriptor = this.get(padrao);
            if (descriptor == null) {
                continue;
            }
            // Non-FABRICA PadTelas get the descriptor of the direct parent only, through get
            // rather than find, so it may be null when the parent has none.
            if (!padrao.equals(PadTela.FABRICA)) {
                this.createMissingProperties(descriptor, padrao, padroes, get(padroes.getParent(padrao)));
            } else {
                this.createMissingProperties(descriptor, padrao, padroes, null);
            }
        }
    }

    /**
     * Adds the default layout properties only when layouts exist, then lets ValorDefault fill in
     * missing properties for padrao.
     */
    protected void createMissingProperties(D descriptor, PadTela padrao, Tree<PadTela> padroes, D parentDescriptor) {
        ComponenteTree componentes = descriptor.getComponentes();
        LayoutTree layouts = descriptor.getLayouts();
        if (layouts != null) {
            layouts.addTechneDefaultProperties(componentes, parentDescriptor != null ? parentDescriptor.getLayouts() : null);
        }
        ValorDefault<D> valorDefault = new ValorDefault<D>(this, padroes, this.classest);
        valorDefault.createMissingProperties(padrao);
    }

    /**
     * Builds a tree that also holds the classest PadTelas and padrao itself, so padrao has a place
     * in the tree even when no descriptor exists for it.
     */
    public D findAncestor(PadTela padrao, ClassesTrees classest) {
        HashSet<PadTela> set = new HashSet<PadTela>();
        set.addAll(getPadroesList());
        set.addAll(classest.keySet());
        set.add(padrao);
        Tree<PadTela> padroes = PadTela.createTree(set);
        return findAncestor(padrao, classest, padroes);
    }

    /**
     * Unlike find, skips padrao itself and stops at FABRICA, returning its descriptor or null;
     * reaching the root first also returns null.
     */
    public D findAncestor(PadTela padrao, ClassesTrees classest, Tree<PadTela> padroes) {
        D ancestor = null;
        PadTela p = padrao;
        do {
            p = padroes.getParent(p);
            if (p == null) {
                return ancestor;
            }
            ancestor = this.get(p);
        } while (ancestor == null && p != PadTela.FABRICA);
        return ancestor;
    }

    /**
     * Returns the value every descriptor converts to. Nulls before the first non-null value are
     * ignored, a later null or a different value throws IllegalStateException, and an empty list
     * gives null; for example a, a gives a, but a, b throws.
     */
    public <V> V getCommonValue(StrLib.ItemConverter<? super D, V> converter) {
        V value = null;
        for(D item : this) {
            V itemValue = converter.convert(item);
            if (value == null) {
                value = itemValue;
            }
            else if (value.equals(itemValue)) {
                continue;
            }
            else {
                throw new IllegalStateException();
            }
        }
        return value;
    }
}
