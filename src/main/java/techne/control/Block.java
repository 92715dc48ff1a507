/*
 * Expands a block, a component whose control class is a ClasseBloco, into concrete child
 * components and layouts. addBlockControls walks the block class's component tree from its root,
 * cloning each non-root control under a name prefixed with this block's name and attaching it to
 * the target tree with the same parent and order. Each clone then takes property values from two
 * maps keyed by the inner control's name: the factory map, applied under a rule that depends on
 * which screen pattern declares the block, and the instance map, always applied. addLayout copies
 * the block class's layouts under this block's layout, and clear removes the block's descendants.
 */
package techne.control;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import techne.DataLib;
import techne.IndexedList;
import techne.StrLib;
import techne.Tree;
import techne.control.base.ClasseBloco;
import techne.control.base.ClasseControle;
import techne.control.base.ClassePropriedade;
import techne.control.base.ClassesTree;
import techne.control.base.ClassesTrees;
import techne.control.base.Componente;
import techne.control.base.IPropriedade;
import techne.control.base.Pagina;
import techne.control.base.Propriedade;
import techne.cronos.PadTela;
import techne.layout.ComponenteTree;
import techne.layout.Layout;
import techne.layout.LayoutTree;
import techne.library.Predicate;
import techne.plugin.PluginPropriedades;

public class Block extends Componente {

    /**
     * Keyed by the inner control's unprefixed name inside the block class; each value maps
     * property names to values. Applied before innerControlProperties, so an instance value for
     * the same property is written last.
     */
    private Map<String, Map<String, String>> factoryInnerControlProperties = new HashMap<String, Map<String, String>>();

    public void setFactoryInnerControlProperties(Map<String, Map<String, String>> factoryInnerControlProperties) {
        this.factoryInnerControlProperties = factoryInnerControlProperties;
    }

    public Map<String, Map<String, String>> getFactoryInnerControlProperties() {
        return this.factoryInnerControlProperties;
    }

    /**
     * Same key shape as the factory map, but applied second with overwrite forced on.
     */
    private Map<String, Map<String, String>> innerControlProperties = new HashMap<String, Map<String, String>>();

    public void setInnerControlProperties(Map<String, Map<String, String>> innerControlProperties) {
        this.innerControlProperties = innerControlProperties;
    }

    public Map<String, Map<String, String>> getInnerControlProperties() {
        return this.innerControlProperties;
    }

    public Block() {
        this(null);
    }

    public Block(String nome) {
        super(nome);
    }

    public void addBlockControls(PadTela padrao, ComponenteTree componentes, PluginPropriedades plugin, ClassesTrees classest) {
        ClasseBloco classeBloco = getClasseBloco(padrao, classest);
        addBlockControl(this, classeBloco.getComponentes().findRoot(), classeBloco, componentes, plugin, classest);
    }

    /**
     * Recursive step: the root of the block class tree maps to this block itself, so nodes
     * directly under the root get this block as parent. Every other node is cloned, added,
     * parented to the clone made for its own parent and given its order from the block class.
     * Example: block "blk" with class tree root, child "a" and grandchild "b" yields "blk.a" under
     * blk and "blk.b" under "blk.a".
     */
    private void addBlockControl(Componente componente, Componente blockControl, ClasseBloco classeBloco, ComponenteTree componentes,
            PluginPropriedades plugin, ClassesTrees classest) {

        ComponenteTree classeBlocoControles = classeBloco.getComponentes();

        Componente c;

        if (classeBlocoControles.getParent(blockControl) == null) {
            c = componente;
        } else {
            c = instanciaComponente(blockControl, plugin, classest);
            componentes.add(c);
            componentes.setParent(c, componente == null ? null : componente.getNome());
            componentes.setOrder(c, classeBlocoControles.getOrder(blockControl));
        }

        // Depth-first, so each parent is added to componentes before its children are visited.
        for (Componente ch : classeBloco.getComponentes().findChildren(blockControl.getNome())) {
            addBlockControl(c, ch, classeBloco, componentes, plugin, classest);
        }
    }

