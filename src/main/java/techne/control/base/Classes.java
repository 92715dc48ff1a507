/*
 * Keeps one process-wide ClassesTrees in a static field and offers static lookups of control
 * classes and block classes for each screen pattern (PadTela), along with loaders that fill that
 * field from the database or from XML. The database loaders read the FABRICA pattern first and
 * then the other patterns that the layout connection reports. initFromXml first sends class
 * definitions from XML through ClassesUpdater, then queries fresh trees and reads block XML
 * through a handler built on them. The nested Debug class prints classes, blocks and
 * layout/component walks as fixed-width text. The other nested deprecated classes forward calls to
 * other APIs and pass along the shared internalList.
 */
package techne.control.base;

import java.io.IOException;
import java.io.PrintStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

import techne.DbLib;
import techne.StrLib;
import techne.TextOutputStream;
import techne.Tree;
import techne.context.TechneContext;
import techne.control.Block;
import techne.cronos.PadTela;
import techne.cronos.impexp.ClassesUpdater;
import techne.cronos.xml.ClasseControleXmlReader;
import techne.data.description.ApplicationDescription;
import techne.data.description.IApplication;
import techne.layout.ComponenteTree;
import techne.layout.Layout;
import techne.layout.LayoutTree;
import techne.layout.XmlReader;
import techne.layout.db.ILayoutConnection;
import techne.layout.db.LayoutConnection;
import techne.library.ITreeNodePrinter;
import techne.library.TechneCollections;
import techne.security.TechnePrincipal;
import techne.web.debug.command.ApplicationLoader;

public class Classes {

    /**
     * Used only to warn that the database classes differ from the XML definitions; that warning
     * does not stop the load.
     */
    private static Logger logger = LoggerFactory.getLogger(Classes.class.getName());

    /**
     * Shared mutable state for the whole class. Every static accessor, loader and deprecated
     * forwarder below reads or changes this same instance unless it is handed a separate
     * ClassesTrees.
     */
    private static ClassesTrees internalList = new ClassesTrees();

    /**
     * True once trees for the pattern are in the shared list; query(String) uses the same
     * containsKey check to avoid loading a pattern twice.
     */
    public static boolean contains(PadTela p) {
        return internalList.containsKey(p);
    }

    /**
     * Fails fast with a RuntimeException when nothing has been loaded, so callers of this method
     * never receive a null tree.
     */
    public static ClassesTree getClasses() {
        ClassesTree classes = internalList.getClasses();
        if (classes == null) {
            throw new RuntimeException("As classes não foram carregadas");
        }
        return classes;
    }

    public static ClassesTrees getClassesTrees() {
        return internalList;
    }

    public static List<ClasseBloco> getBlocos(PadTela padrao) {
        return internalList.getBlocos(padrao);
    }
    
    public static List<ClasseBloco> getBlocos(String aplicacao, PadTela padrao) {
        return internalList.getBlocos(aplicacao, padrao);
    }

    /**
     * Lazily cached "component/page" class. Only cleanTrees resets it, so reloading trees through
     * the init methods alone keeps whatever instance was cached before.
     */
    private static ClasseControle PAGINA = null;

    /**
     * The cache is filled on the first call. If the lookup yields null, the field stays null and
     * the lookup runs again next time. A missing tree raises the exception from
     * getPagina(ClassesTree).
     */
    public static ClasseControle getPagina() {
        if (PAGINA == null) {
            PAGINA = getPagina(internalList.getClasses());
        }
        return PAGINA;
    }


    /**
     * Returns whatever classes.find gives for the fixed full name "component/page", after
     * rejecting an unloaded (null) tree.
     */
    public static ClasseControle getPagina(ClassesTree classes) {
        if (classes == null) {
            throw new RuntimeException("As classes não foram carregadas");
        }
        return classes.find("component/page");
    }

    /**
     * Same pattern as getPagina(ClassesTree), but with the full name "component/pageMenu"; no
     * caching is applied here.
     */
    public static ClasseControle getPaginaMenu(ClassesTree classes) {
        if (classes == null) {
            throw new RuntimeException("As classes não foram carregadas");
        }
        return classes.find("component/pageMenu");
    }

    public static ClasseControle get(PadTela padrao, UUID id) {
        return internalList.get(padrao, id);
    }

    public static void cleanBlocos() {
        internalList.clearBlocos();
    }

