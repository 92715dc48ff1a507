/*
 * Walks a parsed layout document from the top down and reports each element to an
 * XmlElementHandlers, leaving all object building to the handler. Two stacks track context:
 * stackLayouts holds the enclosing layout elements and stackComponentes the enclosing component
 * elements. The top of each stack is passed as the parent in every event. Components reach the
 * tree by two paths: a component whose class has no layout lists its children under componentes,
 * while a component with layout owns the components found in its nested layouts. A block is
 * reported once, after the properties of its inner controls are collected.
 */
package techne.layout;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import techne.MapLib;
import techne.XmlLib;
import techne.control.base.ClasseControle;
import techne.control.base.ClassesTree;

public class ComponenteTreeXmlReader {

    /**
     * Kept so that component handling can tell whether the document is a bloco.
     */
    private Element elemRoot;
    private ClassesTree classes;
    private Stack<Element> stackComponentes = new Stack<>();
    private Stack<Element> stackLayouts = new Stack<>();
    private XmlElementHandlers handle;

    public ComponenteTreeXmlReader(ClassesTree classes, XmlElementHandlers handle) {
        this.classes = classes;
        this.handle = handle;
    }

    public void parse(Document doc) {
        // Events go out in this order: reset, root, then layouts, components and blocks
        // depth-first in document order. Each layout is reported before the component or block it
        // contains.
        handle.reset();

        Element elemRoot = (Element) XmlLib.selectSingleNode(doc, "/*");
        handleTag_root(elemRoot);

        Element elemRootLayout = (Element) XmlLib.selectSingleNode(doc, "/*/layout");
        //em <menu> o layout raiz fica em um nível mais profundo
        if (elemRootLayout == null && XmlLib.selectSingleNode(doc, "/menu") != null) {
            elemRootLayout = (Element) XmlLib.selectSingleNode(doc, "/*/*/*/layout");
        }
        // The root layout gets order 0 and no parent, because the layout stack is still empty.
        handleTag_layout(elemRootLayout, 0);
    }

    /**
     * Returns null on an empty stack instead of throwing, so top-level elements report a null
     * parent.
     */
    private static <T> T peek(Stack<T> stack) {
        if (stack.isEmpty()) {
            return null;
        }
        return stack.peek();
    }

    private void handleTag_root(Element elemRoot) {
        this.elemRoot = elemRoot;
        List<Element> elemParametros = XmlLib.selectNodes(elemRoot, "parametros/parametro", Element.class);
        handle.root(elemRoot, elemParametros);
    }

    private boolean handleTag_componente(Element elemComponente) {
        // Without control classes, nothing is reported and the component counts as having no
        // layout.
        if (classes == null) {
            return false;
        }

        Element elemPropriedades = (Element) XmlLib.selectSingleNode(elemComponente, "propriedades");
        Map<String, String> propriedades = handleTag_propriedades(elemPropriedades);

        Element elemParent = peek(stackComponentes);
        handle.componente(elemComponente, elemParent, propriedades);

        boolean temLayout = false;
        // The top-level component of a bloco document is treated as owning layouts. Any other
        // component takes this flag from its class.
        if (elemParent == null && "bloco".equals(elemRoot.getTagName())) {
            temLayout = true;
        } else {
            String classe = elemComponente.getAttribute("classe");
            ClasseControle classeControle = classes.find(classe);
            temLayout = classeControle.getTemLayout();
        }
        // A component without layout is pushed as the parent only while its componentes children
        // are read. It is then popped, so its siblings keep the outer parent.
        if (!temLayout) {
            stackComponentes.push(elemComponente);
            handleComponenteChildren(elemComponente);
            stackComponentes.pop();
        }
        return temLayout;
    }

