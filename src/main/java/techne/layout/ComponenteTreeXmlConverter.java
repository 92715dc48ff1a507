/*
 * Builds a component tree, a layout tree and page metadata from a parsed XML document, using the
 * inner Converter as the event handler of a ComponenteTreeXmlReader. The reader reports the root
 * element first, then layouts, components and blocks in document order. Converter keeps the name,
 * date, version and parameters from the root, sends every layout to LayoutConverter and sends
 * every component or block to ComponenteConverter. Each of these two keeps a map from XML element
 * to the object built for it, so a later event can resolve its parent element to an object that
 * already exists. When parsing ends, the constructor reorders the components and attaches the
 * parameters to the root.
 */
package techne.layout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import techne.CronosVersion;
import techne.Globals;
import techne.IndexedList;
import techne.StrLib;
import techne.TextOutputStream;
import techne.XmlLib;
import techne.control.Block;
import techne.control.base.ClasseBloco;
import techne.control.base.ClasseControle;
import techne.control.base.ClassePropriedade;
import techne.control.base.Classes;
import techne.control.base.ClassesTree;
import techne.control.base.ClassesTrees;
import techne.control.base.Componente;
import techne.control.base.IPropriedade;
import techne.control.base.Pagina;
import techne.control.base.Parametro;
import techne.control.base.Propriedade;
import techne.control.base.Root;
import techne.cronos.PadTela;
import techne.migration.MigrationHandler;
import techne.plugin.PluginPropriedades;

public class ComponenteTreeXmlConverter {

    private Converter innerConverter;

    public ComponenteTreeXmlConverter(Document doc, PadTela padrao, ClassesTrees classest) {
        ClassesTree classes = classest.getClasses();

        // All conversion happens during construction. Afterwards the getters only return the
        // results of this single parse.
        this.innerConverter = new Converter(padrao, classest);
        new ComponenteTreeXmlReader(classes, innerConverter).parse(doc);
        ComponenteTree componentes = innerConverter.getComponentes();
        // Reordering runs after the whole document is read, so every component and every parent
        // link already exists.
        componentes.reorder();

        List<Parametro> parametros = innerConverter.getParametros();

        Componente componentesRoot = componentes.findRoot();
        // Parameters from <parametros> can only go to a Root. Any other root component is accepted
        // only when the list is empty; otherwise a RuntimeException naming its class stops the
        // conversion.
        if (componentesRoot instanceof Root) {
            Root root = (Root) componentesRoot;
            root.getParametros().addAll(parametros);
        } else if (parametros.size() > 0) {
            throw new RuntimeException(String.format("'%s' não suporta o tag <parametros>", componentesRoot.getClass().getName()));
        }
    }

    public String getNome() {
        return innerConverter.getNome();
    }

    public Date getStamp() {
        return innerConverter.getStamp();
    }

    public LayoutTree getLayouts() {
        return innerConverter.getLayouts();
    }

    public ComponenteTree getComponentes() {
        return innerConverter.getComponentes();
    }

    /**
     * Receives the reader's events and routes them: root data stays here, layouts go to
     * layoutConverter, and components and blocks go to componenteConverter. root must come before
     * any component event, because it sets the version used to migrate properties and whether the
     * document is a bloco.
     */
    private class Converter implements ComponenteTreeXmlReader.XmlElementHandlers {

        private LayoutConverter layoutConverter;
        private ComponenteConverter componenteConverter;
        private CronosVersion cronosVersion;
        private String nome;
        private Date stamp;
        private List<Parametro> parametros;

        public Converter(PadTela padrao, ClassesTrees classest) {
            layoutConverter = new LayoutConverter(classest.getClasses(), classest.getBlocos(padrao));
            componenteConverter = new ComponenteConverter(padrao, classest);
        }

        /**
         * Clears both trees and their element maps. The reader calls this at the start of each
         * parse.
         */
        public void reset() {
            layoutConverter.reset();
            componenteConverter.reset();
        }