    public static void clearTreeBlocos(PadTela padrao) {
        internalList.clearTreeBlocos(padrao);
    }

    /**
     * Clearing PAGINA together with the trees makes the next getPagina call look the page class up
     * again in the newly loaded trees.
     */
    public static void cleanTrees() {
        internalList.clear();
        PAGINA = null;
    }

    /**
     * Searches the class tree first and falls back to the block list only when the tree gives null
     * and blocos is not null. For example, "component/grid" missing from the tree is then searched
     * among blocks by full name. A null or empty name is rejected, with the name itself as the
     * exception message.
     */
    public static ClasseControle find(String fullName, ClassesTree classes, List<ClasseBloco> blocos) {
        if (StrLib.isEmpty(fullName)) {
            throw new IllegalArgumentException(fullName);
        }
        ClasseControle classeControle = classes.find(fullName);
        if (classeControle == null && blocos != null) {
            classeControle = TechneCollections.find(blocos, ClasseBloco.Filter.byFullName(fullName));
        }
        return classeControle;
    }

    public static ClasseControle find(PadTela padrao, String fullName) {
        return internalList.find(padrao, fullName);
    }

    /**
     * Block names are turned into full names under "component/", so "cadastro" becomes
     * "component/cadastro". The result is null both when nothing matches and when the match is a
     * plain ClasseControle instead of a ClasseBloco.
     */
    public static ClasseBloco findClasseBloco(String blocoNome, PadTela padrao) {
        String fullName = String.format("component/%s", blocoNome);
        ClasseControle classeControle = find(padrao, fullName);
        if (classeControle instanceof ClasseBloco) {
            return (ClasseBloco) classeControle;
        } else {
            return null;
        }
    }

