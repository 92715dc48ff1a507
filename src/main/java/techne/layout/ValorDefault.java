/*
 * Resolves the value a component property should take under a screen pattern, and fills in the
 * properties a component lacks. The public get finds the pattern's descriptor, the named component
 * and the name of its enclosing block class. A private recursive get then walks up the pattern
 * tree: first the current pattern's block definitions, then the parent pattern's descriptor,
 * repeating until no parent remains, where the control class's own default is used.
 * createMissingProperties stores the value found this way as a new Propriedade for each class
 * property the component lacks.
 */
package techne.layout;

import java.util.List;

import techne.IndexedList;
import techne.Tree;
import techne.control.base.ClasseBloco;
import techne.control.base.ClasseControle;
import techne.control.base.ClassePropriedade;
import techne.control.base.ClassesTree;
import techne.control.base.ClassesTrees;
import techne.control.base.Componente;
import techne.control.base.IPropriedade;
import techne.control.base.Propriedade;
import techne.control.description.Descriptor;
import techne.cronos.PadTela;
import techne.library.TechneCollections;

public class ValorDefault<D extends Descriptor> {

    private DescriptorList<D> descriptorList;
    /**
     * Pattern hierarchy; getParent on it drives the upward walk.
     */
    private Tree<PadTela> padroes;
    /**
     * Source of the class tree used for class defaults and of the per-pattern block definition
     * lists.
     */
    private ClassesTrees classest;

    public ValorDefault(DescriptorList<D> descriptorList, Tree<PadTela> padroes, ClassesTrees classest) {
        this.descriptorList = descriptorList;
        this.padroes = padroes;
        this.classest = classest;
    }

    public String get(
            PadTela padrao,
            String componenteNome,
            String propriedadeNome) {

        // This uses find with the pattern tree, not the get used elsewhere. A missing descriptor
        // or component is an error here, not a null result.
        D descriptor = descriptorList.find(padrao, padroes);
        if (descriptor == null) {
            throw new IllegalStateException();
        }

        ComponenteTree componentes = descriptor.getComponentes();
        Componente componente = componentes.find(componenteNome);
        if (componente == null) {
            throw new IllegalStateException();
        }

        // A component outside any block leaves classeBlocoNome null, so the block-definition step
        // is skipped at every level of the walk.
        Componente parentBlock = componentes.getParentBlock(componente);
        String classeBlocoNome;
        if (parentBlock == null) {
            classeBlocoNome = null;
        } else {
            // The parent block's control class is cast to ClasseBloco, and its name is what the
            // per-pattern block lists are searched by.
            ClasseBloco classeBloco = (ClasseBloco)parentBlock.getClasseControle();
            classeBlocoNome = classeBloco.getNome();
        }

        return get(padrao, componenteNome, propriedadeNome, componente.getClasseControle(), classeBlocoNome);
    }

    private String get(
            PadTela padrao,
            String componenteNome,
            String propriedadeNome,
            ClasseControle classeControle,
            String classeBlocoNome) {

        // Recursion ends here once the walk passes the top of the pattern tree. The result is null
        // when the class has no such property.
        if (padrao == null) {
            String v = getValorDefault(classeControle, propriedadeNome);
            return v;
        }

        if (classeBlocoNome != null) {
            String v = getValorDefault(padrao, componenteNome, propriedadeNome, classeBlocoNome);
            if (v != null) {
                return v;
            }
        }

        // Example: pattern P has parent A, and A has no parent. The lookup tries the block
        // definition at P, then the descriptor at A, then the block definition at A, then the
        // class default. The current pattern's own descriptor is never consulted, only its
        // ancestors'.
        PadTela ancestPadrao = padroes.getParent(padrao);
        if (ancestPadrao != null) {
            IPropriedade pAncestor = getPropriedade(ancestPadrao, componenteNome, propriedadeNome);
            if (pAncestor != null) {
                return pAncestor.getValor();
            }
        }

        // Recurse with the parent even when it is null, which routes to the class default above.
        return get(
            ancestPadrao,
            componenteNome,
            propriedadeNome,
            classeControle,
            classeBlocoNome);
    }

    private String getValorDefault(
            ClasseControle classeControle,
            String propriedadeNome) {

        ClassesTree classes = classest.getClasses();
        // The property list comes from the control class resolved against the class tree; an
        // absent property yields null.
        ClassePropriedade p = (ClassePropriedade)classeControle.getPropriedades(classes).find(propriedadeNome);
        if (p == null) {
            return null;
        }
        return p.getValorDefault();
    }

    private String getValorDefault(
            PadTela padrao,
            String componenteNome,
            String propriedadeNome,
            String classeBlocoNome) {

        // Each step returns null on a miss, so the caller falls through to the ancestor lookups.
        List<ClasseBloco> blocos = classest.getBlocos(padrao);
        if (blocos == null) {
            return null;
        }

        ClasseBloco b = TechneCollections.find(blocos, ClasseBloco.Filter.byName(classeBlocoNome));
        if (b == null) {
            return null;
        }

        Componente c = b.findClasseBlocoControle(componenteNome);
        if (c == null) {
            return null;
        }

        IPropriedade p = (IPropriedade)c.getPropriedades().find(propriedadeNome);
        if (p == null) {
            return null;
        }

        return p.getValor();
    }

    private IPropriedade getPropriedade(
            PadTela padrao,
            String componenteNome,
            String propriedadeNome) {

        // Uses the descriptor registered for exactly this pattern. A missing descriptor, component
        // or property gives null instead of an exception.
        Descriptor descriptor = descriptorList.get(padrao);
        if (descriptor == null) {
            return null;
        }

        Componente c = descriptor.getComponentes().find(componenteNome);
        if (c == null) {
            return null;
        }

        IPropriedade p = (IPropriedade)c.getPropriedades().find(propriedadeNome);
        if (p == null) {
            return null;
        }

        return p;
    }

    //
    // criarPropriedadesFaltantes
    //

    public void createMissingProperties(PadTela padTela) {
        // Unlike get, a pattern with no descriptor is reported with IllegalArgumentException
        // carrying the pattern's text.
        Descriptor transacaoDescription = descriptorList.get(padTela);
        if (transacaoDescription == null) {
            throw new IllegalArgumentException(padTela.toString());
        }

        for (Componente c : transacaoDescription.getComponentes()) {
            createMissingProperties(c, padTela);
        }
    }

    /**
     * The component must be findable by name in the descriptor that get resolves for padTela;
     * otherwise get throws IllegalStateException.
     */
    public void createMissingProperties(Componente componente, PadTela padTela) {
        String componenteNome = componente.getNome();
        ClasseControle classeControle = componente.getClasseControle();
        IndexedList<String, IPropriedade> componentePropriedades = componente.getPropriedades();

        for (ClassePropriedade p : classeControle.getPropriedades(classest.getClasses())) {
            // Existing properties are left untouched; only class property names absent from the
            // component are added.
            if (componentePropriedades.find(p.getNome()) == null) {
                String v = get(padTela, componenteNome, p.getNome());
                // The computed value may be null, and it is still stored alongside the class
                // property.
                componentePropriedades.add(new Propriedade(p, v));
            }
        }
    }
}
