/*
 * Assembles a Transacao for one transaction from database record sets and the class trees. The
 * static query loads every record list into a Records holder through an ILayoutConnection.
 * replaceClasse then rewrites class ids in the control records to full class names, the form
 * components are built from. Each createTransacao walks the pattern tree and builds one
 * TransacaoDescription per pattern. It extends that description's layouts with the components of
 * the ancestor description, adds it, and finally calls complete with the same tree.
 */
package techne.layout.builder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import techne.DataMap;
import techne.IDataMap;
import techne.Tree;
import techne.control.base.ClasseBloco;
import techne.control.base.ClasseControle;
import techne.control.base.ClassesTrees;
import techne.control.base.Pagina;
import techne.control.description.TransacaoDescription;
import techne.cronos.PadTela;
import techne.layout.ComponenteTree;
import techne.layout.Layout;
import techne.layout.LayoutExtender;
import techne.layout.LayoutTree;
import techne.layout.Transacao;
import techne.layout.db.ILayoutConnection;
import techne.layout.db.LayoutConnection;
import techne.library.TechneCollections;

public class TransacaoBuilder {
    private ClassesTrees classest;
    /**
     * Supplies the transaction id (its 'id' column) and every record list the readers consume; the
     * builder never reloads them.
     */
    private Records dbRecs;

    public TransacaoBuilder(Records dbRecs, ClassesTrees classest) {
        this.classest = classest;
        this.dbRecs = dbRecs;
    }

    /**
     * Takes descriptions from TransacaoDescription.getTransacaoDescription with the given system
     * and module names and the fixed name "__menu", instead of building them from the loaded
     * records; patterns for which it returns null are skipped.
     */
    public Transacao createTransacao(Tree<PadTela> padroes, String sistema, String modulos) throws SQLException {
        Transacao transacao = new Transacao(classest, dbRecs.transacao.get("id", UUID.class));

        for (PadTela padrao : padroes) {
            TransacaoDescription transacaoDescription = TransacaoDescription.getTransacaoDescription(sistema, "__menu", modulos, padrao);

            if (transacaoDescription == null)
                continue;

            TransacaoDescription ancestTransacaoDescription = transacao.findAncestor(padrao, classest, padroes);

            // Layouts are extended against this description's own components and the ancestor's
            // components before the description is added.
            if (ancestTransacaoDescription != null)
                LayoutExtender.extendLayout(
                        transacaoDescription.getLayouts(),
                        transacaoDescription.getComponentes(),
                        ancestTransacaoDescription.getComponentes());

            transacao.add(transacaoDescription);
        }

        transacao.complete(padroes);

        return transacao;
    }

    /**
     * The layout read in this loop only decides whether a pattern is kept; the description itself
     * comes from createTransacaoDescription, whose layout lookup falls back along the ancestry.
     */
    public Transacao createTransacao(Tree<PadTela> padroes, PadTela padTela) {
        Transacao transacao = new Transacao(classest, dbRecs.transacao.get("id", UUID.class));

        LayoutReader<Layout, LayoutTree> layoutReader = new LayoutReader<>(dbRecs.layout, dbRecs.propl, new LayoutMethods());

        for (PadTela padrao : padroes) {
            LayoutTree layouts = layoutReader.read(padrao);

            // Patterns without their own layout are dropped, except the factory and the requested one
            if (layouts == null && !PadTela.FABRICA.equals(padrao) && !padrao.equals(padTela)) {
                // findAncestor and complete below receive this same tree object, so they no longer
                // see the removed pattern.
                padroes.remove(padrao);
                continue;
            }

            // The factory or requested pattern may have no layout of its own and still gets an
            // ancestor's layouts here; null means it has neither components nor layouts.
            TransacaoDescription transacaoDescription = createTransacaoDescription(padrao);

            if (transacaoDescription == null)
                continue;

            TransacaoDescription ancestTransacaoDescription = transacao.findAncestor(padrao, classest, padroes);

            if (ancestTransacaoDescription != null)
                LayoutExtender.extendLayout(
                        transacaoDescription.getLayouts(),
                        transacaoDescription.getComponentes(),
                        ancestTransacaoDescription.getComponentes());

            transacao.add(transacaoDescription);
        }

        transacao.complete(padroes);

        return transacao;
    }

    private TransacaoDescription createTransacaoDescription(PadTela padrao) {
        Date stamp = getDataAlteracao(padrao, dbRecs.data);
        ComponenteTree componentes = createComponentes(padrao);
        LayoutTree layouts = createLayouts(padrao);

        // createLayouts never returns null, so size() is safe; only a pattern with both trees
        // empty is dropped.
        if (componentes.size() == 0 && layouts.size() == 0)
            return null;

        TransacaoDescription transacaoDescription = new TransacaoDescription(
                (String)dbRecs.transacao.get("aplicacao"),
                (String)dbRecs.transacao.get("modulo"),
                (String)dbRecs.transacao.get("transacao"),
                padrao,
                stamp,
                componentes,
                layouts);

        return transacaoDescription;
    }

    /**
     * Returns the 'alterada' date of the first record whose 'padrao' string converts to the given
     * pattern, or null if none matches; later records for the same pattern are ignored.
     */
    private static Date getDataAlteracao(PadTela padTela, List<IDataMap> recsData) {
        for (IDataMap rec : recsData)
            if (PadTela.Converter.FROM_STRING.convert((String)rec.get("padrao")) == padTela)
                return rec.get("alterada", Date.class);

        return null;
    }