    private Componente instanciaComponente(Componente blockControl, PluginPropriedades plugin, ClassesTrees classest) {

        Componente componente = blockControl.clone();

        // controles do bloco são precedidos pelo nome do bloco
        String nome = String.format("%s.%s", getNome(), blockControl.getNome());

        componente.setNome(nome);

        componente.setPadraoDeclara(blockControl.getPadraoDeclara());

        // determina o padrão que declara o bloco e o bloco de fábrica correspondente
        PadTela padraoDoBloco = PadTela.FABRICA;
        ClasseBloco blocoAncest = null;

        // Scans every pattern's blocks for one containing a control of the same name. A
        // non-factory hit sets padraoDoBloco, so the last such pattern in keySet order wins; a
        // factory hit records blocoAncest.
        for (PadTela umPadrao : classest.keySet()) {
            for (ClasseBloco bloco : classest.getBlocos(umPadrao)) {
                // se esse bloco contem o componente
                if (bloco.getComponentes().find(blockControl.getNome()) != null) {
                    if (umPadrao != PadTela.FABRICA) {
                        padraoDoBloco = umPadrao;
                    } else {
                        blocoAncest = bloco;
                    }
                }
            }
        }

        // True when only the factory pattern declares the control. For a non-factory pattern with
        // a factory ancestor, it is true only if every property of the control has an equal value
        // in the ancestor; one missing or different value makes it false. A control with no
        // properties, or a non-factory block with no factory ancestor, leaves it false.
        Boolean overwriteFlag = false;
        if (padraoDoBloco == PadTela.FABRICA) {
            overwriteFlag = true;
        } else if (padraoDoBloco != PadTela.FABRICA && blocoAncest != null) {
            // sobrescreve apenas se todas as propriedades forem iguais às do bloco de fábrica
            IndexedList<String, IPropriedade> propriedades = blockControl.getPropriedades();
            // Not null here, because blocoAncest was set only when this same find succeeded on it.
            Componente ancest = blocoAncest.getComponentes().find(blockControl.getNome());
            for (IPropriedade prop : propriedades) {
                IPropriedade propAncest = ancest.getPropriedades().find(prop.getKey());
                if(propAncest != null && StrLib.equalsString(propAncest.getValor(), prop.getValor())){
                    overwriteFlag = true;
                } else {
                    overwriteFlag = false;
                    break;
                }
            }
        }
        
        // Factory values use the computed overwriteFlag, so an inner control customized in a
        // derived pattern keeps its own non-empty values. The plugin sees the raw name map before
        // it is converted to property classes.
        if (factoryInnerControlProperties != null && factoryInnerControlProperties.containsKey(blockControl.getNome())) {
            Map<String, String> properties = factoryInnerControlProperties.get(blockControl.getNome());
            plugin.updatePropriedades(properties);

            Map<ClassePropriedade, String> innerControlProperties = convert(blockControl.getClasseControle(), properties, classest.getClasses());
            if (innerControlProperties != null) {
                setInnerControlProperties(componente, innerControlProperties, classest, overwriteFlag, padraoDoBloco);
            }
        }
        
        // Instance values always overwrite, so they take precedence over both the cloned values
        // and the factory values set just above.
        if (this.innerControlProperties != null && this.innerControlProperties.containsKey(blockControl.getNome())) {
            Map<String, String> properties = this.innerControlProperties.get(blockControl.getNome());
            plugin.updatePropriedades(properties);

            Map<ClassePropriedade, String> innerControlProperties = convert(blockControl.getClasseControle(), properties, classest.getClasses());
            if (innerControlProperties != null) {
                setInnerControlProperties(componente, innerControlProperties, classest, true, padraoDoBloco);
            }
        }

        return componente;
    }

    /**
     * An existing property is replaced when overwrite is true, or when its current value is empty
     * and the pattern is the factory one; a property the clone lacks is always added. Afterwards
     * every property, changed or not, is pushed through setPropriedade with the class tree.
     */
    private static void setInnerControlProperties(Componente componente, Map<ClassePropriedade, String> innerControlProperties, ClassesTrees classest,
            boolean overwrite, PadTela padrao) {

        IndexedList<String, IPropriedade> propriedades = componente.getPropriedades();

        for (Map.Entry<ClassePropriedade, String> en : innerControlProperties.entrySet()) {
            ClassePropriedade classePropriedade = en.getKey();
            String valor = en.getValue();

            IPropriedade p = propriedades.find(classePropriedade.getNome());

            if (p != null) {
                // && binds tighter than ||, so this reads overwrite || (empty value && factory
                // pattern).
                if (overwrite || StrLib.isEmpty(p.getValor()) && PadTela.FABRICA.equals(padrao)) {
                    p.setValor(valor);
                }
            } else {
                p = new Propriedade(classePropriedade, valor);
                propriedades.add(p);
            }
        }

        // Re-applies all properties, not only the ones changed above.
        for (IPropriedade p : propriedades) {
            String valor = p.getValor();
            componente.setPropriedade(p.getClassePropriedade().getNome(), valor, classest.getClasses());
        }
    }