    private Map<String, String> handleTag_propriedades(Element elemPropriedades) {
        // A LinkedHashMap keeps document order. A repeated nome keeps its first position but takes
        // the last valor.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        if (elemPropriedades != null) {
            for (Element elemPropriedade : XmlLib.selectNodes(elemPropriedades, "propriedade", Element.class)) {
                String nome = elemPropriedade.getAttribute("nome");
                String valor = elemPropriedade.getAttribute("valor");
                map.put(nome, valor);
            }
        }
        return map;
    }

    private void handleComponenteChildren(Element elemComponente) {
        Element elemComponentes = (Element) XmlLib.selectSingleNode(elemComponente, "componentes");
        if (elemComponentes != null) {
            handleTag_componentes(elemComponentes);
        }
    }

    private void handleTag_componentes(Element elemComponentes) {
        NodeList iterator = XmlLib.selectNodeList(elemComponentes, "componente");
        int len = iterator.getLength();
        for (int i = 0; i < len; i++) {
            Element elemComponente = (Element) iterator.item(i);
            handleTag_componente(elemComponente);
        }
    }

    private void handleTag_bloco(Element elemBloco) {
        if (classes == null) {
            return;
        }

        String instanciaNome = elemBloco.getAttribute("nome");
        Map<String, Map<String, String>> mapPropriedades = new LinkedHashMap<>();
        // Inner-control properties come from blocoComponente children. Only when there are none is
        // the blocoLayouts form read, and then only from the first blocoLayouts.
        NodeList iterator = XmlLib.selectNodeList(elemBloco, "blocoComponente");
        if (iterator.getLength() > 0) {
            for (int i = 0; i < iterator.getLength(); i++) {
                Element elemBlocoComponente = (Element) iterator.item(i);
                handleTag_blocoComponente(elemBlocoComponente, instanciaNome, mapPropriedades);
            }
        } else {
            //compatibilidade com o formato antigo (blocoLayouts/blocoLayout/blocoComponente)
            NodeList iteratorOld = XmlLib.selectNodeList(elemBloco, "blocoLayouts");
            if (iteratorOld != null && iteratorOld.getLength() > 0) {
                NodeList iteratorLayoutList = XmlLib.selectNodeList(iteratorOld.item(0), "blocoLayout");
                for (int i = 0; i < iteratorLayoutList.getLength(); i++) {
                    Element iteratorLayout = (Element) iteratorLayoutList.item(i);
                    Element elemBlocoComponente = (Element) XmlLib.selectSingleNode(iteratorLayout, "blocoComponente");
                    handleTag_blocoComponente(elemBlocoComponente, instanciaNome, mapPropriedades);
                }
            }
        }

        // The block is reported after its properties are collected. Its child elements are not
        // walked any further.
        handle.bloco(elemBloco, peek(stackComponentes), mapPropriedades);
    }

    private void handleTag_blocoComponente(Element elemBlocoComponente, String blocoInstanciaNome, Map<String, Map<String, String>> mapPropriedades) {
        // Each inner name must start with the instance name and a dot, or a RuntimeException is
        // thrown. For example, instance cab with cab.txtNome gives txtNome, and each of its
        // properties goes to MapLib.add under that name.
        String prefix = String.format("%s.", blocoInstanciaNome);
        String nomePrefixado = elemBlocoComponente.getAttribute("nome");
        if (!nomePrefixado.startsWith(prefix)) {
            throw new RuntimeException();
        }
        String nome = nomePrefixado.substring(prefix.length());

        for (Element elemPropriedade : XmlLib.selectNodes(elemBlocoComponente, "propriedades/propriedade", Element.class)) {
            String propriedadeNome = elemPropriedade.getAttribute("nome");
            String propriedadeValor = elemPropriedade.getAttribute("valor");
            MapLib.add(mapPropriedades, nome, propriedadeNome, propriedadeValor);
        }
    }

    private void handleTag_layouts(Element elemLayouts) {
        // Sibling layouts are numbered 0, 1, 2 and so on in document order.
        int order = 0;
        for (Element elemLayout : XmlLib.selectNodes(elemLayouts, "layout", Element.class)) {
            handleTag_layout(elemLayout, order++);
        }
    }

    private void handleTag_layout(Element elemLayout, int order) {
        // The layout is reported before its contents, so the handler already knows it when its
        // component and nested layouts name it as their parent.
        handle.layout(elemLayout, peek(stackLayouts), order);

        Element elemBloco = (Element) XmlLib.selectSingleNode(elemLayout, "bloco");
        // A bloco takes the place of a componente. When one is present, neither a componente nor
        // nested layouts of this layout are read.
        if (elemBloco != null) {
            handleTag_bloco(elemBloco);
        } else {
            boolean temLayout = false;
            Element elemComponente = (Element) XmlLib.selectSingleNode(elemLayout, "componente");
            if (elemComponente != null) {
                temLayout = handleTag_componente(elemComponente);
            }

            Element elemLayouts = (Element) XmlLib.selectSingleNode(elemLayout, "layouts");
            if (elemLayouts != null) {
                // This layout becomes the parent layout of the nested ones. Its component becomes
                // their parent component only when it owns layouts. Each push is undone after the
                // nested layouts are read.
                stackLayouts.push(elemLayout);
                if (temLayout) {
                    stackComponentes.push(elemComponente);
                }
                handleTag_layouts(elemLayouts);
                if (temLayout) {
                    stackComponentes.pop();
                }
                stackLayouts.pop();
            }
        }
    }

    /**
     * Receives the reader's events. root is called once, before every other event except reset,
     * and the parent arguments are null at the top level.
     */
    public interface XmlElementHandlers {

        void reset();

        void root(Element elemRoot, List<Element> elemParametros);

        void componente(Element elemComponente, Element parent, Map<String, String> propriedades);

        void layout(Element elemLayout, Element parent, int order);

        void bloco(Element elemBloco, Element elemParent, Map<String, Map<String, String>> propriedades);
    }
}