        public void root(Element elemRoot, List<Element> elemParametros) {
            // The version is kept so that every later component event can pass it to the migration
            // of its properties.
            cronosVersion = CronosVersion.fromString(elemRoot.getAttribute(Globals.CRONOS_VERSION_ATTRIBUTE));
            // When the root tag is bloco, the top-level component becomes a Block instead of an
            // instance of a declared class.
            boolean isBloco = "bloco".equals(elemRoot.getTagName());
            componenteConverter.setBloco(isBloco);
            String nome = elemRoot.getAttribute("nome");
            this.nome = nome;
            String strData = elemRoot.getAttribute("data");
            stamp = StrLib.parseInvariantDate(strData);

            // Each parameter's ordem is its position in the document, counting from 0, and a
            // parametro without tipo becomes VARCHAR. For example, parametro a with a tipo
            // followed by parametro b with an empty tipo gives (a, its tipo, 0) and then (b,
            // VARCHAR, 1).
            ArrayList<Parametro> parametros = new ArrayList<>();
            int ordem = 0;
            for (Element elemParametro : elemParametros) {
                String id = elemParametro.getAttribute("id");
                String tipo = elemParametro.getAttribute("tipo");
                if (StrLib.isEmpty(tipo)) {
                    tipo = "VARCHAR";
                }
                Parametro parametro = new Parametro(id, tipo, ordem++, null);
                parametros.add(parametro);
            }
            this.parametros = parametros;
        }

        public void componente(Element elemComponente, Element parent, Map<String, String> propriedades) {
            componenteConverter.handle(elemComponente, parent, propriedades, cronosVersion);
        }

        public void layout(Element elemLayout, Element parent, int order) {
            layoutConverter.handle(elemLayout, parent, order);
        }

        public void bloco(Element elemBloco, Element elemParent, Map<String, Map<String, String>> propriedades) {
            // The block is registered with no properties of its own. The properties of its inner
            // controls, grouped by inner control name, are attached afterwards through initBloco,
            // which needs the block to be in the tree already.
            Map<String, String> emptyMap = Collections.emptyMap();
            componenteConverter.handle(elemBloco, elemParent, emptyMap, cronosVersion);
            componenteConverter.initBloco(elemBloco, propriedades);
        }

        public String getNome() {
            return nome;
        }

        public Date getStamp() {
            return stamp;
        }

        public List<Parametro> getParametros() {
            return parametros;
        }

        public LayoutTree getLayouts() {
            return layoutConverter.getLayouts();
        }

        public ComponenteTree getComponentes() {
            return componenteConverter.getComponentes();
        }
    }

    /**
     * Turns layout elements into a LayoutTree. The map remembers the id of the layout created for
     * each element, so a child element can find its parent layout.
     */
    private static class LayoutConverter {

        private final HashMap<Element, String> map = new HashMap<>();
        private final LayoutTree layouts = new LayoutTree();

        public LayoutTree getLayouts() {
            return layouts;
        }

        public LayoutConverter(ClassesTree classes, List<ClasseBloco> blocos) {
        }

        public void reset() {
            layouts.clear();
            map.clear();
        }

        public void handle(Element elemLayout, Element parent, int order) {
            // A null parent element, or one with no recorded id, gives a null parent layout, so
            // the layout is added at the top level.
            String parentId = map.get(parent);
            Layout parentLayout = !StrLib.isEmpty(parentId) ? layouts.find(Layout.Filter.byId(parentId)) : null;
            Layout layout = createLayout(elemLayout);
            // The id is read only after add. It is stored so that layouts nested inside this
            // element can resolve it as their parent.
            layouts.add(layout, parentLayout);
            layouts.setOrder(layout, order);
            map.put(elemLayout, layout.getId());
        }

        private Layout createLayout(Element elemLayout) {
            // A layout without tipo defaults to CTL.
            String tipo = elemLayout.getAttribute("tipo");
            if (StrLib.isEmpty(tipo)) {
                tipo = "CTL";
            }
            String componenteNome;
            // The name of the contained component comes from a child componente if there is one,
            // otherwise from a child bloco; with neither, it stays null.
            Element elemComponente = (Element) XmlLib.selectSingleNode(elemLayout, "componente");
            if (elemComponente != null) {
                componenteNome = elemComponente.getAttribute("nome");
            } else {
                Element elemBloco = (Element) XmlLib.selectSingleNode(elemLayout, "bloco");
                if (elemBloco != null) {
                    componenteNome = elemBloco.getAttribute("nome");
                } else {
                    componenteNome = null;
                }
            }

            Map<String, String> properties = createProperties(elemLayout);
            return new Layout(null, tipo, properties, componenteNome);
        }

