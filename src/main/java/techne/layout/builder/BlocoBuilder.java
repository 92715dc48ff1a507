/*
 * Builds a ClasseBlocoList for one block class from the raw database rows held in a Records
 * object. For each screen pattern in the given tree, it reads components through ControleReader
 * and layouts through LayoutReader, and skips any pattern that has neither. When an ancestor block
 * already exists in the list, it extends the new block's layouts using that ancestor's components.
 * The static query methods load one Records per block class id from an ILayoutConnection, so
 * callers first query the rows and then construct a builder from them.
 */
package techne.layout.builder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import techne.DataMap;
import techne.IDataMap;
import techne.Tree;
import techne.control.base.ClasseBloco;
import techne.control.base.ClassesTrees;
import techne.control.base.Componente;
import techne.control.base.Pagina;
import techne.cronos.PadTela;
import techne.layout.ClasseBlocoList;
import techne.layout.ComponenteTree;
import techne.layout.Layout;
import techne.layout.LayoutExtender;
import techne.layout.LayoutTree;
import techne.layout.db.ILayoutConnection;
import techne.layout.db.LayoutConnection;

public class BlocoBuilder {
    private ClassesTrees classest;
    private Records dbRecs;

    public BlocoBuilder(Records dbRecs, ClassesTrees classest) {
        this.dbRecs = dbRecs;
        this.classest = classest;
    }

    /**
     * Blocks are added in the iteration order of padroes, and the list is keyed by the id of the
     * classe row. findAncestor runs before add, so the current block is never its own ancestor
     * candidate. complete is called once, after every pattern has been processed.
     */
    public ClasseBlocoList create(Tree<PadTela> padroes) {
        UUID id = dbRecs.classe.get("id", UUID.class);
        ClasseBlocoList list = new ClasseBlocoList(id, classest);

        for (PadTela padrao : padroes) {
            ClasseBloco classeBloco = createClasseBloco(padrao);
            if (classeBloco == null) {
                continue;
            }

            ClasseBloco ancestClasseBloco = list.findAncestor(padrao, classest, padroes);
            if (ancestClasseBloco != null) {
                // The layouts of the new block are extended with the ancestor's components,
                // alongside its own components.
                LayoutExtender.extendLayout(classeBloco.getLayouts(),
                        classeBloco.getComponentes(), ancestClasseBloco.getComponentes());
            }
            list.add(classeBloco);
        }
        list.complete(padroes);

        return list;
    }

    /**
     * Returns null, which create skips, when the pattern has no component rows and the layout
     * search finds no layout rows. The stamp stays null when no data row matches the pattern.
     */
    private ClasseBloco createClasseBloco(PadTela padTela) {
        ClasseBloco classeBloco = createClasseBloco();
        classeBloco.setStamp(getDataAlteracao(padTela));
        classeBloco.setPadrao(padTela);

        ComponenteTree componentes = getComponentes(padTela);
        classeBloco.setComponentes(componentes);
        LayoutTree layouts = getLayouts(padTela);
        classeBloco.setLayouts(layouts);

        if (componentes.size() == 0 && layouts.size() == 0) {
            return null;
        }

        Componente root = componentes.findRoot();
        // Links the component tree's root back to its owning block.
        root.setClasseControle(classeBloco);
        return classeBloco;
    }

    /**
     * Every block built in one create call takes id, nome, aplicacao and dbaccess from the same
     * classe row. Only stamp, pattern, components and layouts differ between blocks.
     */
    private ClasseBloco createClasseBloco() {
        IDataMap rec = dbRecs.classe;
        ClasseBloco classeBloco = new ClasseBloco((UUID) rec.get("id", UUID.class));
        classeBloco.setNome((String) rec.get("nome"));
        classeBloco.setAplicacao((String) rec.get("aplicacao"));
        classeBloco.setDbaccess((String) rec.get("dbaccess"));
        return classeBloco;
    }

    /**
     * The first data row whose padrao converts to this pattern (compared with ==) supplies the
     * alteration date.
     */
    private Date getDataAlteracao(PadTela padTela) {
        for (IDataMap rec : dbRecs.data) {
            if (PadTela.Converter.FROM_STRING.convert((String) rec.get("padrao")) == padTela) {
                return rec.get("alterada", Date.class);
            }
        }
        return null;
    }

