/*
 * Component callbacks for ControleReader: each control row becomes a Componente, either a Block
 * for the root or an instance of the class named in the row. Property rows set values on these
 * components, while tree creation and merging are handed to ComponenteTree.
 */
package techne.layout.builder;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

import techne.IDataMap;
import techne.IndexedList;
import techne.control.Block;
import techne.control.base.ClasseControle;
import techne.control.base.ClassePropriedade;
import techne.control.base.ClassesTree;
import techne.control.base.ClassesTrees;
import techne.control.base.Componente;
import techne.control.base.IPropriedade;
import techne.control.base.Propriedade;
import techne.cronos.PadTela;
import techne.layout.ComponenteTree;
import techne.library.Predicate;

public class BlocoComponenteMethods implements ControleReader.Methods<Componente, ComponenteTree> {
    private ClassesTrees classest;

    public BlocoComponenteMethods(ClassesTrees classest) {
        this.classest = classest;
    }

    @Override
    public ComponenteTree createArvore() {
        return new ComponenteTree();
    }

    /**
     * A row with a null parent is the root and becomes a plain Block. Any other row must name a
     * class that classest can find; otherwise a RuntimeException carrying that full name is
     * thrown.
     */
    @Override
    public Componente createComponente(IDataMap recComponente) {
        Integer id = recComponente.get("id", Integer.class);
        String nome = (String) recComponente.get("nome");
        String parent = (String) recComponente.get("parent");
        String padrao = (String) recComponente.get("padrao");
        PadTela padraoDeclara = PadTela.Converter.FROM_STRING.convert(padrao);

        ClasseControle classeControle;
        if (parent == null) {
            classeControle = null;
        } else {
            String fullName = (String) recComponente.get("classe");
            classeControle = classest.getClasses().find(fullName);
            if (classeControle == null) {
                throw new RuntimeException(fullName);
            }
        }
        Componente classeBlocoControle = classeControle != null ? classeControle.newInstance() : new Block();
        classeBlocoControle.setDbId(id);
        classeBlocoControle.setNome(nome);
        classeBlocoControle.setPadraoDeclara(padraoDeclara);
        return classeBlocoControle;
    }

    /**
     * Values are HTML-unescaped first, so "&lt;b&gt;" is stored as "<b>". A property already
     * present on the component is overwritten.
     */
    @Override
    public void setPropriedade(Componente componente, IDataMap recProperty) {
        String nome = (String) recProperty.get("propriedade");
        String valor = (String) recProperty.get("valor");
        valor = StringEscapeUtils.unescapeHtml(valor);

        IndexedList<String, IPropriedade> propriedades = componente.getPropriedades();
        IPropriedade propriedade = propriedades.find(nome);
        if (propriedade != null) {
            propriedade.setValor(valor);
        } else {
            // Otherwise a new Propriedade is created from the ClassePropriedade of the same name
            // declared by the component's class, then added to the component.
            ClassesTree classes = classest.getClasses();
            ClasseControle classeControle = componente.getClasseControle();
            ClassePropriedade classePropriedade = (ClassePropriedade) classeControle.getPropriedades(classes).find(nome);
            propriedade = new Propriedade(classePropriedade, valor);
            propriedades.add(propriedade);
        }
    }

    /**
     * ControleReader uses this to match a property row's controle column against a component.
     */
    @Override
    public Predicate<Componente> getName(String componenteNome) {
        return Componente.Filter.byNome(componenteNome);
    }

    /**
     * Parents are linked by the parent's name, not by object reference. A null parent makes the
     * component a root.
     */
    public void setParent(Componente componente, Componente parent, ComponenteTree componentes) {
        if (parent != null) {
            componentes.setParent(componente, parent.getNome());
        } else {
            componentes.setParent(componente, null);
        }
    }

    @Override
    public void merge(ComponenteTree arvore, List<Componente> list, Map<Componente, String> parents,
            Map<Componente, Integer> orders) {
        arvore.merge(list, parents, orders);
    }
}