        private Map<String, String> createProperties(Element elemLayout) {
            // Properties come from propriedades/propriedade, and a repeated nome keeps the last
            // valor.
            HashMap<String, String> properties = new HashMap<>();

            for (Element elemPropriedade : XmlLib.selectNodes(elemLayout, "propriedades/propriedade", Element.class)) {
                properties.put(elemPropriedade.getAttribute("nome"), elemPropriedade.getAttribute("valor"));
            }
            return properties;
        }
    }

    /**
     * Builds Componente objects and the ComponenteTree from component and block elements. It turns
     * their raw name/value pairs into Propriedade entries, checking each name against the
     * properties the class declares. The map links each element to the component built from it, so
     * children can name their parent.
     */
    private static class ComponenteConverter {

        private ClassesTrees classest;
        private HashMap<Element, Componente> map = new HashMap<>();
        private ComponenteTree componentes = new ComponenteTree();
        private PadTela padrao;
        private ClasseControle paginaMenu;
        private boolean isBloco = false;
        private PluginPropriedades plugin = new PluginPropriedades();
        private MigrationHandler migrationHandler = new MigrationHandler();
        private CronosVersion cronosVersion;

        public ComponenteTree getComponentes() {
            return componentes;
        }

        public ComponenteConverter(PadTela padrao, ClassesTrees classest) {
            this.padrao = padrao;
            this.classest = classest;
            // Looked up once, so createComponente can flag as the menu page the Pagina whose class
            // is this exact instance.
            paginaMenu = Classes.getPaginaMenu(classest.getClasses());
        }

        public void setBloco(boolean isBloco) {
            this.isBloco = isBloco;
        }

        public void reset() {
            componentes.clear();
            map.clear();
        }

        public void handle(Element elemComponente, Element elemParent, Map<String, String> mapPropriedades, CronosVersion cronosVersion) {
            // Stored for createPropriedades, which runs the migration for this document's version.
            this.cronosVersion = cronosVersion;
            Componente componente = createComponente(elemComponente, elemParent);
            // Only a component with a parent element, a Root or a Block may be added. Any other
            // top-level component is rejected with UnsupportedOperationException.
            if (elemParent != null || componente instanceof Root || componente instanceof Block) {
                componentes.add(componente);
            } else {
                throw new UnsupportedOperationException();
            }

            IndexedList<String, IPropriedade> propriedades;
            // A Block is given no class here, so createPropriedades checks its properties against
            // the root property set.
            if (componente instanceof Block) {
                propriedades = createPropriedades(mapPropriedades, null);
            } else {
                propriedades = createPropriedades(mapPropriedades, componente.getClasseControle());
            }
            componente.setPropriedades(propriedades);

            // HashMap.get accepts the null parent of a top-level element and returns null, so such
            // a component gets no parent name. The element is recorded only after this step, ready
            // for its later children.
            Componente parent = map.get(elemParent);
            componentes.setParent(componente, parent == null ? null : parent.getNome());
            map.put(elemComponente, componente);
        }

        public void initBloco(Element elemBloco, Map<String, Map<String, String>> mapPropriedades) {
            // Finds the Block by the nome attribute of the bloco element and stores the
            // per-inner-control property maps on it.
            String controleNome = elemBloco.getAttribute("nome");
            Block componente = (Block) componentes.find(controleNome);
            componente.setInnerControlProperties(mapPropriedades);
        }