    public ComponenteTree createComponentes(PadTela padTela) {
        // A fresh reader re-reads dbRecs on every call. The control records must already hold
        // class full names, because TransacaoComponenteMethods.createComponente rejects any other
        // 'classe' value.
        ComponenteTree componentes = new TransacaoControleReader(dbRecs.controle, dbRecs.propc, dbRecs.propb, dbRecs.param, classest, padTela).read(padTela);
        componentes.rebuild();
        return componentes;
    }

    public LayoutTree createLayouts(PadTela padTela) {
        LayoutReader<Layout, LayoutTree> layoutReader = new LayoutReader<>(dbRecs.layout, dbRecs.propl, new LayoutMethods());

        LayoutTree layouts;
        PadTela p = padTela;

        // Walks up the pattern ancestry until a layout is found, ending at the factory pattern
        while (true) {
            layouts = layoutReader.read(p);

            if (layouts != null)
                break;

            // Example: pattern P has no layout and its parent FABRICA has none either; P reads
            // null, p becomes FABRICA, reads null, and an empty tree is returned instead of null.
            if (p == PadTela.FABRICA) {
                layouts = new LayoutTree();
                break;
            }

            p = Pagina.queryPadraoAncest(p);
        }

        return layouts;
    }

    public static Records query(ILayoutConnection cn, UUID transId, PadTela padTela) throws SQLException {
        Records records = new Records();
        records.transacao = cn.querymTransacao(transId);
        records.data = cn.querymTransacaoAlteracao(transId);
        records.param = cn.querymTransacaoParams(transId, padTela);

        // A pattern with no parameter rows takes the factory's; e.g. 0 rows for the pattern and 3
        // for FABRICA yields those 3. Asking for FABRICA itself never queries twice.
        if (records.param.size() == 0 && !PadTela.FABRICA.equals(padTela))
            records.param = cn.querymTransacaoParams(transId, PadTela.FABRICA);

        records.controle = cn.querymControle(transId);
        records.propc = cn.querymPropriedade(transId);
        records.propb = cn.querymPropriedadeBl(transId);
        records.layout = cn.querymLayout(transId);
        records.propl = cn.querymLayoutProp(transId);
        return records;
    }

    /**
     * Rewrites in place the 'classe' of each control record from a class id to the class's full
     * name, leaving records without a class alone. The global class tree is searched first, then
     * the block classes of every pattern from queryPadroes. An id found nowhere raises a
     * RuntimeException naming it.
     */
    protected static void replaceClasse(List<IDataMap> recsControle, ClassesTrees classest) {
        for (IDataMap rec : recsControle) {
            UUID classe = rec.get("classe", UUID.class);

            if (classe == null)
                continue;

            try {
                ClasseControle classeControle = classest.getClasses().find(ClasseControle.Filter.byId(classe));
                ILayoutConnection cn = LayoutConnection.get();

                if (classeControle == null) {
                    List<ClasseBloco> blocos = null;

                    for (PadTela padrao : cn.queryPadroes()) {
                        blocos = classest.getBlocos(padrao);

                        // Patterns without a block list are skipped, and the null check keeps the
                        // first match although the remaining patterns are still visited.
                        if (blocos != null && classeControle == null) {
                            classeControle = TechneCollections.find(blocos, ClasseControle.Filter.byId(classe));
                        }
                    }

                    if (classeControle == null)
                        throw new RuntimeException(String.format("classe: %s", classe));
                }

                rec.put("classe", classeControle.getFullName());
            }
            catch (SQLException e) {
                // A query failure aborts the whole replacement, as a missing class does.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Holder of the raw row maps of one transaction, filled by query.
     */
    public static class Records {
        public IDataMap transacao;
        public List<IDataMap> data;
        public List<IDataMap> param;
        public List<IDataMap> controle;
        public List<IDataMap> propc;
        public List<IDataMap> propb;
        public List<IDataMap> layout;
        public List<IDataMap> propl;

        public void replaceClasse(ClassesTrees classest) {
            TransacaoBuilder.replaceClasse(controle, classest);
        }

        /**
         * Writes each field as a Java-style assignment, "varName.field = ...;", one per line in
         * declaration order.
         */
        public void print(PrintStream out, String varName) {
            out.print(varName); out.print(".transacao = "); DataMap.print(out, transacao); out.println(";");
            out.print(varName); out.print(".data = "); DataMap.print(out, data); out.println(";");
            out.print(varName); out.print(".param = "); DataMap.print(out, param); out.println(";");
            out.print(varName); out.print(".controle = "); DataMap.print(out, controle); out.println(";");
            out.print(varName); out.print(".propc = "); DataMap.print(out, propc); out.println(";");
            out.print(varName); out.print(".propb = "); DataMap.print(out, propb); out.println(";");
            out.print(varName); out.print(".layout = "); DataMap.print(out, layout); out.println(";");
            out.print(varName); out.print(".propl = "); DataMap.print(out, propl); out.println(";");
        }

        @Override
        public String toString() {
            // The catch exists because ByteArrayOutputStream.close declares IOException; the text
            // is decoded with the platform default charset.
            try (ByteArrayOutputStream stream = new ByteArrayOutputStream();
                 PrintStream ps = new PrintStream(stream)) {

                print(ps, "this");
                return stream.toString();
            }
            catch (IOException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
    }
}