    /**
     * A new reader is built on each call. It merges component rows from the pattern and its
     * hierarchy, then rebuild runs on the finished tree.
     */
    public ComponenteTree getComponentes(PadTela padTela) {
        ControleReader<Componente,ComponenteTree> reader = 
                new ControleReader<>(
                        dbRecs.controle, dbRecs.propc, new BlocoComponenteMethods(classest));
        ComponenteTree componentes = reader.read(padTela);
        componentes.rebuild();
        return componentes;
    }

    /**
     * Building the LayoutReader already groups every layout row by pattern, so each read below is
     * only a lookup. For example, a pattern without layout rows yields null, and the loop retries
     * with its ancestor.
     */
    public LayoutTree getLayouts(PadTela padTela) {
        LayoutReader<Layout,LayoutTree> layoutReader = 
                new LayoutReader<>(dbRecs.layout, dbRecs.propl, new LayoutMethods());

        // Walks up the pattern hierarchy until a layout tree is found
        LayoutTree layouts;
        do {
            layouts = layoutReader.read(padTela);
            if (layouts != null) {
                return layouts;
            }
            // FABRICA ends the walk. If it has no tree either, an empty LayoutTree is returned
            // instead of asking for a further ancestor.
            if (padTela == PadTela.FABRICA) {
                layouts = new LayoutTree();
                return layouts;
            }

            padTela = Pagina.queryPadraoAncest(padTela);
        } while (true);
    }

    /**
     * Gets the connection from LayoutConnection.get() and builds one Records per block class id
     * returned for this aplicacao and versao, in the order the ids are returned.
     */
    public static List<Records> query(String aplicacao, String versao) throws SQLException {
        ILayoutConnection cn = LayoutConnection.get();
        ArrayList<Records> list = new ArrayList<>();
        for (UUID id : cn.queryBlocoClasses(aplicacao, versao)) {
            list.add(query(cn, id));
        }
        return list;
    }

    /**
     * Issues six queries for one block class, one for each Records field.
     */
    public static Records query(ILayoutConnection cn, UUID classe) throws SQLException {
        Records records = new Records();
        records.classe = cn.querymBlocoClasse(classe);
        records.controle = cn.querymBlocoControles(classe);
        records.propc = cn.querymBlocoPropriedadesC(classe);
        records.layout = cn.querymBlocoLayouts(classe);
        records.propl = cn.querymBlocoPropriedadesL(classe);
        records.data = cn.querymBlocoDatas(classe);
        return records;
    }

    /**
     * Raw rows for one block class. classe is a single row; the other fields are row lists
     * consumed by the component and layout readers.
     */
    public static class Records {
        public IDataMap classe;
        public List<IDataMap> controle;
        public List<IDataMap> propc;
        public List<IDataMap> layout;
        public List<IDataMap> propl;
        public List<IDataMap> data;

        /**
         * Only the controle rows are passed to TransacaoBuilder.replaceClasse.
         */
        public void replaceClasse(ClassesTrees classest) {
            TransacaoBuilder.replaceClasse(controle, classest);
        }

        /**
         * Writes six statements of the form "varName.field = ...;" in field order, each printed by
         * DataMap.print.
         */
        public void print(PrintStream out, String varName) {
            out.print(varName);
            out.print(".classe = ");
            DataMap.print(out, classe);
            out.println(";");

            out.print(varName);
            out.print(".controle = ");
            DataMap.print(out, controle);
            out.println(";");

            out.print(varName);
            out.print(".propc = ");
            DataMap.print(out, propc);
            out.println(";");

            out.print(varName);
            out.print(".layout = ");
            DataMap.print(out, layout);
            out.println(";");

            out.print(varName);
            out.print(".propl = ");
            DataMap.print(out, propl);
            out.println(";");

            out.print(varName);
            out.print(".data = ");
            DataMap.print(out, data);
            out.println(";");
        }

        @Override
        public String toString() {
            // The stream is written through a PrintStream and returned with the platform default
            // charset. An IOException from closing is rethrown unchecked.
            try (ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    PrintStream ps = new PrintStream(stream);) {
                print(ps, "this");
                return stream.toString();
            } catch (IOException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
    }
}