        private Componente createComponente(Element elemComponente, Element elemParent) {
            Componente componente;
            // Only the top-level element of a bloco document becomes a Block. Every other element
            // is built from its classe attribute.
            if (elemParent == null && isBloco) {
                componente = new Block();
            } else {
                ClassesTree classes = classest.getClasses();
                String fullName = elemComponente.getAttribute("classe");
                ClasseControle classeControle = classes.find(fullName);
                // A classe not found among the control classes is searched among the block classes
                // of padrao. If neither has it, a RuntimeException carrying the class name stops
                // the conversion.
                if (classeControle == null) {
                    classeControle = classest.findClasseBloco(padrao, ClasseBloco.Filter.byFullName(fullName));
                }
                if (classeControle == null) {
                    throw new RuntimeException(fullName);
                }

                componente = classeControle.newInstance();
                if (componente instanceof Pagina) {
                    if (classeControle == paginaMenu) {
                        ((Pagina) componente).setMenu(true);
                    }
                }
            }

            String nome = elemComponente.getAttribute("nome");
            componente.setNome(nome);

            // Unless ancest is exactly "true", the component is marked as declared by padrao.
            String attrAncest = elemComponente.getAttribute("ancest");
            if (!"true".equals(attrAncest)) {
                componente.setPadraoDeclara(padrao);
            }
            return componente;
        }

        private IndexedList<String, IPropriedade> createPropriedades(Map<String, String> mapPropriedades, ClasseControle classeControle) {
            // The plugin hook runs first. Then the migration for the stored version may rewrite
            // the map before validation.
            plugin.updatePropriedades(mapPropriedades);
            IndexedList<String, IPropriedade> propriedades = new IndexedList<>();
            if (mapPropriedades != null) {
                ClassesTree classes = classest.getClasses();
                migrationHandler.apply(cronosVersion, mapPropriedades, classes, classeControle);

                IndexedList<String, ClassePropriedade> classePropriedades;
                // With a class, names are checked against that class's properties. With no class,
                // as for a Block, they are checked against the root properties.
                if (classeControle != null) {
                    classePropriedades = classeControle.getPropriedades(classes);
                } else {
                    classePropriedades = classes.getRootProperties();
                }

                // Entries are added in map iteration order, which is document order for maps the
                // reader builds. An unknown name throws a RuntimeException naming the property and
                // the class, or Block for a block.
                for (Map.Entry<String, String> en : mapPropriedades.entrySet()) {
                    String nome = en.getKey();
                    ClassePropriedade classePropriedade = classePropriedades.find(nome);
                    if (classePropriedade == null) {
                        throw new RuntimeException("Propriedade inválida definida: '" + nome + "' na classe " + (classeControle != null ? classeControle.getClassName() : Block.class.getName()));
                    }
                    propriedades.add(new Propriedade(classePropriedade, en.getValue()));
                }
            }
            return propriedades;
        }
    }

    @Override
    public String toString() {
        // Renders print into memory and returns the result as text. An IOException from closing
        // the byte stream is printed and rethrown as a RuntimeException.
        try (ByteArrayOutputStream stream = new ByteArrayOutputStream()) {
            try (PrintStream ps = new PrintStream(stream)) {
                TextOutputStream out = new TextOutputStream(ps);

                print(out);

                return stream.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes a debug listing of both trees through Classes.Debug.LayoutPrinter, which calls back
     * into the two printers below for each layout and each component.
     */
    public void print(TextOutputStream out) {
        LayoutTree layouts = getLayouts();
        ComponenteTree componentes = getComponentes();

        Classes.Debug.LayoutPrinter printer = new Classes.Debug.LayoutPrinter(out, layouts, componentes);
        Classes.Debug.LayoutPrinter.IPrintLayout printLayout = new Classes.Debug.LayoutPrinter.IPrintLayout() {
            @Override
            public void print(TextOutputStream out, Layout layout) {
                // A layout row has the tipo in brackets with width 32, then two empty fields with
                // widths 9 and 50, separated by '|'. The properties follow, rendered by
                // StrLib.mapToStr with the separators ':' and ', '.
                out.print(String.format("[%s]", layout.getTipo()), 32);
                out.print(Character.valueOf('|'));
                out.print("", 9);
                out.print(Character.valueOf('|'));
                out.print("", 50);
                out.print(Character.valueOf('|'));
                Map<String, String> properties = layout.getProperties();
                out.print(StrLib.mapToStr(properties, ":", ", "));
                out.println();
            }
        };
        Classes.Debug.LayoutPrinter.IPrintComponente printComponente = new Classes.Debug.LayoutPrinter.IPrintComponente() {
            @Override
            public void print(TextOutputStream out, Componente componente, Layout parentLayout) {
                Classes.Debug.printComponente(out, componente);
                out.println();
            }
        };
        printer.print(printLayout, printComponente);
    }
}