    /**
     * Loads the shared list for one application. It resolves the application id, asks the layout
     * connection for that id's patterns, loads FABRICA first and then every other returned
     * pattern. Any SQLException is wrapped in a RuntimeException.
     */
    public static void init(String aplicacao) {
        ApplicationDescription app = ApplicationDescription.getApplication(aplicacao);
        Integer aplicacaoId = app.getId();

        List<PadTela> padroes;
        try {
            ILayoutConnection conn = LayoutConnection.get();
            padroes = conn.queryPadroes(aplicacaoId);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        // FABRICA is loaded unconditionally, even when the application's pattern list does not
        // contain it. The check inside the loop keeps it from being read a second time.
        initFromDatabase(PadTela.FABRICA);
        for (PadTela pad : padroes) {
            if (pad != PadTela.FABRICA) {
                initFromDatabase(pad);
            }
        }
    }

    /**
     * Builds a new ClassesTrees without touching internalList, covering FABRICA plus every pattern
     * from the unfiltered queryPadroes(). Patterns other than FABRICA are skipped only when they
     * equal FABRICA, not when already present.
     */
    @Deprecated
    public static ClassesTrees query() throws SQLException {
        ClassesTrees classest = new ClassesTrees();

        initFromDatabase(PadTela.FABRICA, classest);

        for (PadTela padrao : LayoutConnection.get().queryPadroes()) {
            if (padrao != PadTela.FABRICA) {
                initFromDatabase(padrao, classest);
            }
        }
        return classest;
    }

    /**
     * Reads one pattern from the database straight into the shared list through DatabaseReader.
     */
    @Deprecated
    public static void initFromDatabase(PadTela padrao) {
        initFromDatabase(padrao, internalList);
    }

    @Deprecated
    public static void initFromDatabase(PadTela padrao, ClassesTrees classest) {
        new DatabaseReader().read(padrao, classest);
    }

    /**
     * Same as the three-argument overload, but writes into the shared list. It therefore also
     * checks the classes under basePath for pending updates before reading.
     */
    public static void initFromDatabase(String basePath, PadTela padrao) {
        initFromDatabase(basePath, padrao, internalList);
    }

    /**
     * Unlike query(), skips any pattern already present in classest, not only FABRICA. So a
     * pattern listed twice, or FABRICA appearing again in the list, is read only once.
     */
    public static ClassesTrees query(String basePath) throws SQLException {
        ClassesTrees classest = new ClassesTrees();

        initFromDatabase(basePath, PadTela.FABRICA, classest);
        for (PadTela padrao : LayoutConnection.get().queryPadroes()) {
            if (!classest.containsKey(padrao)) {
                initFromDatabase(basePath, padrao, classest);
            }
        }
        return classest;
    }

    /**
     * Builds an ApplicationLoader for basePath only to see whether its ClassesUpdater reports any
     * changes. A non-empty change list is only logged. The database read then happens regardless,
     * so outdated classes are still loaded.
     */
    public static void initFromDatabase(String basePath, PadTela padrao, ClassesTrees classest) {
        boolean classesBancoDesatualizadas = new ApplicationLoader(basePath).getClassesUpdater().getChanges().size() > 0;
        if (classesBancoDesatualizadas) {
            logger.info("*** As classes contidas no banco do Cronos precisam ser atualizadas! ***");
        }
        initFromDatabase(padrao, classest);
    }

    /**
     * Runs in two phases. First, class definitions from XML under basePath are applied to the
     * database when a document is found. Then, only when an application is given, fresh trees are
     * queried and that application's block XML is read with a handler built on those trees.
     * Without an application, the name is null and the package falls back to "techne".
     */
    public static void initFromXml(String basePath, IApplication application, PrintStream log) {
        String applicationName = (application != null ? application.getName() : null);
        String homePackage = (application != null ? application.getHomePackage() : "techne");

        Document doc = ClasseControleXmlReader.read(basePath, homePackage);
        // A null document means no class XML was read, so the update step is skipped and only the
        // block phase below can still run.
        if (doc != null) {
            new ClassesUpdater(applicationName, doc).update(log);
        }

        if (application != null) {
            ClassesTrees classest;
            try {
                // The block handler gets a newly queried ClassesTrees, not internalList, so it
                // sees the classes as stored after the update above.
                classest = query(basePath);
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }

            // This check runs only after the class XML step and the query have already run with a
            // null package. A missing homePackage therefore fails only the block-reading phase.
            if (homePackage == null) {
                throw new IllegalStateException(String.format("A aplicação '%s' não possui a propriedade 'homePackage' setada", application.getName()));
            }
            ILayoutConnection cn;
            try {
                cn = LayoutConnection.get();
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
            // The true argument is the checkDate flag seen in Bloco.load, passed to the handler
            // for every block read below.
            XmlReader.IBlocoHandler blocoHandler = new techne.cronos.impexp.entities.Bloco(cn).createBlocoHandler(applicationName, true, classest, log);

            new XmlReader(basePath, homePackage).readBlocos(blocoHandler);
        }
    }

    public static class Debug {

        /**
         * Wraps the PrintStream in a TextOutputStream so the indent/unindent calls of the printers
         * below apply to plain output.
         */
        public static void print(PrintStream pstream, ClassesTree classes, List<ClasseBloco> blocos) {
            TextOutputStream out = new TextOutputStream(pstream);
            print(out, classes, blocos);
        }

        /**
         * Prints the class tree first, with block nodes left out by ClasseControlePrinter. Each
         * block then follows in full after a blank line. blocos must not be null, because it is
         * iterated directly.
         */
        public static void print(TextOutputStream out, ClassesTree classes, List<ClasseBloco> blocos) {
            classes.print(new ClasseControlePrinter(out));
            for (ClasseBloco b : blocos) {
                out.println();
                printClasseBloco(out, b);
            }
        }

        /**
         * For each pattern key, writes a heading and then the tree from classest.getClasses()
         * together with that pattern's own block list.
         */
        public static void print(PrintStream pstream, ClassesTrees classest) {
            TextOutputStream out = new TextOutputStream(pstream);
            for (PadTela padrao : classest.keySet()) {
                out.println(String.format("%n%nPADRÃO: %s%n", padrao));
                print(out, classest.getClasses(), classest.getBlocos(padrao));
            }
        }

        /**
         * Sorts a copy of the declared properties by name so the output order does not depend on
         * declaration order. Each property is written as nome[id:…,db:…]=default. The row has
         * name, id, application, pattern, full name and class name columns, separated by '|' and
         * padded to the widths 25, 10, 6, 46 and 51 given as second arguments.
         */
        private static void printClasseControle(TextOutputStream out, ClasseControle c) {
            List<techne.control.base.ClassePropriedade> list = new ArrayList<techne.control.base.ClassePropriedade>(c.getPropriedadesDecl());
            Collections.sort(list, new Comparator<techne.control.base.ClassePropriedade>() {
                @Override
                public int compare(techne.control.base.ClassePropriedade p, techne.control.base.ClassePropriedade q) {
                    return p.getNome().compareTo(q.getNome());
                }
            });
            String propriedades = StrLib.listToStr(list, ", ", new StrLib.ItemConverter<techne.control.base.ClassePropriedade, String>() {
                @Override
                public String convert(techne.control.base.ClassePropriedade p) {
                    return String.format("%s[id:%s,db:%s]=%s", p.getNome(), p.getId(), p.getDbId(), p.getValorDefault());
                }
            });

            out.print(c.getNome(), 25);
            out.print('|');
            out.print(c.getId());
            out.print('|');
            out.print(c.getAplicacao(), 10);
            out.print('|');
            out.print(c.getPadrao(), 6);
            out.print('|');
            out.print(c.getFullName(), 46);
            out.print('|');
            out.print(c.getClassName(), 51);
            out.print('|');
            out.print(propriedades);
        }

        /**
         * Sorts a clone of the property list by key, which leaves the component's own list in its
         * original order. The row has name, declaring pattern and class full name columns, with
         * widths 32, 6 and 50, followed by the key=value pairs. A component without a class gets
         * an empty full-name column.
         */
        public static void printComponente(TextOutputStream out, Componente componente) {
            ClasseControle classe = componente.getClasseControle();
            List<IPropriedade> propriedades = (List<IPropriedade>) componente.getPropriedades().clone();
            Collections.sort(propriedades, new Comparator<IPropriedade>() {
                @Override
                public int compare(IPropriedade p, IPropriedade q) {
                    return p.getKey().compareTo(q.getKey());
                }
            });
            String spropriedades = StrLib.listToStr(propriedades, ",", new StrLib.ItemConverter<IPropriedade, String>() {
                @Override
                public String convert(IPropriedade p) {
                    return String.format("%s=%s", p.getKey(), p.getValor());
                }
            });

            out.print(componente.getNome(), 32);
            out.print('|');
            out.print(componente.getPadraoDeclara(), 6);
            out.print('|');
            String fullName = (classe != null ? classe.getFullName() : "");
            out.print(fullName, 50);
            out.print('|');
            out.print(spropriedades);
        }

        /**
         * Writes the layout type in brackets and then empty columns of the same widths (32, 6, 50)
         * used by printComponente. This lines up layout rows with component rows in a mixed
         * listing.
         */
        public static void printLayout(TextOutputStream out, Layout layout) {
            out.print(String.format("[%s]", layout.getTipo()), 32);
            out.print('|');
            out.print("", 6);
            out.print('|');
            out.print("", 50);
            out.print('|');
        }

        /**
         * Looks a block up by simple name and throws when it is absent instead of printing
         * nothing.
         */
        public static void printClasseBloco(TextOutputStream out, String classeBloco, List<ClasseBloco> blocos) {
            ClasseBloco classe = TechneCollections.find(blocos, ClasseBloco.Filter.byName(classeBloco));
            if (classe == null) {
                throw new RuntimeException(String.format("Bloco não cadastrado: %s", classeBloco));
            }
            printClasseBloco(out, classe);
        }

        /**
         * Prints a header line and then an indented body. When the block has layouts, the body is
         * the layout walk, with components attached at their layout positions. Otherwise it is the
         * plain component tree. The final unindent balances the indent above.
         */
        private static void printClasseBloco(TextOutputStream out, ClasseBloco classeBloco) {
            PadTela padrao = classeBloco.getPadrao();
            out.println(String.format("--- ClasseBloco: %s (%s, padrão %s, id=%s) ---", classeBloco.getNome(), classeBloco.getAplicacao(), padrao,
                    classeBloco.getId()));

            out.println();
            out.indent();

            LayoutTree layouts = classeBloco.getLayouts();
            if (layouts.size() > 0) {
                LayoutPrinter layoutPrinter = new LayoutPrinter(out, layouts, classeBloco.getComponentes());
                layoutPrinter.print(LayoutPrinter.LAYOUT, LayoutPrinter.CONTROLECLASSEBL);
            } else {
                ClasseBlocoControlePrinter printer = new ClasseBlocoControlePrinter(out);
                classeBloco.getComponentes().print(printer);
            }
            out.unindent();
        }

        /**
         * Tree printer for classes that writes one row per non-block class. It still indents for
         * block nodes, so children keep their depth, and end always unindents to match.
         */
        private static class ClasseControlePrinter implements ITreeNodePrinter<ClasseControle> {

            private TextOutputStream out;

            public ClasseControlePrinter(TextOutputStream out) {
                this.out = out;
            }

            @Override
            public void begin(ClasseControle c, boolean first, boolean last, int childrenCount) {
                if (!(c instanceof ClasseBloco)) {
                    printClasseControle(out, c);
                    out.println();
                }
                out.indent();
            }

            @Override
            public void end(ClasseControle c, boolean first, boolean last, int childrenCount) {
                out.unindent();
            }
        }

        /**
         * Tree printer for a block's components: one row per component, indented one level deeper
         * per tree level.
         */
        private static class ClasseBlocoControlePrinter implements ITreeNodePrinter<Componente> {

            private TextOutputStream out;

            public ClasseBlocoControlePrinter(TextOutputStream out) {
                this.out = out;
            }

            @Override
            public void begin(Componente c, boolean first, boolean last, int childrenCount) {
                printComponente(out, c);
                out.println();
                out.indent();
            }

            @Override
            public void end(Componente c, boolean first, boolean last, int childrenCount) {
                out.unindent();
            }
        }

        /**
         * Depth-first walk over a block's layout tree. It visits the component attached to each
         * layout and, when needed, that component's children from the component tree.
         */
        public static class LayoutWalk {

            private LayoutTree layouts;
            private ComponenteTree componentes;

            public LayoutWalk(LayoutTree layouts, ComponenteTree componentes) {
                this.layouts = layouts;
                this.componentes = componentes;
            }

            public interface IVisitLayout {
                public void start(Layout layout);
                public void end(Layout layout);
            }

            public interface IVisitComponente {
                public void start(Componente componente, Layout parentLayout);
                public void end(Componente componente, Layout parentLayout);
            }

            /**
             * Requires a root layout and throws otherwise. A block with layouts but no root
             * therefore cannot be walked.
             */
            public void start(IVisitLayout visitLayout, IVisitComponente visitComponente) {
                Layout rootLayout = layouts.getRoot();
                if (rootLayout == null) {
                    throw new RuntimeException("Root layout não encontrado");
                }
                walkLayout(rootLayout, visitLayout, visitComponente);
            }

            /**
             * Pre-order visit. The layout's start comes first, then its attached component (only
             * when a component name is set), then each child layout in the order getChildren
             * returns, and finally the layout's end.
             */
            private void walkLayout(Layout layout, IVisitLayout visitLayout, IVisitComponente visitComponente) {
                visitLayout.start(layout);
                if (!StrLib.isEmpty(layout.getComponenteNome())) {
                    Componente componente = layout.getComponente(componentes);
                    walkComponente(componente, visitComponente, layout);
                }
                List<Layout> children = layouts.getChildren(layout);
                for (Layout c : children) {
                    walkLayout(c, visitLayout, visitComponente);
                }
                visitLayout.end(layout);
            }


            /**
             * Component children are walked here only when the component has no layout of its own.
             * A Block without a class counts as having one, so its children are reached only
             * through layouts. A component with a null class that is not a Block has its children
             * walked. Children reached this way get a null parent layout because they hang off the
             * component tree.
             */
            private void walkComponente(Componente componente, IVisitComponente visitComponente, Layout parentLayout) {
                visitComponente.start(componente, parentLayout);
                ClasseControle classeControle = componente.getClasseControle();
                boolean temLayout;
                if (classeControle == null && componente instanceof Block) {
                    temLayout = true;
                } else {
                    temLayout = classeControle != null && classeControle.getTemLayout();
                }
                if (!temLayout) {
                    List<? extends Componente> children = componentes.findChildren(componente.getKey());
                    for (Componente c : children) {
                        walkComponente(c, visitComponente, null);
                    }
                }
                visitComponente.end(componente, parentLayout);
            }

        }

        /**
         * Turns the walk into indented text output, with the row formats chosen by the two
         * printers given to print.
         */
        public static class LayoutPrinter extends LayoutWalk {

            private TextOutputStream out;

            public LayoutPrinter(TextOutputStream out, LayoutTree layouts, ComponenteTree componentes) {
                super(layouts, componentes);
                this.out = out;
            }

            public static interface IPrintLayout {
                public void print(TextOutputStream out, Layout layout);
            }

            public static interface IPrintComponente {
                public void print(TextOutputStream out, Componente componente, Layout parentLayout);
            }

            /**
             * Adapts the print callbacks to visitors. Each start prints a row and indents, and
             * each end unindents, so the indentation depth always matches the nesting of layouts
             * and components.
             */
            public void print(final IPrintLayout printLayout, final IPrintComponente printComponente) {
                IVisitLayout visitLayout = new IVisitLayout() {
                    @Override
                    public void start(Layout layout) {
                        printLayout.print(out, layout);
                        out.indent();
                    }
                    @Override
                    public void end(Layout layout) {
                        out.unindent();
                    }
                };
                IVisitComponente visitComponente = new IVisitComponente() {
                    @Override
                    public void start(Componente componente, Layout parentLayout) {
                        printComponente.print(out, componente, parentLayout);
                        out.indent();
                    }
                    @Override
                    public void end(Componente componente, Layout parentLayout) {
                        out.unindent();
                    }
                };
                start(visitLayout, visitComponente);
            }


            /**
             * Layout row followed by a newline; used by printClasseBloco for layout rows.
             */
            public static IPrintLayout LAYOUT = new IPrintLayout() {

                @Override
                public void print(TextOutputStream out, Layout layout) {
                    printLayout(out, layout);
                    out.println();
                }
            };

            /**
             * Prints the component row followed by a newline and ignores the parent layout.
             */
            public static IPrintComponente COMPONENTE = new IPrintComponente() {
                @Override
                public void print(TextOutputStream out, Componente componente, Layout parentLayout) {
                    printComponente(out, componente);
                    out.println();
                }
            };

            /**
             * The component printer printClasseBloco passes to the layout walk. It writes the same
             * row as printComponente plus a newline and ignores the parent layout.
             */
            public static IPrintComponente CONTROLECLASSEBL = new IPrintComponente() {
                @Override
                public void print(TextOutputStream out, Componente componente, Layout parentLayout) {
                    printComponente(out, componente);
                    out.println();
                }
            };
        }

        /**
         * Expects at least three arguments. args[0] is the database URL, used both to pick the
         * JDBC driver and to build the data source, and args[1] and args[2] are passed on to that
         * data source. The data source is bound as "jdbc/Cronos" before query() runs and prints
         * every pattern.
         */
        public static void main(String[] args) throws Exception {
            String driverClassName = DbLib.getDriverClassName(DbLib.rdbmsFromDbUrl(args[0]));
            DataSource ds = TechneContext.dataSourceFromDriverClassName(driverClassName, args[0], args[1], args[2]);
            new InitialContext().bind("jdbc/Cronos", ds);

            ClassesTrees classest = query();
            print(System.out, classest);
        }
    }


    /**
     * Forwards the page-title property lookup to the shared class tree, which may be null when
     * nothing is loaded.
     */
    @Deprecated
    public static class ClassePropriedade {

        public static techne.control.base.ClassePropriedade getPageTitle() {
            return techne.control.base.ClassePropriedade.getPageTitle(internalList.getClasses());
        }
    }

    /**
     * Forwarders that hand the shared list to ProposedList conversion; the isMenu overload passes
     * its flag through unchanged.
     */
    @Deprecated
    public static class ProposedList {

        public static Document convertTransacao(techne.layout.ProposedList proposedList, PadTela padrao) {
            return techne.layout.ProposedList.convertTransacao(proposedList, padrao, internalList);
        }

        public static Document convertTransacao(techne.layout.ProposedList proposedList, PadTela padrao, Boolean isMenu) {
            return techne.layout.ProposedList.convertTransacao(proposedList, padrao, isMenu, internalList);
        }
    }

    /**
     * Forwarders that build or create ProposedSave objects with the shared list appended to the
     * caller's arguments.
     */
    @Deprecated
    public static class ProposedSave {

        public static techne.layout.ProposedSave newInstance(ILayoutConnection cn, Document doc, String aplicacao, String modulo, String transacao, PadTela padTela, Tree<PadTela> padroes) {
            return new techne.layout.ProposedSave(cn, doc, aplicacao, modulo, transacao, padTela, padroes, internalList);
        }

        @Deprecated
        public static UUID create(ILayoutConnection cn, String aplicacao, String modulo, String transacao, PadTela padrao, Tree<PadTela> padroes) throws SQLException {
            return techne.layout.ProposedSave.create(cn, aplicacao, modulo, transacao, padrao, padroes, internalList);
        }
    }

    @Deprecated
    public static class ProposedListTransacaoXmlWriter {

        public static techne.cronos.xml.ProposedListTransacaoXmlWriter create(techne.layout.ProposedList proposedList) {
            return new techne.cronos.xml.ProposedListTransacaoXmlWriter(proposedList, internalList);
        }
    }

    @Deprecated
    public static class ProposedListBlocoXmlWriter {

        public static techne.cronos.xml.ProposedListBlocoXmlWriter create(techne.layout.ProposedList proposedList) {
            return new techne.cronos.xml.ProposedListBlocoXmlWriter(proposedList, internalList);
        }
    }

    /**
     * Passes only the shared class tree, taken without the null check that Classes.getClasses()
     * applies.
     */
    @Deprecated
    public static class LayoutPersistence {

        public static UUID createTransacao(techne.layout.LayoutPersistence layoutPersistence, String aplicacao, String modulo, String transacao, PadTela padTela) throws SQLException {
            return layoutPersistence.createTransacao(aplicacao, modulo, transacao, padTela, internalList.getClasses());
        }
    }

    @Deprecated
    public static class TransacaoDescription {

        public static techne.control.description.TransacaoDescription queryTransacaoDescription(UUID transId, PadTela padTela) throws SQLException {
            return techne.control.description.TransacaoDescription.queryTransacaoDescription(transId, padTela, internalList);
        }
    }

    @Deprecated
    public static class BlocoDescription {

        public static techne.control.description.BlocoDescription create(String bloco, PadTela padrao) {
            return techne.control.description.BlocoDescription.create(bloco, padrao, internalList);
        }

    }

    /**
     * Forwarders for block import: loading, declaring, altering and handler creation all receive
     * the shared list and otherwise the caller's arguments as given. Both load overloads pass null
     * as the last argument.
     */
    @Deprecated
    public static class Bloco {

        public static void load(techne.cronos.impexp.entities.Bloco entidade, Document doc, String aplicacao, PadTela padrao, boolean checkDate, PrintStream log) {
            entidade.load(doc, aplicacao, padrao, checkDate, internalList, log, null);
        }

        @Deprecated
        public static ClasseBloco load(techne.cronos.impexp.entities.Bloco entidade, Document doc, String aplicacao, String bloco, PadTela padrao, boolean checkDate, PrintStream log) throws SQLException {
            return entidade.load(doc, aplicacao, bloco, padrao, checkDate, internalList, log, null);
        }

        @Deprecated
        public static ClasseBloco declaraBloco(techne.cronos.impexp.entities.Bloco entidade, String aplicacao, String bloco, PadTela padrao) throws SQLException {
            return entidade.declaraBloco(aplicacao, bloco, padrao, internalList);
        }

        @Deprecated
        public static ClasseBloco alteraBloco(techne.cronos.impexp.entities.Bloco entidade, Document doc, String bloco, PadTela padrao) throws SQLException {
            return entidade.alteraBloco(doc, bloco, padrao, internalList);
        }

        @Deprecated
        public static XmlReader.IBlocoHandler createBlocoHandler(techne.cronos.impexp.entities.Bloco entidade, String aplicacao, boolean checkDate, PrintStream log) {
            return entidade.createBlocoHandler(aplicacao, checkDate, internalList, log);
        }
    }

    @Deprecated
    public static class MenuXmlWriter {

        public static Document createDocument(techne.control.description.TransacaoDescription transacaoDescription) {
            return techne.cronos.xml.MenuXmlWriter.createDocument(transacaoDescription, internalList);
        }
    }

    @Deprecated
    public static class Transacao {

        public static UUID insert(techne.cronos.impexp.entities.Transacao entidade, Document doc, String modulo, String transacao, PadTela padrao) throws IOException, SQLException {
            return entidade.insert(doc, modulo, transacao, padrao, internalList);
        }
    }

    @Deprecated
    public static class Menu {

        public static XmlReader.IMenuHandler createMenuHandler(String aplicacao, PrintStream log) {
            return techne.cronos.impexp.entities.Menu.createMenuHandler(aplicacao, internalList, log);
        }
    }

    /**
     * create builds a menu description over the shared list, and init passes that same list to
     * initStaticProperties.
     */
    @Deprecated
    public static class QueryMenuDescription {

        public static techne.control.description.QueryMenuDescription create(String sistema, TechnePrincipal principal) {
            return new techne.control.description.QueryMenuDescription(sistema, principal, internalList);
        }

        public static void init() {
            techne.control.description.QueryMenuDescription.initStaticProperties(internalList);
        }
    }

}