    /**
     * Looks up the block class by this component's control class name within the given pattern.
     */
    private ClasseBloco getClasseBloco(PadTela padrao, ClassesTrees classest) {
        String classeBlocoNome = getClasseControle().getNome();
        Predicate<ClasseBloco> filter = ClasseBloco.Filter.byName(classeBlocoNome);
        return classest.findClasseBloco(padrao, filter);
    }

    /**
     * Does nothing if this block's layout already has children. Otherwise it starts at the given
     * pattern and climbs to ancestor patterns until a block class with layouts is found. It then
     * clones each top-level layout subtree under this block's layout and prefixes component names
     * with the layout's component name, so "nome" under layout component "cliente" becomes
     * "cliente.nome".
     */
    public void addLayout(LayoutTree layouts, PadTela padrao, ClassesTrees classest) {

        Layout layout = Layout.findLayout(getNome(), layouts);

        // já carregado?
        if (layouts.getChildren(layout).size() > 0) {
            return;
        }
        
        do {
            ClasseBloco classeBloco = getClasseBloco(padrao, classest);
            if (classeBloco.getLayouts().size() > 0) {
                LayoutTree classeBlocoLayouts = classeBloco.getLayouts();
                for (Layout rootChild : classeBlocoLayouts.getChildren(classeBlocoLayouts.getRoot())) {
                    Tree<Layout> subtree = classeBlocoLayouts.clone(rootChild);
                    layouts.add(subtree, layout);
                    for (Layout l : subtree) {
                        String componenteNome = l.getComponenteNome();
                        if (!StrLib.isEmpty(componenteNome) && l != null && layout != null) {
                            l.setComponenteNome(String.format("%s.%s", layout.getComponenteNome(), componenteNome));
                        }
                    }
                }
                return;
            }
            // The factory pattern is the top of the chain, so reaching it without any layouts ends
            // the search with an exception.
            if (padrao == PadTela.FABRICA) {
                throw new RuntimeException();
            }
            padrao = Pagina.queryPadraoAncest(padrao);
        } while (true);
    }

    /**
     * Maps each property name to its ClassePropriedade by looking it up among the control class's
     * properties in the class tree, keeping the value.
     */
    private static Map<ClassePropriedade, String> convert(ClasseControle classeControle, Map<String, String> mapControlePropriedades, ClassesTree classes) {
        Map<ClassePropriedade, String> map = new HashMap<ClassePropriedade, String>();
        for (Map.Entry<String, String> en : mapControlePropriedades.entrySet()) {
            ClassePropriedade classePropriedade = classeControle.getPropriedades(classes).find(en.getKey());
            map.put(classePropriedade, en.getValue());
        }
        return map;
    }

    /**
     * Each record holds the property's database id in rec[0], converted to Integer, and its string
     * value in rec[1]. An unknown id throws a RuntimeException whose message is the id; a repeated
     * id keeps the later value.
     */
    public static Map<ClassePropriedade, String> convert(ClasseControle classeControle, List<Object[]> recs, ClassesTree classes) {
        HashMap<ClassePropriedade, String> map = new HashMap<ClassePropriedade, String>();
        for (Object[] rec : recs) {
            int propriedade = DataLib.fixType(rec[0], Integer.class);
            ClassePropriedade classePropriedade = classeControle.findPropriedade(ClassePropriedade.Filter.byDbId(propriedade), classes);
            if (classePropriedade == null) {
                throw new RuntimeException(Integer.toString(propriedade));
            }
            String valor = (String) rec[1];
            map.put(classePropriedade, valor);
        }
        return map;
    }

    /**
     * The subtree includes the block itself, which is skipped so that only its descendants are
     * removed from componentes.
     */
    public void clear(final ComponenteTree componentes) {
        ComponenteTree blockComponentes = componentes.subtree(this);
        for(Componente c:blockComponentes) {
            if(c==this) continue;
            componentes.remove(c);
        }
    }

}
