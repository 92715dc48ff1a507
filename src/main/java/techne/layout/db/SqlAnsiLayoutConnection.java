package techne.layout.db;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import techne.DataLib;
import techne.IDataMap;
import techne.control.Block;
import techne.control.base.ClassePropriedade;
import techne.control.base.ClassePropriedadeOpcao;
import techne.control.base.Classes;
import techne.cronos.DataColumn;
import techne.cronos.DataTable;
import techne.cronos.PadTela;
import techne.cronos.Transacao;
import techne.cronos.Usuario;
import techne.data.ConnectionBase;
import techne.data.mining.DatabaseMetadataMiner;
import techne.library.TechneCollections;

public class SqlAnsiLayoutConnection extends ConnectionBase implements ILayoutConnection {

    /**
     * All three conditions must match in a single row, so a wrong hash, a wrong user or a user
     * registered under another security class all give no row; the row's columns usuario, classe
     * and editor are mapped to Usuario by queryFirstRow.
     */
    @Override
    public Usuario authenticate(final String securityClass, final String user, final String passwordHash) throws SQLException {
        return queryFirstRow("SELECT usuario, classe, editor FROM cr_usuario WHERE usuario = ? AND hash = ? AND classe = ?",
                new Object[]{user, passwordHash, securityClass}, Usuario.class);
    }

    /**
     * Finds only users whose hash column is NULL, so an account that has a stored hash is
     * invisible here and must go through authenticate instead.
     */
    @Override
    public Usuario queryUsuario(final String securityClass, final String user) throws SQLException {
        return queryFirstRow("SELECT usuario, classe, editor FROM cr_usuario WHERE usuario = ? AND hash IS NULL AND classe = ?",
                new Object[]{user, securityClass}, Usuario.class);
    }

    /**
     * The table check comes first so that a database where cr_usuario has not been created yet
     * answers false instead of failing on the SELECT.
     */
    @Override
    public boolean existsUsuario(final String securityClass, final String user) throws SQLException {
        if(!DatabaseMetadataMiner.existsTable(getMetaData(), null, "cr_usuario")){
            return false;
        }
        
        // DataLib.fixType turns the driver's numeric COUNT result into Integer before it is
        // unboxed into the int.
        final int count = DataLib.fixType(execScalar("SELECT count(*) FROM cr_usuario WHERE usuario = ? AND classe = ?",
                new Object[]{user, securityClass}), Integer.class);
        return count > 0;
    }
    
    /**
     * The editor flag is stored as the character 'S' or 'N', the same convention used for the
     * other boolean columns written by this class.
     */
    @Override
    public void insertUsuario(final String usuario, final String classe, final boolean editor, final String hash) throws SQLException {
        exec("INSERT INTO cr_usuario(usuario, classe, editor, hash) VALUES(?, ?, ?, ?)",
                new Object[]{usuario, classe, editor ? "S" : "N", hash});
        setExecuted();
    }

    /**
     * Existence test by primary id: the count is above zero only when a row with this aplicacaoId
     * is present.
     */
    @Override
    public boolean existsAplicacao(final Integer aplicacaoId) throws SQLException {
        final int count = DataLib.fixType(execScalar("SELECT COUNT(*) FROM cr_aplicacao WHERE aplicacaoId = ?", new Object[]{aplicacaoId}), Integer.class);
        return count > 0;
    }
    
    /**
     * Counts rows by application name rather than id, so the result is above one when the same
     * application is stored under several versions.
     */
    @Override
    public int countAplicacao(final String aplicacao) throws SQLException {
        final int count = DataLib.fixType(execScalar("SELECT COUNT(*) FROM cr_aplicacao WHERE aplicacao = ?", new Object[]{aplicacao}), Integer.class);
        return count;
    }

    /**
     * execId runs the insert and returns the generated key read from the APLICACAOID column, which
     * becomes the id used by the other cr_* tables.
     */
    @Override
    public int insertAplicacao(String aplicacao, String versao, String nome, String homePackage, Integer customiza) throws SQLException {
        final int aplicacaoId = execId("INSERT INTO cr_aplicacao(aplicacao, versao, nome, homepackage, customiza) VALUES(?, ?, ?, ?, ?)",
                new Object[]{aplicacao, versao, nome, homePackage, customiza}, "APLICACAOID");
        setExecuted();
        return aplicacaoId;
    }

    /**
     * Returns every registered application with the same six columns, in the order aplicacaoid,
     * aplicacao, versao, nome, homepackage, customiza.
     */
    @Override
    public List<Object[]> queryAplicacoes() throws SQLException {
        return query("SELECT aplicacaoid, aplicacao, versao, nome, homepackage, customiza FROM cr_aplicacao", new Object[0]);
    }
    
    /**
     * Runs one query per package name, in the order of the array; packages with no row are
     * skipped, so the result can be shorter than the input, and a package listed twice gives its
     * row twice.
     */
    @Override
    public List<Object[]> queryAplicacoes(final String[] aplicacoes) throws SQLException {
        final List<Object[]> appList = new ArrayList<>();
        for (String appPack : aplicacoes) {
            // The IN list holds a single placeholder, so it behaves as an equality test on
            // homepackage and only the first matching row is kept.
            final Object[] app = queryFirstRow("SELECT aplicacaoid, aplicacao, versao, nome, homepackage, customiza FROM cr_aplicacao WHERE homepackage in (?)",
                    new Object[]{appPack});
            if (app != null) {
                appList.add(app);
            }
        }

        return appList;
    }

    /**
     * Reads the application name for an id; the scalar is cast straight to String.
     */
    @Override
    public String queryAplicacao(final Integer aplicacaoId) throws SQLException {
        return (String) execScalar("SELECT aplicacao FROM cr_aplicacao WHERE aplicacaoId = ? ", new Object[]{aplicacaoId});
    }
    
    /**
     * Reads the homepackage column for an id, cast straight to String.
     */
    @Override
    public String queryAplicacaoHomePackage(final Integer aplicacaoId) throws SQLException {
        return (String) execScalar("SELECT homepackage FROM cr_aplicacao WHERE aplicacaoId = ? ", new Object[]{aplicacaoId});
    }
    
    /**
     * Same columns as queryAplicacao(String) but looked up by id, so homepackage is not part of
     * the row.
     */
    @Override
    public Object[] queryAplicacao2(Integer aplicacaoId) throws SQLException{
        return queryFirstRow("SELECT aplicacaoid, aplicacao, versao, nome, customiza FROM cr_aplicacao WHERE aplicacaoid = ?", new Object[]{aplicacaoId});
    }

    /**
     * Looks up by home package and expects at most one row: two or more rows raise
     * UnsupportedOperationException, no row returns null, and exactly one row is returned as is.
     */
    @Override
    public Object[] queryAplicacao(final String homePackage) throws SQLException {
        final List<Object[]> list = query("SELECT aplicacaoid, aplicacao, versao, nome, customiza FROM cr_aplicacao WHERE homepackage = ?", new Object[]{homePackage});
        if (list.size() > 1) {
            throw new UnsupportedOperationException("Mais de uma versão encontrada");
        }
        if (list.size() == 0) {
            return null;
        }
        return list.get(0);
    }
    
    /**
     * Looks up by the pair name and version, so each version of an application is a separate row.
     */
    @Override
    public Object[] queryAplicacao(final String aplicacao, final String versao) throws SQLException {
        return queryFirstRow("SELECT aplicacaoid, aplicacao, versao, nome, customiza FROM cr_aplicacao WHERE aplicacao = ? AND versao = ?", new Object[]{aplicacao, versao});
    }
    
    /**
     * Changes only the versao column of the application row with this id.
     */
    @Override
    public void updateAplicacao(final Integer aplicacaoId, final String versao ) throws SQLException{
        exec("UPDATE cr_aplicacao SET versao = ? WHERE aplicacaoId = ? ", new Object[]{versao, aplicacaoId});
        setExecuted();
    }
    
    /**
     * Finds the id of the row that still carries the previous version of the named application; a
     * null from the lookup is passed on as null.
     */
    @Override
    public Integer buscaAplicacaoVersao(String aplicacao, String versaoAnterior) throws SQLException {
        final Integer aplicacaoId = DataLib.fixType(execScalar("SELECT aplicacaoId FROM cr_aplicacao WHERE aplicacao = ? and versao = ? ", new Object[]{aplicacao, versaoAnterior}), Integer.class);
        return aplicacaoId != null ? aplicacaoId : null;
    }
    
    /**
     * Looks up the id by name only; the versao column takes no part in the filter.
     */
    @Override
    public Integer queryAplicacaoId(String aplicacao) throws SQLException{
        final Integer aplicacaoId = DataLib.fixType(execScalar("SELECT aplicacaoId FROM cr_aplicacao WHERE aplicacao = ? ", new Object[]{aplicacao}), Integer.class);
        return aplicacaoId;
    }
    
    /**
     * The SQL text and the parameter array are both chosen from padrao.getNome(): the factory
     * pattern, with a null name, adds "padrao IS NULL" and binds only the block id, while a named
     * pattern such as "A" adds "padrao = ?" and binds the block id and "A", so the placeholders
     * always match.
     */
    @Override
    public List<Object[]> queryLayoutBloco(final UUID blockId, final PadTela padrao) throws SQLException {
        return query("SELECT layoutblid, tipo, parentid, ordem, controle FROM cr_layout_bl WHERE controleblocoid = ? AND "
                + (padrao.getNome() != null ? "padrao = ? " : "padrao IS NULL ")
                + "ORDER BY padrao, ordem",
                padrao.getNome() != null ? new Object[]{blockId.toString(), padrao.getNome()} : new Object[]{blockId.toString()});
    }

    /**
     * Self-joins cr_layout_bl to return the controle of each row's parent layout as the sixth
     * column, owner; the LEFT JOIN keeps top-level rows, whose owner is null.
     */
    @Override
    public List<Object[]> queryLayoutBlocoByControle(final UUID blockId, final String controle) throws SQLException {
        return query("SELECT l.layoutblid, l.tipo, l.parentid, l.ordem, l.controle, p.controle owner "
                + "FROM cr_layout_bl l "
                + "LEFT JOIN cr_layout_bl p ON p.layoutblid = l.parentid "
                + "WHERE l.controleblocoid = ? AND l.controle = ? "
                + "ORDER BY l.ordem ",
                new Object[]{blockId.toString(), controle});
    }

    /**
     * LinkedHashMap keeps the rows in the order the query returns them, and if a property name
     * appears twice the later value replaces the earlier one.
     */
    @Override
    public Map<String, String> queryLayoutBlocoProperties(final String layoutId) throws SQLException {
        final Map<String, String> properties = new LinkedHashMap<>();
        for (final Object[] rec : query("SELECT propriedade, valor FROM cr_layout_prop_bl WHERE layoutblid = ?", new Object[]{layoutId})) {
            final String propriedade = (String) rec[0];
            final String valor = (String) rec[1];
            properties.put(propriedade, valor);
        }
        return properties;
    }

    /**
     * The fifth column is the name of the control the layout refers to, taken from cr_controle
     * through a LEFT JOIN, so layout rows without a control still come back with a null name; the
     * pattern filter and its parameters follow the same null-or-name rule as queryLayoutBloco.
     */
    @Override
    public List<Object[]> queryLayout(final UUID transId, final PadTela padrao) throws SQLException {
        return query("SELECT l.layoutid, l.tipo, l.parentid, l.ordem, c.nome FROM cr_layout l "
                + "LEFT JOIN cr_controle c ON c.id = l.controle "
                + "LEFT JOIN cr_layout p ON p.layoutid = l.parentid "
                + "WHERE l.transid = ? AND " + (padrao.getNome() != null ? "l.padrao = ?" : "l.padrao IS NULL") + " "
                + "ORDER BY l.ordem",
                padrao.getNome() != null ? new Object[]{transId.toString(), padrao.getNome()} : new Object[]{transId.toString()});
    }
    
    /**
     * Reads every layout row of the transaction across all patterns, excluding rows of type BLK;
     * the double-quoted aliases keep the IDataMap keys in exactly the case written, because SQL
     * folds unquoted identifiers.
     */
    @Override
    public List<IDataMap> querymLayout(final UUID transId) throws SQLException{
        return querym("SELECT l.layoutid \"id\", l.tipo \"tipo\", l.parentid \"parent\", l.ordem \"ordem\", c.nome \"controle\", l.padrao \"padrao\" FROM cr_layout l LEFT JOIN cr_controle c ON c.id = l.controle WHERE l.tipo <> 'BLK' and l.transid = ? ",
                    new Object[]{transId.toString()});
    }

    /**
     * Properties of every layout of the transaction, found through the join on cr_layout and
     * ordered by layout and property name so that rows for one layout are contiguous.
     */
    @Override
    public List<IDataMap> querymLayoutProp(final UUID transId) throws SQLException{
        return querym("SELECT p.layoutid \"layoutid\", p.propriedade \"propriedade\", p.valor \"valor\" FROM cr_layout_prop p "
                + "INNER JOIN cr_layout l ON l.layoutid = p.layoutid "
                + "WHERE l.transid = ? ORDER BY p.layoutid, p.propriedade", new Object[]{transId.toString()});
    }
    
    /**
     * The pattern is written as padrao.getNome(), so a factory layout is stored with a NULL
     * padrao, which is what the IS NULL branches of the readers expect.
     */
    @Override
    public void insertLayout(String layoutId, UUID transId, String layoutType, String parentId, int order, Integer controleId, PadTela padrao) throws SQLException {
        exec("INSERT INTO cr_layout(layoutid, transid, tipo, parentid, ordem, controle, padrao) VALUES(?, ?, ?, ?, ?, ?, ?)",
                new Object[]{layoutId, transId.toString(), layoutType, parentId, order, controleId, padrao.getNome()});
        setExecuted();
    }

    /**
     * Adds one property row for a layout; nothing here checks for an existing row with the same
     * layout and property name.
     */
    @Override
    public void insertLayoutprop(String layoutId, String propriedade, String valor) throws SQLException {
        exec("INSERT INTO cr_layout_prop(layoutid, propriedade, valor) VALUES(?, ?, ?)",
                new Object[]{layoutId, propriedade, valor});
        setExecuted();
    }
    
    /**
     * The rows are chosen through a subquery on cr_layout, so this must run before deleteLayouts
     * for the same transaction: once the layouts are gone the subquery finds nothing and the
     * properties stay behind.
     */
    @Override
    public void deletePropriedadeLayout(UUID transId) throws SQLException{
        exec("DELETE FROM cr_layout_prop WHERE layoutid IN (SELECT layoutid FROM cr_layout WHERE transid = ?)",
                 new Object[]{transId.toString()});
        setExecuted();
    }

    /**
     * Deletes every layout of the transaction in every pattern; their properties are reached
     * through deletePropriedadeLayout, which must be called first.
     */
    @Override
    public void deleteLayouts(UUID transId) throws SQLException{
        exec("DELETE FROM cr_layout WHERE transid = ?",
                new Object[]{transId.toString()});
        setExecuted();
    }
    
    /**
     * Deletes a single layout row by id; its properties are removed separately by
     * deleteLayoutprops.
     */
    @Override
    public void deleteLayout(String layoutId) throws SQLException {
        exec("DELETE FROM cr_layout WHERE layoutid = ?",
                new Object[]{layoutId});
        setExecuted();
    }
    
    /**
     * Deletes all properties of one layout id.
     */
    @Override
    public void deleteLayoutprops(final String layoutId) throws SQLException {
        exec("DELETE FROM cr_layout_prop WHERE layoutid = ?",
                new Object[]{layoutId});
        setExecuted();

    }

    /**
     * Lists the controls of one transaction and pattern in ordem order; the fourth column is the
     * container's name through a LEFT JOIN, null for the root control, and the sixth is the class
     * name from cr_classe.
     */
    @Override
    public List<Object[]> queryControlesPadrao(final UUID transId, final PadTela padTela) throws SQLException {
        return query("SELECT c.id, c.nome, c.classe, cp.nome, c.ordem, cc.nomeclasse FROM cr_controle c "
                + "INNER JOIN cr_classe cc ON cc.id = c.classe "
                + "LEFT JOIN cr_controle cp ON cp.id = c.container "
                + "WHERE c.transid = ? AND " + (padTela.getNome() != null ? "c.padrao = ?" : "c.padrao IS NULL") + " "
                + "ORDER BY c.ordem",
                padTela.getNome() != null ? new Object[]{transId.toString(), padTela.getNome()} : new Object[]{transId.toString()});
    }

    /**
     * The root control of a transaction is the one with no container; its name is returned as a
     * String.
     */
    @Override
    public String queryControleRoot(final UUID transId) throws SQLException {
        return (String) execScalar("SELECT nome FROM cr_controle WHERE transid = ? AND container IS NULL",
                new Object[]{transId.toString()});
    }
    
    /**
     * Shared lookup that turns a transaction id and control name into the numeric cr_controle id
     * used by every per-control method; the scalar is cast to BigDecimal before intValue narrows
     * it.
     */
    private int queryControleId(final UUID transId, final String controleNome) throws SQLException {
        final BigDecimal id = (BigDecimal) execScalar("SELECT id FROM cr_controle WHERE transid = ? AND nome = ?",
                new Object[]{transId.toString(), controleNome});
        // A missing control stops the caller with a RuntimeException naming the control, so no
        // insert, update or delete runs against a null id.
        if (id == null) {
            throw new RuntimeException(String.format("Controle '%s' não cadastrado", controleNome));
        }
        return id.intValue();
    }

    /**
     * Lists every control instance of a class within one application, together with its pattern
     * and the transaction's id, module and name.
     */
    @Override
    public List<Object[]> queryControles(final Integer aplicacaoId, final UUID classe) throws SQLException {
        return query("SELECT c.nome, c.padrao, c.transid, t.modulo, t.transacao FROM cr_controle c "
                + "INNER JOIN cr_transacao t ON t.transid = c.transid "
                + "WHERE c.classe = ? AND t.aplicacaoId = ? ",
                new Object[]{classe.toString(), aplicacaoId});
    }
        
    /**
     * All controls of one transaction, with the container's name as "parent" through a self LEFT
     * JOIN, so the root has a null parent.
     */
    @Override
    public List<IDataMap> querymControle(final UUID transId) throws SQLException {
        return querym("SELECT c.classe \"classe\", c.nome \"nome\", p.nome \"parent\", c.padrao \"padrao\", c.ordem \"ordem\" "
                + "FROM cr_controle c "
                + "LEFT JOIN cr_controle p ON p.id = c.container "
                + "WHERE c.transid = ? "
                + "ORDER BY c.nome",
                new Object[]{transId.toString()});
    }
    
    /**
     * The literal NULL column "nop" keeps the row shape at seven columns; the transacao filter and
     * its parameter are added only when transacao is not null, so a null transacao lists the
     * controls of the whole module.
     */
    @Override
    public List<Object[]> queryControle(Integer aplicacaoId, String modulo, String transacao) throws SQLException{
        return query("SELECT c.transid, c.id, t.transacao, c.nome, NULL \"nop\", c.padrao, c.ordem FROM cr_controle c "
                + "INNER JOIN cr_transacao t ON t.transid = c.transid "
                + "WHERE t.aplicacaoId = ? AND t.modulo = ?"
                + (transacao != null ? " AND t.transacao = ? " : " ")
                + "ORDER BY c.nome, c.ordem",
                transacao != null ? new Object[]{aplicacaoId, modulo, transacao} : new Object[]{aplicacaoId, modulo});
    }
    
    /**
     * Inserts the control and returns the generated ID column; container is the numeric id of the
     * containing control and may be null for a root.
     */
    @Override
    public int insertControle(UUID transId, PadTela padrao, UUID classe, String nome, Integer container, int ordem) throws SQLException {
        final int layoutId = execId("INSERT INTO cr_controle(classe, nome, container, padrao, transid, ordem) VALUES(?, ?, ?, ?, ?, ?)",
                new Object[]{classe.toString(), nome, container, padrao.getNome(), transId.toString(), ordem}, "ID");
        setExecuted();
        return layoutId;
    }
    
    /**
     * Only the ordem column changes; the control is located through queryControleId, which throws
     * when it does not exist.
     */
    @Override
    public void updateControle(final UUID transId, final String controle, final int ordem) throws SQLException {
        final Integer controleId = queryControleId(transId, controle);
        exec("UPDATE cr_controle SET ordem = ? WHERE id = ?", new Object[]{ordem, controleId});
        setExecuted();
    }

    /**
     * Removes a control and everything hanging on it, in an order where dependent rows go before
     * the rows they reference; the control is resolved once, and the same transaction id is used
     * for every recursive call.
     */
    @Override
    public void deleteControle(UUID transId, String controle) throws SQLException {
        final Integer controleId = queryControleId(transId, controle);
        
        // Bloco: Remove as propriedades e controles do Bloco
        deletePropriedadeBls(controleId);
        // Children are found by container id and removed by name before this control, so a nested
        // tree is cleared depth first; for a container P holding X, which holds Y, the order is Y,
        // X, then P.
        List<Object[]> children = query("SELECT nome FROM cr_controle WHERE container = ?", new Object[]{controleId});
        for(Object[] child : children){
            deleteControle(transId, (String)child[0]);
        }
        
        // Para cada controle no qual esse controle é o layout pai, remove o layout
        List<Object[]> layouts = query("SELECT l.layoutid FROM cr_layout l "
                + "LEFT JOIN cr_layout p "
                + "INNER JOIN cr_controle pc ON pc.id = p.controle ON p.layoutid = l.parentid WHERE pc.id = ? ",
                new Object[]{controleId});
        // Each layout whose parent layout belongs to this control loses its properties and then
        // its whole subtree through deleteLayoutRec.
        for(Object[] layout : layouts){
            final String layoutId = (String) layout[0];
            deleteLayoutprops(layoutId);
            deleteLayoutRec(layoutId);
        }

        // Bloco: Remove o controle de referencia de layoins
        layouts = query("SELECT layoutid FROM cr_layout WHERE controle = ? AND tipo = ?", new Object[]{controleId, "CTL"});
        for (Object[] layout : layouts) {
            final String layoutId = (String) layout[0];
            deleteLayoutprops(layoutId);
            deleteLayout(layoutId);
        }
        
        // Base and pattern property values, then the users' stored preferences for this control,
        // go before the control row itself.
        deletePropriedades(transId, controle);
        resetAllUserPreferences(transId, controle);
        
        // The control row is deleted last, after every table that references its id has been
        // cleared.
        exec("DELETE FROM cr_controle WHERE id = ?", new Object[]{controleId});
        setExecuted();
    }
    
    //PROPRIEDADES DE CLASSE
    @Override
    public UUID buscaId(String nome) throws SQLException{
        // Resolves a class name to its UUID; when the lookup yields null the call throws with the
        // same "Controle '%s' não cadastrado" message that queryControleId uses.
        final UUID id = DataLib.fixType(execScalar("SELECT id FROM cr_classe WHERE nome = ?", new Object[]{nome}), UUID.class);
        if(id == null){
            throw new RuntimeException(String.format("Controle '%s' não cadastrado", nome));
        }
        return id;
    }
    
    //LAYOUTS___________________________________
    private void deleteLayoutRec(final String layoutId) throws SQLException {
        // The WHERE on p.layoutid turns the LEFT JOIN into a lookup of the direct children of
        // layoutId; each child is deleted recursively before this layout's own properties and row,
        // so for a chain A, B, C the deletions run C, B, A.
        final List<Object[]> layouts = query("SELECT l.layoutid FROM cr_layout l "
                + "LEFT JOIN cr_layout p ON p.layoutid = l.parentid "
                + "WHERE p.layoutid = ? ",
                new Object[]{layoutId});
        for (final Object[] layout : layouts) {
            final String layoutFilhoId = (String) layout[0];
            deleteLayoutRec(layoutFilhoId);
        }
        
        deleteLayoutprops(layoutId);
        deleteLayout(layoutId);
    }
    
    
    //PROPRIEDADES DE CONTROLES
    @Override
    public List<IDataMap> querymPropriedade(final UUID transId) throws SQLException {
        // The first query returns the base values with a literal NULL as "padrao", and the second
        // appends the pattern values, so the list holds all base rows first and then all pattern
        // rows, each block ordered by control and property name.
        final List<IDataMap> list = querym("SELECT c.nome \"controle\", cp.nome \"propriedade\", NULL \"padrao\", p.valor \"valor\" "
                + "FROM cr_propriedade p "
                + "INNER JOIN cr_classe_prop cp ON cp.propriedade = p.propriedade "
                + "INNER JOIN cr_controle c ON c.id = p.controle "
                + "WHERE c.transid = ? "
                + "ORDER BY c.nome, cp.nome",
                new Object[]{transId.toString()});
        list.addAll(querym("SELECT c.nome \"controle\", cp.nome \"propriedade\", p.padrao \"padrao\", p.valor \"valor\" "
                + "FROM cr_propriedade_padrao p "
                + "INNER JOIN cr_classe_prop cp ON cp.propriedade = p.propriedade "
                + "INNER JOIN cr_controle c ON c.id = p.controle "
                + "WHERE c.transid = ? "
                + "ORDER BY c.nome, cp.nome, p.padrao",
                new Object[]{transId.toString()}));
        return list;
    }
    
    /**
     * Reads the base value of one property of one control; the control is resolved by name first,
     * and a missing control throws before the read.
     */
    @Override
    public String queryValorPropriedade(final UUID transId, final String controle, final int propriedade) throws SQLException {
        final Integer controleId = queryControleId(transId, controle);
        return (String) execScalar("SELECT valor FROM cr_propriedade WHERE controle = ? AND propriedade = ?",
                new Object[]{controleId, propriedade});
    }

    /**
     * Reads the value of one property for a named pattern; the pattern is bound as given, so this
     * form does not reach factory rows, which live in cr_propriedade.
     */
    @Override
    public String queryValorPropriedadePadrao(final UUID transId, final String controle, final int propriedade, final String padrao) throws SQLException {
        final Integer controleId = queryControleId(transId, controle);
        return (String) execScalar("SELECT valor FROM cr_propriedade_padrao WHERE controle = ? AND propriedade = ? AND padrao = ?",
                new Object[]{controleId, propriedade, padrao});
    }

    /**
     * Writes both the original value and the current value of a property for a control resolved by
     * name.
     */
    @Override
    public void insertPropriedade(final UUID transId, final String controle, final int propriedade, final String valorOriginal, final String valor) throws SQLException {
        final Integer controleId = queryControleId(transId, controle);
        exec("INSERT INTO cr_propriedade(controle, propriedade, valororiginal, valor) VALUES(?, ?, ?, ?)",
                new Object[]{controleId, propriedade, valorOriginal, valor});
        setExecuted();
    }
    
    /**
     * Inserts a block-control property value, storing the numeric block-control id in
     * controleclassebl.
     */
    public void insertPropriedadeBl(final UUID transId, final String controle, final int controleClassebl, final int propriedadeclassebl, final String valor) throws SQLException {
        final Integer controleId = queryControleId(transId, controle);
        exec("INSERT INTO cr_propriedade_bl(controle, controleclassebl, propriedadeclasse, valor) VALUES(?, ?, ?, ?)",
                new Object[]{controleId, controleClassebl, propriedadeclassebl, valor});
        setExecuted();
    }

    /**
     * Clears pattern values before base values for one control; this is one of the steps
     * deleteControle runs before removing the control row.
     */
    @Override
    public void deletePropriedades(final UUID transId, final String controle) throws SQLException {
        final Integer controleId = queryControleId(transId, controle);
        
        exec("DELETE FROM cr_propriedade_padrao WHERE controle = ?", new Object[]{controleId});
        exec("DELETE FROM cr_propriedade WHERE controle = ?", new Object[]{controleId});
        setExecuted();
    }

    /**
     * Updates the base value in place; if no base row exists for this control and property the
     * UPDATE changes nothing.
     */
    @Override
    public void updatePropriedade(UUID transId, String controle, int propriedade, String valor) throws SQLException {
        final Integer controleId = queryControleId(transId, controle);
        exec("UPDATE cr_propriedade SET valor = ? WHERE controle = ? AND propriedade = ?",
                new Object[]{valor, controleId, propriedade});
        setExecuted();
    }

    /**
     * Tells whether a property id is defined in cr_classe_prop, by counting its rows.
     */
    @Override
    public boolean selectPropriedadeContem(int idPropriedade) throws SQLException {
        final int count = DataLib.fixType(execScalar("SELECT COUNT(*) FROM cr_classe_prop WHERE propriedade = ? ",
                new Object[]{idPropriedade}), Integer.class);

        return count > 0;
    }

    /**
     * Stores a block-control property value for a named pattern, keyed by the owning control's id
     * and the block control's name.
     */
    @Override
    public void insertPropriedadeBlPadrao(UUID transId, String controle, String blocoControle, int propriedadeclassebl, PadTela padrao, String valor) throws SQLException {
        Integer controleId = queryControleId(transId, controle);
        exec("INSERT INTO cr_propriedade_padrao_bl(controle, blococontrole, propriedadeclassebl, padrao, valor) VALUES(?, ?, ?, ?, ?)",
                new Object[]{controleId, blocoControle, propriedadeclassebl, padrao.getNome(), valor});
        setExecuted();
    }

    /**
     * Removes only the base value of one property; pattern values in cr_propriedade_padrao are
     * left in place.
     */
    @Override
    public void deletePropriedade(UUID transId, String controle, int propriedade) throws SQLException {
        final Integer controleId = queryControleId(transId, controle);
        exec("DELETE FROM cr_propriedade WHERE controle = ? AND propriedade = ?",
                new Object[]{controleId, propriedade});
        setExecuted();
    }
    
    /**
     * True when at least one pattern value exists for this control and property, whatever the
     * pattern.
     */
    @Override
    public boolean existsAnyPropriedadePadrao(UUID transId, String controle, int propriedade) throws SQLException {
        Integer controleId = queryControleId(transId, controle);
        Integer countPropriedadePadrao = DataLib.fixType(execScalar("SELECT COUNT(*) FROM cr_propriedade_padrao WHERE controle = ? AND propriedade = ?", 
                new Object[]{controleId, propriedade}), Integer.class);
        return countPropriedadePadrao > 0;
    }

    /**
     * Writes a pattern value; for the factory pattern the padrao column receives null.
     */
    @Override
    public void insertPropriedadePadrao(UUID transId, String controle, int propriedade, PadTela padrao, String valor) throws SQLException {
        Integer controleId = queryControleId(transId, controle);
        exec("INSERT INTO cr_propriedade_padrao(controle, propriedade, padrao, valor) VALUES(?, ?, ?, ?)",
                new Object[]{controleId, propriedade, padrao.getNome(), valor});
        setExecuted();
    }

    /**
     * Removes the value of one property for one pattern, bound through padTela.getNome().
     */
    @Override
    public void deletePropriedadePadrao(final UUID transId, final String controle, final int propriedade, final PadTela padTela) throws SQLException {
        final Integer controleId = queryControleId(transId, controle);
        exec("DELETE FROM cr_propriedade_padrao WHERE controle = ? AND propriedade = ? AND padrao = ?",
                new Object[]{controleId, propriedade, padTela.getNome()});
        setExecuted();
    }

    /**
     * Counts every row in cr_classe, whatever application it belongs to.
     */
    @Override
    public int queryClasseCount() throws SQLException {
        return DataLib.fixType(execScalar("SELECT COUNT(*) FROM cr_classe"), Integer.class);
    }
    
    /**
     * A null id selects classes with no application through IS NULL, because "aplicacaoid = ?"
     * bound to NULL would match no row in SQL.
     */
    @Override
    public int queryClasseCount(Integer aplicacaoId) throws SQLException {
        if(aplicacaoId == null){
            return DataLib.fixType(execScalar("SELECT COUNT(*) FROM cr_classe WHERE aplicacaoid IS NULL"), Integer.class);
        }
        return DataLib.fixType(execScalar("SELECT COUNT(*) FROM cr_classe WHERE aplicacaoid = ?", new Object[]{aplicacaoId}), Integer.class);
    }
    
    /**
     * Finds a class by name and class type under a given parent; a null parentId switches both the
     * SQL and the parameter array to the IS NULL form, so the placeholder count stays correct.
     */
    @Override
    public List<Object[]> queryControleClasses(String nome, String classe, UUID parentId) throws SQLException {
        return query("SELECT id, nome, parentid, temfilhos, temlayout, nomeclasse, aplicacaoId, padrao, dbaccess, prefixo, descricao FROM cr_classe cc where cc.nome = ? AND cc.nomeclasse = ? " + 
                    (parentId != null ? "AND cc.parentid = ?" : "AND cc.parentid IS NULL")
                , parentId != null ? new Object[]{nome, classe, parentId.toString()} : new Object[]{nome, classe});
    }
    
    /**
     * A block class is the cr_classe row whose nomeclasse is Block's fully qualified Java class
     * name, found here under a parent component within one application.
     */
    @Override
    public IDataMap querymClasseBloco(int aplicacaoId, String bloco, UUID id_component) throws SQLException {
        final String classeBloco = Block.class.getName();
        return querymFirstRow("SELECT id \"id\", temfilhos \"temfilhos\", temlayout \"temlayout\", dbaccess \"dbaccess\", prefixo \"prefixo\", descricao \"descricao\" FROM cr_classe WHERE parentid = ? AND nomeclasse = ? AND aplicacaoid = ? AND nome = ?",
                    new Object[]{id_component.toString(), classeBloco, aplicacaoId, bloco});
        
    }
    
    /**
     * The id is supplied by the caller rather than generated; the parent is stored as text or
     * null, and the two flags as 'S' or 'N'.
     */
    @Override
    public void insertControleClasse(UUID id, String nome, UUID parent, String nomeClasse, boolean temLayout, boolean temFilhos, Integer aplicacaoId, PadTela padrao, String dbaccess, final String prefixo, final String descricao) throws SQLException {
        exec("INSERT INTO cr_classe(id, nome, parentid, nomeclasse, temlayout, temfilhos, aplicacaoId, padrao, dbaccess, prefixo, descricao ) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{id.toString(), nome, parent != null ? parent.toString() : null, nomeClasse, temLayout ? "S" : "N", temFilhos ? "S" : "N", aplicacaoId, padrao.getNome(), dbaccess, prefixo, descricao});
        setExecuted();
    }
    
    //CONTROLES DO TIPO CONTAINER
    @Override
    public List<IDataMap> querymControleContainer() throws SQLException {
        // Every containment rule, as pairs of container class and contained class.
        return querym("SELECT controle \"controle\", contem \"contem\" FROM cr_container", new Object[0]);
    }
    
    /**
     * Same rows as querymControleContainer but as positional Object[] rows.
     */
    @Override
    public List<Object[]> queryControleContainer() throws SQLException {
        return query("SELECT controle, contem FROM cr_container");
    }

    /**
     * DISTINCT keeps each contained class once; the text ids are turned into UUIDs by
     * TechneCollections.convert with Converter.TO_UUID.
     */
    @Override
    public List<UUID> queryControleContainer_Contem() throws SQLException {
        return TechneCollections.convert(queryFirstColumn("SELECT DISTINCT contem FROM cr_container", new Object[0], String.class), Converter.TO_UUID);

    }

    /**
     * Adds one containment pair; both UUIDs are stored as text.
     */
    @Override
    public void insertControleContainer(final UUID controle, final UUID contem) throws SQLException {
        exec("INSERT INTO cr_container(controle, contem) VALUES(?, ?)",
                new Object[]{controle.toString(), contem.toString()});
        setExecuted();
    }
    
    /**
     * Every class property definition, with the column persistInFile exposed under the lower-case
     * key "persistinfile".
     */
    @Override
    public List<IDataMap> querymClassesPropriedades() throws SQLException {
        return querym("SELECT propriedade \"propriedade\", classe \"classe\", nome \"nome\", req \"req\", tipo \"tipo\", valordefault \"valordefault\", nivelcustom \"nivelcustom\", multiline \"multiline\", text \"text\", persistInFile \"persistinfile\", dbaccess \"dbaccess\", event \"event\" , descricao \"descricao\" "
                    + "FROM cr_classe_prop", new Object[0]);
    }

    /**
     * Returns the first matching definition wrapped in a ClassePropriedade built from the
     * positional row, or null when no row matches.
     */
    public ClassePropriedade queryClassePropriedade(String idClassePropriedade) throws SQLException {
        final List<Object[]> recs = query("SELECT propriedade \"propriedade\", classe \"classe\", nome \"nome\", req \"req\", tipo \"tipo\", valordefault \"valordefault\", nivelcustom \"nivelcustom\", multiline \"multiline\", text \"text\", persistInFile \"persistinfile\", dbaccess \"dbaccess\", event \"event\" , descricao \"descricao\" "
                    + "FROM cr_classe_prop WHERE propriedade = ?", new Object[]{idClassePropriedade});
        if (recs.isEmpty()) {
            return null;
        }
        return new ClassePropriedade(recs.get(0));
    }

    /**
     * Loads the options of a property and, for each option, issues a further query for its owning
     * ClassePropriedade, so a property with three options costs four queries in total.
     */
    @Override
    public List<ClassePropriedadeOpcao> queryClassePropriedadeOpcoes(String idPropriedade) throws SQLException {
        final List<ClassePropriedadeOpcao> list = new ArrayList<>();
        final List<IDataMap> recs = querym("SELECT id \"id\", id_classe_prop \"id_classe_prop\", valor \"valor\", descricao \"descricao\" "
                + "FROM cr_classe_prop_opcao WHERE id_classe_prop = ?", 
                new Object[]{idPropriedade});
        for(IDataMap rec : recs){
            // The owning property id is normalised to Integer and turned back into text for
            // queryClassePropriedade, so the value passed matches the propriedade column whatever
            // numeric type the driver returned.
            Integer idClassePropriedade = DataLib.fixType(rec.get("id_classe_prop"), Integer.class);
            list.add(new ClassePropriedadeOpcao(DataLib.fixType(rec.get("id"), String.class).toString(),
                DataLib.fixType(rec.get("valor"), String.class),
                DataLib.fixType(rec.get("descricao"), String.class),
                queryClassePropriedade(idClassePropriedade.toString())
                ));
        }
        
        return list;
    }
    
    /**
     * The option's own id and the owning property's database id come from the
     * ClassePropriedadeOpcao object.
     */
    @Override
    public void insertPropriedadeClasseOpcao(final ClassePropriedadeOpcao cpi) throws SQLException {
        exec("INSERT INTO cr_classe_prop_opcao(id, id_classe_prop, valor, descricao) VALUES(?, ?, ?, ?)",
                new Object[]{cpi.getId(), cpi.getClassePropriedade().getDbId(), cpi.getValor(), cpi.getDescricao()});
        setExecuted();
    }
    
    /**
     * Inserts a property definition and returns the generated PROPRIEDADE id, the key that
     * cr_propriedade and the other value tables refer to; every boolean is stored as 'S' or 'N'.
     */
    @Override
    public int insertPropriedadeClasse(UUID classe, String nome, boolean requerido, String tipo, String nivelCustom,
            String valorDefault, boolean multiline, boolean text, boolean persistInFile, String dbaccess, boolean event, String descricao) throws SQLException {

        final int id = execId("INSERT INTO cr_classe_prop(classe, nome, req, tipo, nivelcustom, valordefault, multiline, text, persistInFile, dbaccess, event, descricao) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{classe.toString(), nome, requerido ? "S" : "N", tipo, nivelCustom, valorDefault, multiline ? "S" : "N", text ? "S" : "N", persistInFile ? "S" : "N", dbaccess, event ? "S" : "N", descricao}, "PROPRIEDADE");
        setExecuted();
        return id;
    }
    
    /**
     * Reads the stored path of an application, cast straight to String.
     */
    @Override
    public String queryAplicacaoPath(Integer aplicacaoId) throws SQLException {
        return (String) execScalar("SELECT path FROM cr_aplicacao_path WHERE aplicacaoId = ?", new Object[]{aplicacaoId});
    }
    
    /**
     * Modules of an application in tab order; the LEFT JOIN on transidpagina adds the page
     * transaction's name and id, or nulls for a module with no page.
     */
    @Override
    public List<Object[]> queryModulos(Integer aplicacaoId) throws SQLException{
        return query("SELECT m.modulo, m.descricao, t.transacao, m.ordemtab, m.aplicacaoid, t.transid FROM cr_modulo m LEFT JOIN cr_transacao t ON t.transid = m.transidpagina WHERE m.aplicacaoId = ?  ORDER BY m.ordemtab",
                new Object[]{aplicacaoId});
    }
    
    /**
     * Only the module names of the application, one per row.
     */
    @Override
    public List<Object[]> queryModulosId(Integer aplicacaoId) throws SQLException{
        return query("SELECT modulo FROM cr_modulo WHERE aplicacaoid = ? ",
                new Object[]{aplicacaoId});
    }
    
    /**
     * Keeps only the module named __menu and returns it once per matching menu transaction, since
     * the inner join yields one row per joined cr_transacao row; two menu transactions give the
     * module row twice.
     */
    @Override
    public List<Object[]> queryMenuModulos(Integer aplicacaoId) throws SQLException{
        return query("SELECT mod.modulo, mod.descricao,  mod.ordemtab,  mod.aplicacaoid, mod.transidpagina FROM cr_modulo mod INNER JOIN cr_transacao mnu ON mod.modulo = mnu.modulo "
                + "AND mnu.modulo = '__menu' AND mod.aplicacaoid = mnu.aplicacaoid WHERE mod.aplicacaoid = ? ORDER BY mod.ordemtab",
                new Object[]{aplicacaoId});
    }
    
    /**
     * Tests whether a module with this name exists in the application.
     */
    @Override
    public boolean existsModulo(Integer aplicacaoId, String modulo) throws SQLException{
        final int count = DataLib.fixType(execScalar("SELECT COUNT(*) FROM cr_modulo WHERE aplicacaoId = ? AND modulo = ?",
                new Object[]{aplicacaoId, modulo}), Integer.class);
        return count > 0;
    }
    
    /**
     * Inserts only the key pair; ordemtab, descricao and transidpagina are filled later by
     * updateModulo.
     */
    @Override
    public void insertModulo(Integer aplicacaoId, String modulo) throws SQLException {
        exec("INSERT INTO cr_modulo(aplicacaoId, modulo) VALUES(?, ?)", new Object[]{aplicacaoId, modulo});
        setExecuted();
    }
    
    /**
     * A null page id is written as NULL, so the module no longer points at a page transaction.
     */
    @Override
    public void updateModulo(Integer aplicacaoId, String modulo, Integer ordemTab, String descricao, UUID transIdPagina) throws SQLException {
        exec("UPDATE cr_modulo SET ordemtab = ?, descricao = ?, transidpagina = ? WHERE aplicacaoId = ? AND modulo = ?",
                new Object[]{ordemTab, descricao, transIdPagina != null ? transIdPagina.toString() : null, aplicacaoId, modulo});
        setExecuted();
    }
    
    /**
     * Removes one module row by application and name.
     */
    @Override
    public void deleteModulo(Integer aplicacaoId, String modulo) throws SQLException {
        exec("DELETE FROM cr_modulo WHERE aplicacaoId = ? AND modulo = ?",
                new Object[]{aplicacaoId, modulo});
        setExecuted();
    }

    /**
     * With a null modulo the module filter and its parameter are both left out, listing every
     * transaction of the application.
     */
    @Override
    public List<Object[]> queryTransIds(Integer aplicacaoId, String modulo) throws SQLException {
        return query("SELECT transid, transacao FROM cr_transacao WHERE aplicacaoId = ?" + (modulo != null ? " AND modulo = ?" : ""),
                modulo != null ? new Object[]{aplicacaoId, modulo} : new Object[]{aplicacaoId});
    }
    
    /**
     * Looks up a transaction id by application, module and name, and converts the stored text to
     * UUID.
     */
    @Override
    public UUID queryTransId(Integer aplicacaoId, String modulo, String transacao) throws SQLException {
        return DataLib.fixType(execScalar(
                "SELECT transid FROM cr_transacao WHERE aplicacaoId = ? AND modulo = ? AND transacao = ?",
                new Object[]{aplicacaoId, modulo, transacao}), UUID.class);
    }
    
    /**
     * Both branches return a transaction only when it also has a row in cr_transacao_alteracao;
     * the factory pattern, compared by identity with FABRICA, matches a change row without a
     * pattern, and any other pattern matches ta.padrao against its name.
     */
    @Override
    public UUID queryTransId(Integer aplicacaoId, String modulo, String transacao, PadTela padTela) throws SQLException {
        if(padTela == PadTela.FABRICA){
            UUID id = DataLib.fixType(execScalar(
                "SELECT t.transid FROM cr_transacao t "
                + "    INNER JOIN cr_transacao_alteracao ta ON t.transid = ta.transid "
                + "WHERE t.aplicacaoId = ? AND t.modulo = ? AND t.transacao = ? AND padrao IS NULL",
                new Object[]{aplicacaoId, modulo, transacao}), UUID.class);
            return id;
        }
        
        UUID id = DataLib.fixType(execScalar(
                "SELECT t.transid FROM cr_transacao t "
                + "    INNER JOIN cr_transacao_alteracao ta ON t.transid = ta.transid "
                + "WHERE t.aplicacaoId = ? AND t.modulo = ? AND t.transacao = ? AND ta.padrao = ?",
                new Object[]{aplicacaoId, modulo, transacao, padTela.getNome()}), UUID.class);
            return id;
    }
    
    /**
     * Returns the application id, module and name of a transaction as one row.
     */
    @Override
    public Object[] queryTransacao(UUID transId) throws SQLException {
        return queryFirstRow(
                "SELECT aplicacaoId, modulo, transacao FROM cr_transacao WHERE transid = ?",
                new Object[]{transId.toString()});
    }
    
    /**
     * Same lookup as queryTransacao(UUID) but with the application's name instead of its id,
     * joined from cr_aplicacao.
     */
    @Override
    public IDataMap querymTransacao(UUID transId) throws SQLException{
        return querymFirstRow("SELECT a.aplicacao \"aplicacao\", t.modulo \"modulo\", t.transacao \"transacao\", t.transid \"id\" "
                        + "FROM cr_transacao t "
                        + "INNER JOIN cr_aplicacao a ON a.aplicacaoid = t.aplicacaoid "
                        + "WHERE t.transid = ?",
                new Object[]{transId.toString()});
    }
    
    @Override
    public List<Transacao> queryTransacao(final Integer aplicacaoId, final PadTela padrao) throws SQLException {
        // The page title property id is taken from the class catalogue and bound as the first
        // parameter in both branches.
        final int classePropriedade = Classes.ClassePropriedade.getPageTitle().getDbId();
        // For the factory pattern the title is the base value from cr_propriedade on each root
        // control, and only rows whose joined pattern value padrao is null are kept; for a named
        // pattern the condition p.padrao = ? keeps only root controls that have a title stored for
        // that pattern.
        if (padrao == PadTela.FABRICA) {
            return query("SELECT a.aplicacao, t.modulo, t.transacao, p.valor as titulo FROM cr_controle c "
                    + "INNER JOIN cr_transacao t ON t.transid = c.transid "
                    + "INNER JOIN cr_aplicacao a ON a.aplicacaoid = t.aplicacaoid "
                    + "LEFT JOIN cr_propriedade_padrao pa ON pa.controle = c.id "
                    + "LEFT JOIN cr_propriedade p ON p.controle = c.id AND p.propriedade = ? "
                    + "WHERE c.container IS NULL AND t.aplicacaoid = ? and pa.padrao IS NULL",
                    new Object[]{classePropriedade, aplicacaoId}, Transacao.class);
        }
        return query("SELECT a.aplicacao, t.modulo, t.transacao, p.valor as titulo FROM cr_controle c "
                + "INNER JOIN cr_transacao t ON t.transid = c.transid "
                + "INNER JOIN cr_aplicacao a ON a.aplicacaoid = t.aplicacaoid "
                + "LEFT JOIN cr_propriedade_padrao p ON p.controle = c.id AND p.propriedade = ? "
                + "WHERE c.container IS NULL AND p.padrao = ? AND t.aplicacaoid = ?",
                new Object[]{classePropriedade, padrao.getNome(), aplicacaoId}, Transacao.class);
    }

    @Override
    public List<Transacao> queryTransacaoWithProperty(final Integer aplicacaoId, final PadTela padrao, final int classePropriedade) throws SQLException {
        // Same selection as queryTransacao(Integer, PadTela) but for an arbitrary property: the
        // titulo column is an empty string and the property value follows as a fifth column.
        if (padrao == PadTela.FABRICA) {
            return query("SELECT a.aplicacao, t.modulo, t.transacao, '' as titulo,  p.valor FROM cr_controle c "
                    + "INNER JOIN cr_transacao t ON t.transid = c.transid "
                    + "INNER JOIN cr_aplicacao a ON a.aplicacaoid = t.aplicacaoid "
                    + "LEFT JOIN cr_propriedade_padrao pa ON pa.controle = c.id "
                    + "LEFT JOIN cr_propriedade p ON p.controle = c.id AND p.propriedade = ? "
                    + "WHERE c.container IS NULL AND t.aplicacaoid = ? and pa.padrao IS NULL",
                    new Object[]{classePropriedade, aplicacaoId}, Transacao.class);
        }
        return query("SELECT a.aplicacao, t.modulo, t.transacao, '' as titulo,  p.valor FROM cr_controle c "
                + "INNER JOIN cr_transacao t ON t.transid = c.transid "
                + "INNER JOIN cr_aplicacao a ON a.aplicacaoid = t.aplicacaoid "
                + "LEFT JOIN cr_propriedade_padrao p ON p.controle = c.id AND p.propriedade = ? "
                + "WHERE c.container IS NULL AND p.padrao = ? AND t.aplicacaoid = ?",
                new Object[]{classePropriedade, padrao.getNome(), aplicacaoId}, Transacao.class);
    }
    
    /**
     * Registers a transaction with a caller-supplied UUID under an application and module.
     */
    @Override
    public void insertTransacao(UUID transId, Integer aplicacaoId, String modulo, String transacao) throws SQLException {
        exec("INSERT INTO cr_transacao(transid, aplicacaoId, modulo, transacao) VALUES(?, ?, ?, ?)",
                new Object[]{transId.toString(), aplicacaoId, modulo, transacao});
        setExecuted();
    }

    /**
     * Clears module page pointers to this transaction first, then the transaction's parameters for
     * the given pattern, and only then the transaction row itself.
     */
    @Override
    public void deleteTransacao(UUID transId, PadTela padTela) throws SQLException {
        exec("UPDATE cr_modulo SET transidpagina = ? WHERE transidpagina = ?", new Object[]{null, transId.toString()});
        if (PadTela.FABRICA.equals(padTela)){
            exec("DELETE FROM cr_transacao_params WHERE transid = ? and padrao is null ", new Object[]{transId.toString()});
        }else{
            exec("DELETE FROM cr_transacao_params WHERE transid = ? and padrao = ? ", new Object[]{transId.toString(), padTela.toString() });
        }
        exec("DELETE FROM cr_transacao WHERE transid = ?", new Object[]{transId.toString()});
        setExecuted();
    }

    /**
     * The signature takes trans before modulo while the SQL expects MODULO before TRANSACAO, so
     * the parameter array is reordered to modulo, trans; any row found counts as excluded.
     */
    @Override
    public boolean isTransacaoExcluida(String app, String trans, String modulo) throws SQLException {
        Object[] result = queryFirstRow("SELECT * FROM CR_TRANSACOES_EXCLUIDAS "
                + "WHERE APLICACAO = ? AND MODULO = ? AND TRANSACAO = ?",
                new Object[]{app, modulo, trans});
        if (result != null) {            
            return result.length >= 1;
        }
        return false;
    }

    /**
     * Records a transaction as excluded, with the same reordering of modulo and trans as
     * isTransacaoExcluida.
     */
    @Override
    public void insertTransacaoExcluida(String app, String trans, String modulo) throws SQLException {
        exec("INSERT INTO CR_TRANSACOES_EXCLUIDAS(APLICACAO,MODULO,TRANSACAO) VALUES (?,?,?)",
                new Object[]{app, modulo, trans});
    }

    /**
     * Deletes the exclusion record and writes the boolean returned by exec to standard output.
     */
    @Override
    public void deleteTransacaoExcluida(String app, String trans, String modulo) throws SQLException {
        final boolean result = exec("DELETE FROM CR_TRANSACOES_EXCLUIDAS "
                + "WHERE APLICACAO = ? AND MODULO = ? AND TRANSACAO = ? "
                ,
                new Object[]{app, modulo, trans});
        setExecuted();

        System.out.println(result);
    }

    /**
     * Gathers the patterns in use by a transaction from its controls, then its pattern property
     * values, then its layouts, skipping any already seen, so the result keeps first-seen order;
     * controls {null, "A"}, values {"A", "B"} and layouts {"C"} give null, A, B, C before
     * conversion to PadTela.
     */
    @Override
    public List<PadTela> queryTransacaoPadroes(Integer aplicacaoId, String modulo, String transacao) throws SQLException {
        final ArrayList<String> list = new ArrayList<>();

        for (final Object[] recControle : query("SELECT DISTINCT c.padrao "
                + "FROM cr_controle c "
                + "INNER JOIN cr_transacao t ON t.transid = c.transid "
                + "WHERE t.aplicacaoId = ? AND t.modulo = ? AND t.transacao = ?",
                new Object[]{aplicacaoId, modulo, transacao})) {
            // The first query is already DISTINCT and the list starts empty, so no contains check
            // is needed here.
            list.add((String) recControle[0]);
        }
        
        for (final Object[] recPropriedadePadrao : query("SELECT DISTINCT p.padrao "
                + "FROM cr_propriedade_padrao p "
                + "INNER JOIN cr_controle c ON p.controle = c.id "
                + "INNER JOIN cr_transacao t ON t.transid = c.transid "
                + "WHERE t.aplicacaoId = ? AND t.modulo = ? AND t.transacao = ?",
                new Object[]{aplicacaoId, modulo, transacao})) {
            if (!list.contains((String) recPropriedadePadrao[0])) {
                list.add((String) recPropriedadePadrao[0]);
            }
        }
        
        for (final Object[] recLayout : query("SELECT DISTINCT l.padrao "
                + "FROM cr_layout l "
                + "INNER JOIN cr_transacao t ON t.transid = l.transid "
                + "WHERE t.aplicacaoId = ? AND t.modulo = ? AND t.transacao = ?",
                new Object[]{aplicacaoId, modulo, transacao})) {
            if (!list.contains((String) recLayout[0])) {
                list.add((String) recLayout[0]);
            }
        }

        // The null entry for the factory pattern is passed to PadTela.Converter.FROM_STRING along
        // with the named ones.
        return TechneCollections.convert(list, PadTela.Converter.FROM_STRING);
    }

    /**
     * For a named pattern the parameters of that pattern and the factory parameters, whose padrao
     * is null, come back together in ordem order; the factory pattern sees only its own.
     */
    @Override
    public List<Object[]> queryParametros(final Integer aplicacaoId, final String modulo, final String transacao, final PadTela padTela) throws SQLException {
        if (!PadTela.FABRICA.equals(padTela)) {
            return query("SELECT p.nome, p.tipo, p.ordem, p.padrao FROM cr_transacao_params p "
                + "INNER JOIN cr_transacao t ON t.transid = p.transid AND "
                + "t.aplicacaoId = ? AND t.modulo = ? AND t.transacao = ? and (p.padrao = ? or p.padrao is null) "
                + "ORDER BY p.ordem",
                new Object[]{aplicacaoId, modulo, transacao, padTela.getNome() });
        }
        
        return query("SELECT p.nome, p.tipo, p.ordem, p.padrao FROM cr_transacao_params p "
                + "INNER JOIN cr_transacao t ON t.transid = p.transid AND "
                + "t.aplicacaoId = ? AND t.modulo = ? AND t.transacao = ? and p.padrao is null "
                + "ORDER BY p.ordem",
                new Object[]{aplicacaoId, modulo, transacao });
    }
    
    /**
     * Same selection rules as queryParametros, keyed directly by transaction id, with the keys
     * nome, tipo, ordem and padrao.
     */
    @Override
    public List<IDataMap> querymTransacaoParams(final UUID transId, final PadTela padTela) throws SQLException{
        if (!PadTela.FABRICA.equals(padTela)) {
            return querym("SELECT nome \"nome\", tipo \"tipo\", ordem \"ordem\", padrao \"padrao\" FROM cr_transacao_params WHERE transid = ? and  (padrao = ? or padrao is null)  "
               + "ORDER BY ordem",
                new Object[]{transId.toString(), padTela.getNome()});
        }
        
        return querym("SELECT nome \"nome\", tipo \"tipo\", ordem \"ordem\", padrao \"padrao\" FROM cr_transacao_params WHERE transid = ? and  padrao IS NULL  "
               + "ORDER BY ordem",
                new Object[]{transId.toString()});
    }
    
    /**
     * Existence test for a parameter name under one pattern, or under the factory when padrao is
     * null; the SQL is switched so that null is matched with IS NULL.
     */
    private boolean verificaqueryParametros(UUID transId, String nome, String padrao) throws SQLException {
        List<IDataMap> temp = null;
        if (padrao != null) {
            temp = querym("SELECT p.TRANSID  , p.nome , p.padrao  FROM cr_transacao_params p where  "
                    + "p.TRANSID = ? and p.nome = ?  and p.padrao = ? ",
                    new Object[]{transId.toString(), nome, padrao});
        } else {
            temp = querym("SELECT p.TRANSID, p.nome, p.padrao FROM cr_transacao_params p where  "
                    + "p.TRANSID = ?  and p.nome = ?  and p.padrao is null ",
                    new Object[]{transId.toString(), nome});
        }

        if (temp.size() >= 1) {
            return true;
        }

        return false;
    }
    
    /**
     * Duplicate names are skipped rather than rejected: a named-pattern parameter is inserted only
     * when the name exists neither as a factory parameter nor under that pattern, so with factory
     * "x" present, insertParametro(t, "x", ..., "A") writes nothing.
     */
    @Override
    public void insertParametro(final UUID transId, final String nome, final String tipo, final int ordem, final String padrao) throws SQLException {
        if (padrao != null) {
            if ((!verificaqueryParametros(transId, nome, null)) && (!verificaqueryParametros(transId, nome, padrao))) {
                exec("INSERT INTO cr_transacao_params(transid, nome, tipo, ordem, padrao) VALUES(?, ?, ?, ?, ?)",
                        new Object[]{transId.toString(), nome, tipo, ordem, padrao});
            }
        } else {
            if ((!verificaqueryParametros(transId, nome, null))) {
                exec("INSERT INTO cr_transacao_params(transid, nome, tipo, ordem, padrao) VALUES(?, ?, ?, ?, null)",
                        new Object[]{transId.toString(), nome, tipo, ordem});
            }
        }
        // setExecuted runs even when the duplicate checks left nothing to insert.
        setExecuted();
    }
    
    /**
     * Removes the parameters of one pattern, or the factory ones when the pattern is FABRICA.
     */
    @Override
    public void deleteParametros(final UUID transId, final PadTela padTela) throws SQLException {
        if (!PadTela.FABRICA.equals(padTela)){
            exec("DELETE FROM cr_transacao_params WHERE transid = ? and padrao = ? " , new Object[]{transId.toString(), padTela.toString()});
        }else{
            exec("DELETE FROM cr_transacao_params WHERE transid = ? and padrao is null ", new Object[]{transId.toString()});
        }
        setExecuted();
    }

    /**
     * Blocks are cr_classe rows whose nomeclasse is Block's fully qualified class name; this lists
     * those of one application.
     */
    @Override
    public List<Object[]> queryBlocos(Integer aplicacaoId) throws SQLException {
        return query("SELECT nome, padrao, id, parentid, aplicacaoid FROM cr_classe WHERE aplicacaoId = ? AND nomeclasse = ?", new Object[]{aplicacaoId, Block.class.getName()});
    }

    @Override
    public List<Object[]> queryBlocoPadroes(Integer aplicacaoId) throws SQLException {
        // The branch depends on whether the factory pattern has a null name: if so, the factory
        // rows are left out with IS NOT NULL; otherwise they are left out with <>.
        if(PadTela.FABRICA.getNome() == null){
            return query("SELECT DISTINCT c.nome, l.padrao FROM cr_layout_bl l INNER JOIN cr_classe c ON c.id = l.controleblocoid WHERE c.aplicacaoId = ? AND l.padrao IS NOT NULL AND nomeclasse = ?", 
            new Object[] { aplicacaoId, Block.class.getName()});
        }
        
        return query("SELECT DISTINCT c.nome, l.padrao FROM cr_layout_bl l INNER JOIN cr_classe c ON c.id = l.controleblocoid WHERE c.aplicacaoId = ? AND l.padrao <> ? AND nomeclasse = ?", 
                new Object[]{aplicacaoId, PadTela.FABRICA, Block.class.getName()});
    }
    
    /**
     * Tests whether a class with this UUID exists.
     */
    @Override
    public boolean existsClasse(UUID id) throws SQLException {
        final int count = DataLib.fixType(execScalar("SELECT COUNT(*) FROM cr_classe WHERE id = ?",
                new Object[]{id.toString()}), Integer.class);
        return count > 0;
    }
    
    /**
     * Only the fixed fragment is formatted into the SQL; parent and nome are still bound as
     * parameters, and the array follows the placeholder order, parent first when present.
     */
    @Override
    public Integer queryClasse(Integer parent, String nome) throws SQLException {
        final String sql = String.format("SELECT id FROM cr_classe WHERE %s AND nome = ?",
                parent != null ? "parentid = ?" : "parentid IS NULL");
        
        final Object[] parameters;
        if(parent != null){
            parameters = new Object[]{parent, nome};
        } else {
            parameters = new Object[]{nome};
        }
        
        final Object id = execScalar(sql, parameters);
        // An absent id is returned as null before fixType converts a present one to Integer.
        if (id == null) {
            return null;
        }
        return DataLib.fixType(id, Integer.class);
    }
    
    /**
     * Returns the name and parent of a class by id as one row.
     */
    @Override
    public Object[] queryClasse(int id) throws SQLException {
        return queryFirstRow("SELECT nome, parentid FROM cr_classe WHERE id = ?", new Object[]{id});
    }
    
    /**
     * Inserts a control inside a block class and returns the generated ID; classe may be null, and
     * parent is the cr_classe_bl id of the containing block control.
     */
    @Override
    public int insertClasseBlocoControle(UUID controleClasse, String nome, UUID classe, Integer parent, int ordem, PadTela padrao) throws SQLException {
        final int id = execId("INSERT INTO cr_classe_bl(controleclasse, nome, classe, parent, ordem, padrao) VALUES(?, ?, ?, ?, ?, ?)",
                new Object[]{controleClasse.toString(), nome, classe != null ? classe.toString() : null, parent, ordem, padrao.getNome()}, "ID");
        setExecuted();
        return id;
    }

    /**
     * Resolves a block control by block class and control name to its cr_classe_bl id, converted
     * to Integer.
     */
    private Integer queryClasseBlocoControleId(UUID classe, String blocoControleNome) throws SQLException {
        final Object id = execScalar("SELECT id FROM cr_classe_bl WHERE controleclasse = ? AND nome = ?", new Object[]{classe.toString(), blocoControleNome });
        return DataLib.fixType(id, Integer.class);
    }
    
    @Override
    public void insertPropriedadeClasseBl(UUID classe, String blocoControleNome, int propriedadeClasse, String valor) throws SQLException {
        // The block control is looked up by name first and its id becomes the controleclassebl
        // foreign key of the new row.
        final Integer classeBlocoControle = queryClasseBlocoControleId(classe, blocoControleNome);
        
        exec("INSERT INTO cr_classe_prop_bl(controleclassebl, propriedadeclasse, valor) VALUES(?, ?, ?)",
                new Object[]{classeBlocoControle, propriedadeClasse, valor});
        setExecuted();
    }
    
    /**
     * Base values come first with a literal NULL pattern and the pattern values are appended, each
     * set ordered by block, control and property name, mirroring querymPropriedade for block
     * controls.
     */
    @Override
    public List<IDataMap> querymPropriedadeBl(final UUID transId) throws SQLException {
        List<IDataMap> recs = querym("SELECT c.nome \"bloco\", p.blococontrole \"controle\", q.nome \"propriedade\", NULL \"padrao\", p.valor \"valor\" "
                + "FROM cr_propriedade_bl p "
                + "INNER JOIN cr_controle c ON c.id = p.controle "
                + "INNER JOIN cr_classe_prop q ON q.propriedade = p.propriedadeclasse "
                + "WHERE c.transid = ? "
                + "ORDER BY c.nome, p.blococontrole, q.nome",
                new Object[]{transId.toString()});
        recs.addAll(querym("SELECT c.nome \"bloco\", p.blococontrole \"controle\", q.nome \"propriedade\", p.padrao \"padrao\", p.valor \"valor\" "
                + "FROM cr_propriedade_padrao_bl p "
                + "INNER JOIN cr_controle c ON c.id = p.controle "
                + "INNER JOIN cr_classe_prop q ON q.propriedade = p.propriedadeclassebl "
                + "WHERE c.transid = ? "
                + "ORDER BY c.nome, p.blococontrole, q.nome, p.padrao",
                new Object[]{transId.toString()}));
        return recs;
    }
    
    @Override
    public void insertPropriedadeBl(UUID transId, String controle, String blocoControle, int propriedadeclasse, String valor, String valorOriginal) throws java.sql.SQLException {
        // Resolves the owning control by name and inserts the block-control value keyed by the
        // block control's name.
        Integer controleId = queryControleId(transId, controle);
        exec("INSERT INTO cr_propriedade_bl(controle, blococontrole, propriedadeclasse, valor) VALUES(?, ?, ?, ?)",
                new Object[]{controleId, blocoControle, propriedadeclasse, valor});
        setExecuted();
    }

    /**
     * Pattern rows and then base rows of block-control values are removed for one control id, the
     * first step of deleteControle.
     */
    private void deletePropriedadeBls(final int controleId) throws SQLException {
        exec("DELETE FROM cr_propriedade_padrao_bl WHERE controle = ?", new Object[]{controleId});
        exec("DELETE FROM cr_propriedade_bl WHERE controle = ?", new Object[]{controleId});
        setExecuted();
    }

    //TABELAS E COLUNAS
    @Override
    public List<Object[]> queryTabelas(Integer aplicacaoId) throws SQLException {
        // Table names and captions are joined only for the pt-BR language; the LEFT JOIN keeps
        // tables that have no name row, with null name, caption and description.
        return query("SELECT t.tabela, n.nome, n.caption, t.readonly, n.descricao FROM cr_tabela t "
                + "LEFT JOIN cr_tabela_nome n ON n.aplicacaoId = t.aplicacaoId AND n.tabela = t.tabela AND n.idioma = 'pt-BR' "
                + "WHERE t.aplicacaoId = ? ORDER BY t.tabela",
                new Object[]{aplicacaoId});
    }

    @Override
    public void insertTabela(Integer aplicacaoId, String tabela, boolean readOnly) throws SQLException {
        // readOnly becomes 'S' or 'N', and historifica is written as 'N' for every table inserted
        // here.
        exec("INSERT INTO cr_tabela(aplicacaoId, tabela, readonly, historifica) VALUES(?, ?, ?, ?)",
                new Object[]{aplicacaoId, tabela, readOnly ? "S" : "N", "N"});
        setExecuted();
    }

    @Override
    public boolean existsTabela(Integer aplicacaoId, String tabela) throws SQLException {
        // Tests whether a table is registered for the application.
        final int count = DataLib.fixType(execScalar("SELECT COUNT(*) FROM cr_tabela WHERE aplicacaoId = ? AND tabela = ?",
                new Object[]{aplicacaoId, tabela}), Integer.class);
        return count > 0;
    }

    @Override
    public boolean existsColuna(Integer aplicacaoId, String tabela, String coluna) throws SQLException {
        // Tests whether a column is registered for the application and table.
        final int count = DataLib.fixType(execScalar("SELECT COUNT(*) FROM cr_coluna WHERE aplicacaoId = ? AND tabela = ? AND coluna = ?",
                new Object[]{aplicacaoId, tabela, coluna}), Integer.class);
        return count > 0;
    }

    @Override
    public List<Object[]> queryColunas(Integer aplicacaoId, String tabela) throws SQLException {
        // Columns in ordem order with their pt-BR name, caption and description, which are null
        // where no name row exists.
        return query("SELECT c.coluna, c.ordem, c.chavprim, c.obrigatoria, c.autonumber, c.indexatexto, c.tipo, c.tamanho, c.tamanhodec, n.nome, n.caption, n.descricao FROM cr_coluna c "
                + "LEFT JOIN cr_coluna_nome n ON n.aplicacaoId = c.aplicacaoId AND n.tabela = c.tabela AND n.coluna = c.coluna AND n.idioma = 'pt-BR' "
                + "WHERE c.aplicacaoId = ? AND c.tabela = ? ORDER BY c.ordem",
                new Object[]{aplicacaoId, tabela});
    }

    @Override
    public void insertColuna(Integer aplicacaoId, String tabela, String coluna, int ordem, boolean chavePrimaria, boolean obrigatoria, boolean autoNumber, boolean indexaTexto, int tipo, Integer tamanho, Integer tamanhoDec) throws SQLException {
        // Every flag is stored as 'S' or 'N'; tipo is an int, and tamanho and tamanhoDec may be
        // null.
        exec("INSERT INTO cr_coluna(aplicacaoId, tabela, coluna, ordem, chavprim, obrigatoria, autonumber, indexatexto, tipo, tamanho, tamanhodec) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{aplicacaoId, tabela, coluna, ordem, chavePrimaria ? "S" : "N", obrigatoria ? "S" : "N", autoNumber ? "S" : "N", indexaTexto ? "S" : "N", tipo, tamanho, tamanhoDec});
        setExecuted();
    }

    @Override
    public List<Object[]> queryFks(Integer aplicacaoId, String tabela) throws SQLException {
        // Foreign keys declared on one table, ordered by referenced table and key name.
        return query("SELECT aplicacaoId_pk, tabela_pk, fk FROM cr_fk WHERE aplicacaoId = ? AND tabela = ? ORDER BY tabela_pk, fk",
                new Object[]{aplicacaoId, tabela});
    }

    @Override
    public void insertFk(Integer aplicacaoId, String fk, String tabela, Integer aplicacaoIdPk, String tabelaPk) throws SQLException {
        // The referenced side of the key may belong to another application, aplicacaoIdPk.
        exec("INSERT INTO cr_fk(aplicacaoId, fk, tabela, aplicacaoid_pk, tabela_pk) VALUES(?, ?, ?, ?, ?)",
                new Object[]{aplicacaoId, fk, tabela, aplicacaoIdPk, tabelaPk});
        setExecuted();
    }

    @Override
    public List<Object[]> queryFkComps(Integer aplicacaoId, String fk) throws SQLException {
        // Each component is resolved to its local column and its referenced column through two
        // inner joins on cr_coluna, so a component whose column is not registered there is left
        // out of the result.
        return query("SELECT fc.ordem, c.coluna, cp.coluna coluna_pk FROM cr_fk_comp fc "
                + "     INNER JOIN cr_coluna c ON c.aplicacaoId = fc.aplicacaoid AND "
                + "                               c.tabela = fc.tabela AND "
                + "                               c.coluna = fc.coluna "
                + "     INNER JOIN cr_coluna cp ON cp.aplicacaoId = fc.aplicacaoid_pk AND "
                + "                                cp.tabela = fc.tabela_pk AND "
                + "                                cp.coluna = fc.coluna_pk "
                + "WHERE fc.aplicacaoId = ? AND "
                + "      fc.fk = ? "
                + "ORDER BY fc.ordem ",
                new Object[]{aplicacaoId, fk});
    }

    @Override
    public void insertFkComp(Integer aplicacaoId, String fk, String coluna, String tabela, int ordem, Integer aplicacaoIdPk, String tabelaPk, String colunaPk) throws SQLException {
        // One row per column pair of a foreign key; ordem keeps the pairs in key order.
        exec("INSERT INTO cr_fk_comp(aplicacaoId, fk, coluna, tabela, ordem, aplicacaoid_pk, tabela_pk, coluna_pk) VALUES(?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{aplicacaoId, fk, coluna, tabela, ordem, aplicacaoIdPk, tabelaPk, colunaPk});
        setExecuted();
    }

    @Override
    public String queryTabelaNome(Integer aplicacaoId, String tabela) throws SQLException {
        // Reads the pt-BR name of a table as a String.
        return (String) execScalar("SELECT nome FROM cr_tabela_nome WHERE aplicacaoId = ? AND tabela = ? AND idioma = ?",
                new Object[]{aplicacaoId, tabela, "pt-BR"});
    }

    @Override
    public void insertTabelaNome(Integer aplicacaoId, String tabela, String nome, String caption, String description) throws SQLException {
        // Stores the name, caption and description of a table for pt-BR.
        exec("INSERT INTO cr_tabela_nome(aplicacaoId, tabela, idioma, nome, caption, descricao) VALUES(?, ?, ?, ?, ?, ?)",
                new Object[]{aplicacaoId, tabela, "pt-BR", nome, caption, description});
        setExecuted();
    }

    @Override
    public Map<String, String> queryColunaCaption(Integer aplicacaoId, String tabela) throws SQLException {
        // Builds a map from lower-cased column to pt-BR caption; rows with a null caption are
        // skipped, so rows (ID, "Código") and (NOME, null) give only "id" to "Código".
        final List<Object[]> rows = query("SELECT coluna, caption FROM cr_coluna_nome WHERE aplicacaoId = ? AND tabela = ? AND idioma = ?",
                new Object[]{aplicacaoId, tabela, "pt-BR"});
        final HashMap<String, String> map = new HashMap<>();
        for (Object[] r : rows) {
            final String nome = (String) r[1];
            if (nome != null) {
                map.put(((String) r[0]).toLowerCase(), nome);
            }
        }
        return map;
    }

    @Override
    public void insertColunaNome(Integer aplicacaoId, String tabela, String coluna, String nome, String caption, String description) throws SQLException {
        // Stores the name, caption and description of a column for pt-BR.
        exec("INSERT INTO cr_coluna_nome(aplicacaoId, tabela, coluna, idioma, nome, caption, descricao) VALUES(?, ?, ?, ?, ?, ?, ?)",
                new Object[]{aplicacaoId, tabela, coluna, "pt-BR", nome, caption, description});
        setExecuted();
    }

    //DATATABLES
    @Override
    public List<DataColumn> queryDataColumn(Integer aplicacaoId, String dataTable) throws SQLException {
        // Reads the main table of the data table and whether its root alias, the row with fk IS
        // NULL, is flagged to include every column.
        final String tabPrincipal = (String) execScalar("SELECT tabprincipal FROM cr_datatable WHERE aplicacaoId = ? AND datatable = ?",
                new Object[]{aplicacaoId, dataTable});
        final boolean todasColunas = "S".equals(execScalar("SELECT todascolunas FROM cr_dttabela WHERE aplicacaoId = ? AND datatable = ? AND fk IS NULL",
                new Object[]{aplicacaoId, dataTable}));
        final ArrayList<DataColumn> list = new ArrayList<>();
        // When the flag is 'S' every registered column of the main table is added first, with
        // aplicacaoId and dataTable prepended so each row has the five-element shape DataColumn
        // expects, in the same layout as the rows built below.
        if (todasColunas) {
            for (Object[] r : query("SELECT c.coluna, n.nome, n.caption FROM cr_coluna c "
                    + "LEFT JOIN cr_coluna_nome n ON n.aplicacaoId = c.aplicacaoId AND n.tabela = c.tabela AND n.coluna = c.coluna "
                    + "WHERE c.aplicacaoId = ? AND c.tabela = ?",
                    new Object[]{aplicacaoId, tabPrincipal})) {
                list.add(new DataColumn(new Object[]{aplicacaoId, dataTable, r[0], r[1], r[2]}));
            }
        }
        // The explicit columns come from a UNION of aliases reached through a foreign key, whose
        // table is the key's referenced table, and the root alias, whose table is the main table;
        // names and captions are then joined for pt-BR, and a column that also came from the
        // all-columns step is added again.
        for (Object[] r : query("SELECT c.aplicacaoId, c.datatable, c.coluna AS datacolumn, n.nome, n.caption FROM ("
                + "SELECT c.aplicacaoId, c.datatable, f.aplicacaoid_pk AS aplicacaotab, f.tabela_pk AS tabela, c.coluna FROM cr_dtcoluna c "
                + "INNER JOIN cr_dttabela t ON t.aplicacaoId = c.aplicacaoId AND t.datatable = c.datatable AND t.tabalias = c.tabalias "
                + "INNER JOIN cr_fk f ON f.aplicacaoId = t.aplicacaoId AND f.fk = t.fk "
                + "WHERE c.aplicacaoId = ? AND c.datatable = ? "
                + "UNION "
                + "SELECT c.aplicacaoId, c.datatable, c.aplicacaoId AS aplicacaotab, d.tabprincipal AS tabela, c.coluna FROM cr_dtcoluna c "
                + "INNER JOIN cr_dttabela t ON t.aplicacaoId = c.aplicacaoId AND t.datatable = c.datatable AND t.tabalias = c.tabalias AND t.fk IS NULL "
                + "INNER JOIN cr_datatable d ON d.aplicacaoId = c.aplicacaoId AND d.datatable = c.datatable "
                + "WHERE c.aplicacaoId = ? AND c.datatable = ? "
                + ") c "
                + "LEFT JOIN cr_coluna_nome n ON n.aplicacaoId = c.aplicacaotab AND n.tabela = c.tabela AND n.coluna = c.coluna AND n.idioma = 'pt-BR'",
                new Object[]{aplicacaoId, dataTable, aplicacaoId, dataTable})) {
            list.add(new DataColumn(r));
        }
        return list;
    }

    @Override
    public DataTable getDataTable(Integer aplicacaoId, String dataTable) throws SQLException {
        // Loads one data table definition together with the pt-BR name and caption of its main
        // table, mapped to DataTable.
        return queryFirstRow("SELECT d.aplicacaoId, d.datatable, d.tabprincipal, d.sqlselect, n.nome, n.caption FROM cr_datatable d "
                + "LEFT JOIN cr_tabela_nome n ON n.aplicacaoId = d.aplicacaoId AND n.tabela = d.tabprincipal AND n.idioma = 'pt-BR' "
                + "WHERE d.aplicacaoId = ? AND d.datatable = ?",
                new Object[]{aplicacaoId, dataTable}, DataTable.class);
    }

    @Override
    public List<Object[]> queryDataTables(Integer aplicacaoId) throws SQLException {
        // Lists the data tables of an application with their main table and stored SELECT text.
        return query("SELECT datatable, tabprincipal, sqlselect FROM cr_datatable WHERE aplicacaoId = ? ",
                new Object[]{aplicacaoId});
    }

    @Override
    public void insertDataTable(Integer aplicacaoId, String dataTable, String tabPrincipal) throws SQLException {
        // Registers a data table and its main table; sqlselect is not written here.
        exec("INSERT INTO cr_datatable(aplicacaoId, datatable, tabprincipal) VALUES(?, ?, ?)",
                new Object[]{aplicacaoId, dataTable, tabPrincipal});
        setExecuted();
    }

    @Override
    public List<Object[]> queryDTTabela(Integer aplicacaoId, String dataTable) throws SQLException {
        // Table aliases of a data table; fk is null for the root alias and todascolunas holds 'S'
        // or 'N'.
        return query("SELECT tabalias, chtabalias, fk, todascolunas FROM cr_dttabela WHERE aplicacaoId = ? AND datatable = ?",
                new Object[]{aplicacaoId, dataTable});
    }

    @Override
    public void insertDTTabela(Integer aplicacaoId, String dataTable, String tabAlias, String chTabAlias, String fk, boolean todasColunas) throws SQLException {
        // A null fk marks the root alias, which queryDataColumn reads through its fk IS NULL
        // condition.
        exec("INSERT INTO cr_dttabela(aplicacaoId, datatable, tabalias, chtabalias, fk, todascolunas) VALUES(?, ?, ?, ?, ?, ?)",
                new Object[]{aplicacaoId, dataTable, tabAlias, chTabAlias, fk, todasColunas ? "S" : "N"});
        setExecuted();
    }

    @Override
    public List<Object[]> queryDTColuna(Integer aplicacaoId, String dataTable, String tabAlias) throws SQLException {
        // Column aliases of one table alias in ordem order.
        return query("SELECT colalias, coluna, ordem FROM cr_dtcoluna WHERE aplicacaoId = ? AND datatable = ? AND tabalias = ? ORDER BY ordem",
                new Object[]{aplicacaoId, dataTable, tabAlias});
    }

    @Override
    public void insertDTColuna(Integer aplicacaoId, String dataTable, String tabAlias, String colAlias, String coluna, int ordem) throws SQLException {
        // Adds one column alias under a table alias of a data table.
        exec("INSERT INTO cr_dtcoluna(aplicacaoId, datatable, tabalias, colalias, coluna, ordem) VALUES(?, ?, ?, ?, ?, ?)",
                new Object[]{aplicacaoId, dataTable, tabAlias, colAlias, coluna, ordem});
        setExecuted();
    }

    //CONTROLES DE BLOCOS
    @Override
    public void deleteControlesDoBloco(UUID blockId, String r) throws SQLException {
        // The subquery joins cr_classe only to filter on the block id, so the rows removed are the
        // block's controls with the given name.
        exec("DELETE FROM cr_classe_bl WHERE id in( SELECT ccbl.id FROM cr_classe_bl ccbl "
                + "INNER JOIN cr_classe cc ON cc.id = ccbl.controleclasse "
                + "WHERE cc.id = ? AND ccbl.nome = ?)",
                new Object[]{blockId.toString(), r});
        setExecuted();
    }

    /**
     * The container is resolved by name inside the same block, and its cr_classe_bl id becomes the
     * parent of the new control.
     */
    @Override
    public int insertControleNoBloco(UUID blockId, UUID classe, String controleNome, String containerNome, int order, PadTela padrao) throws SQLException {
        final Integer parentId = queryClasseBlocoControleParentId(containerNome, blockId);
        return insertClasseBlocoControle(blockId, controleNome, classe, parentId, order, padrao);
    }

    private Integer queryClasseBlocoControleParentId(String containerNome, UUID blockId) throws SQLException {
        // Looks up a control by name within one block class and returns its id converted to
        // Integer.
        final Object obj = execScalar("SELECT ccbl.id FROM cr_classe_bl ccbl WHERE ccbl.nome = ? AND ccbl.controleclasse = ? ",
                new Object[]{containerNome, blockId.toString()});
        return DataLib.fixType(obj, Integer.class);
    }

    @Override
    public void updateBlocoControle(UUID classe, String blocoControleNome, int order) throws SQLException {
        // When the block control cannot be found the method returns without running any statement.
        final Integer classeBlocoControleId = queryClasseBlocoControleId(classe, blocoControleNome);
        if (classeBlocoControleId != null) {
            exec("UPDATE cr_classe_bl SET ordem = ? WHERE id = ?",
                    new Object[]{order, classeBlocoControleId});
            setExecuted();
        }
    }

    @Override
    public void deletePropriedadeClasseBl(UUID blockId) throws SQLException {
        // Removes the base values and then the pattern values of every control that belongs to the
        // block.
        exec("DELETE FROM cr_classe_prop_bl WHERE controleclassebl IN (SELECT id FROM cr_classe_bl WHERE controleclasse = ?)",
                new Object[]{blockId.toString()});
        exec("DELETE FROM cr_classe_prop_padrao_bl WHERE controleclassebl IN (SELECT id FROM cr_classe_bl WHERE controleclasse = ?)",
                new Object[]{blockId.toString()});
        setExecuted();
    }

    @Override
    public void insertPropriedadeClasseBlPadrao(UUID classeBloco, String controleNome, int propriedadeId, String proposedValor, PadTela padrao) throws SQLException {
        // Stores a pattern value for a block control located by block and name; the factory
        // pattern writes a null padrao.
        final Integer classeBlocoControleId = queryClasseBlocoControleId(classeBloco, controleNome);
        exec("INSERT INTO cr_classe_prop_padrao_bl(controleclassebl, propriedadeclasse, valor, padrao) VALUES(?, ?, ?, ?)",
                new Object[]{classeBlocoControleId, propriedadeId, proposedValor, padrao.getNome()});
        setExecuted();
    }

    //LAYOUTS DE BLOCOS__________________________________
    
    @Override
    public void insertLayoutBl(String layoutId, UUID blockId, String type, String parentId, int order, String controleNome, PadTela padrao) throws SQLException {
        // A null block id is stored as NULL, and the pattern as its name, null for the factory.
        exec("INSERT INTO cr_layout_bl(layoutblid, controleblocoid, tipo, parentid, ordem, controle, padrao) VALUES(?, ?, ?, ?, ?, ?, ?)",
                new Object[]{layoutId, blockId != null ? blockId.toString() : null, type, parentId, order, controleNome, padrao.getNome()});
        setExecuted();
    }

    @Override
    public void insertLayoutpropBl(String layoutId, String key, String value) throws java.sql.SQLException {
        // Adds one property row for a block layout.
        exec("INSERT INTO cr_layout_prop_bl(layoutblid, propriedade, valor) VALUES(?, ?, ?)",
                new Object[]{layoutId, key, value});
        setExecuted();
    }

    @Override
    public void deleteLayoutBl(UUID blocoId) throws SQLException {
        // Removes every layout of a block; call deleteLayoutPropBl first, because its subquery
        // finds the properties through these rows.
        exec("DELETE FROM cr_layout_bl WHERE controleblocoid = ?",
                new Object[]{blocoId.toString()});
        setExecuted();
    }

    @Override
    public void deleteLayoutBl(String key) throws SQLException {
        // Removes one block layout by id; its properties go through deleteLayoutpropsBl.
        exec("DELETE FROM cr_layout_bl WHERE layoutblid = ?",
                new Object[]{key});
        setExecuted();
    }

    @Override
    public void deleteLayoutPropBl(UUID blocoId) throws SQLException {
        // Selects the properties through cr_layout_bl, so it must run while the block's layouts
        // still exist.
        exec("DELETE FROM cr_layout_prop_bl WHERE layoutblid IN (SELECT layoutblid FROM cr_layout_bl WHERE controleblocoid = ?)",
                new Object[]{blocoId.toString()});
        setExecuted();
    }

    @Override
    public void deleteLayoutpropsBl(String key) throws SQLException {
        // Removes every property of one block layout.
        exec("DELETE FROM cr_layout_prop_bl WHERE layoutblid = ?",
                new Object[]{key});
        setExecuted();
    }

    @Override
    public void deleteLayout(String bloco, List<String> listRemover) throws SQLException {
        // DELETE FROM cr_layout WHERE controle in(?,?,?,?) 
        StringBuilder sb = new StringBuilder();
        sb.append("DELETE FROM cr_layout WHERE controle in(");
        // Emits one placeholder per name with commas between them, so two names produce "in(?,?)".
        for(int i = 0; i < listRemover.size(); i++){
            sb.append("?");
            if(i != listRemover.size() - 1){
                sb.append(",");
            }        
        }
        sb.append(")");
        
        Object[] parameters = new Object[listRemover.size()];
        for(int i = 0; i < listRemover.size(); i++){
            // Each value is the block name and the control name joined with a dot, so bloco "b"
            // with names x and y binds "b.x" and "b.y" against cr_layout.controle.
            parameters[i] = String.format("%s.%s", bloco, listRemover.get(i));
        }
        
        exec(sb.toString(), parameters);
        setExecuted();
    }
    
    @Override
    public List<IDataMap> queryNomeTransacao(final UUID blockId) throws SQLException {
        // Lists, once per combination, each transaction that has a control of this block class,
        // together with that control's pattern.
        List<IDataMap> transacoes = querym("SELECT DISTINCT a.aplicacao \"aplicacao\", t.modulo \"modulo\", t.transacao \"transacao\", t.transid \"id\", c.padrao \"padrao\" from cr_transacao t " +
        "INNER JOIN cr_aplicacao a ON a.aplicacaoid = t.aplicacaoid " +
        "INNER JOIN cr_controle c  ON c.transid = t.transid " +  
        "WHERE c.classe = ?", new Object[]{blockId.toString()});
        return transacoes;
    }
    
    @Override
    public List<PadTela> queryPadroes(final Integer aplicacaoId) throws SQLException {
        // The UNION merges patterns recorded for the application's transactions with those
        // recorded for its block classes, removing duplicates; the application id is bound twice,
        // once for each side.
        List<String> padroes = queryFirstColumn("SELECT DISTINCT CTA.PADRAO FROM CR_TRANSACAO CT INNER JOIN CR_TRANSACAO_ALTERACAO CTA "
                + "ON CT.TRANSID = CTA.TRANSID AND CT.APLICACAOID = ? UNION SELECT DISTINCT CBA.PADRAO FROM CR_BLOCO_ALTERACAO CBA "
                + "INNER JOIN CR_CLASSE CC ON CC.ID = CBA.BLOCOID AND CC.APLICACAOID = ? ", new Object[]{aplicacaoId, aplicacaoId}, String.class);
        return TechneCollections.convert(padroes, PadTela.Converter.FROM_STRING);
    }

    @Override
    public List<PadTela> queryPadroes() throws SQLException {
        // Same union as queryPadroes(Integer) without the application filter.
        List<String> padroes = queryFirstColumn("SELECT DISTINCT CTA.PADRAO FROM CR_TRANSACAO CT INNER JOIN CR_TRANSACAO_ALTERACAO CTA "
                + "ON CT.TRANSID = CTA.TRANSID UNION SELECT DISTINCT CBA.PADRAO FROM CR_BLOCO_ALTERACAO CBA "
                + "INNER JOIN CR_CLASSE CC ON CC.ID = CBA.BLOCOID ", new Object[]{}, String.class);
        return TechneCollections.convert(padroes, PadTela.Converter.FROM_STRING);
    }
    
    @Override
    public List<HashMap<String, String>> queryTransacoesWithLink(final String modulo, final String transacaoNome) throws SQLException {
        // The link to search for is "modulo.transacao"; LIKE is given that text unchanged, with no
        // wildcards added around it.
        final String link = String.format("%s.%s", modulo, transacaoNome);
        final List<HashMap<String, String>> transacoesWithLink = new ArrayList<>();

        // Scans hyperLink controls whose base or pattern value matches the link; c.id is selected,
        // so DISTINCT still returns one row per control.
        List<Object[]> transacoes = query("select  distinct c.id, ap.aplicacao,t.modulo,t.transacao from cr_controle c   "
                + " full join cr_propriedade p on p.controle = c.id  "
                + "   full join cr_propriedade_padrao pp on pp.controle = c.id  "
                + "  full join cr_transacao t on t.transid = c.transid  "
                + "  full join CR_APLICACAO ap on ap.APLICACAOID = t.APLICACAOID  "
                + "where c.classe in ( select id from CR_CLASSE where nome = 'hyperLink' )  "
                + "and (p.valor like ? OR pp.valor like ?)",
                new Object[]{link, link});
        for (Object[] transacao : transacoes) {
            HashMap<String, String> input = new HashMap<>();
            input.put("aplicacao", (String)transacao[1]);
            input.put("modulo", (String)transacao[2]);
            input.put("transacao", (String)transacao[3]);

            // HashMap equality compares contents, so contains drops repeated aplicacao, modulo and
            // transacao triples, and several matching controls in one screen give a single entry.
            if(!transacoesWithLink.contains(input)){
                transacoesWithLink.add(input);
            }

        }
        
        return transacoesWithLink;
    }
    
    /**
     * Opens the layout database connection by its LAYOUTDB name and hands it to the inherited
     * base, so every query above runs on it; a failure to open propagates as SQLException.
     */
    public SqlAnsiLayoutConnection() throws SQLException {
        final Connection cn = ConnectionBase.openAnonymousConnection(LayoutConnection.LAYOUTDB);
        setConnection(cn);
    }

    @Override
    public List<IDataMap> querymClasses() throws SQLException {
        // Every class definition with the same eleven fields that queryControleClasses returns
        // positionally.
        return querym("SELECT id \"id\", nome \"nome\", parentid \"parentid\", temfilhos \"temfilhos\", temlayout \"temlayout\", nomeclasse \"nomeclasse\", aplicacaoid \"aplicacaoid\", padrao \"padrao\", dbaccess \"dbaccess\", prefixo \"prefixo\", descricao \"descricao\" FROM cr_classe", new Object[0]);
    }
    
    @Override
    public List<Object[]> queryClasseBlocoControles(List<PadTela> padroes) throws SQLException {
        List<Object> params = new ArrayList<>();
        // Parameters start with Block's class name for the nomeclasse placeholder, followed by the
        // pattern names in list order.
        params.add(Block.class.getName());
        params.addAll(TechneCollections.convert(padroes, PadTela.Converter.TO_NOME));
        
        // Remove as telas de fabrica (null) da lista de params
        params.remove(null);
        
        StringBuilder query = new StringBuilder("SELECT DISTINCT cc.id, cc.nome, cc.parentid, cc.temfilhos, cc.temlayout, cc.nomeclasse, cc.aplicacaoId, cc.padrao, cc.dbaccess, cc.prefixo, cc.descricao FROM cr_classe cc "
                + "INNER JOIN cr_classe_bl ccbl on ccbl.controleclasse = cc.id "
                + "WHERE cc.nomeclasse = ? ");
        // Builds an OR group with one term per pattern, so factory plus "A" yields "AND
        // (ccbl.PADRAO IS NULL OR ccbl.PADRAO = ?)" bound to the class name and "A"; an empty list
        // adds no pattern filter at all.
        if(padroes.size() > 0){
            query.append("AND (");
            for(int i = 0; i < padroes.size(); i++){
                final String pad = padroes.get(i).getNome();
                if(pad == null){
                    query.append("ccbl.PADRAO IS NULL ");
                } else {
                    query.append("ccbl.PADRAO = ? ");
                }
                
                if(i < padroes.size() - 1){
                    query.append("OR ");
                }
            }
            query.append(") ");
        }
        
        query.append("ORDER BY CC.PADRAO ");
        
        return query(query.toString(), params.toArray());
    }
    
    @Override
    public void updateChildrenLayoutBloco(String id, String parentId) throws SQLException {
        // Moves every child of layout id under parentId, so the children keep a valid parent when
        // id is then removed.
        exec("UPDATE cr_layout_bl SET parentid = ? WHERE parentid = ? ", new Object[]{parentId, id});
        setExecuted();
    }

    @Override
    public void deleteLayoutBlProp(String id) throws SQLException {
        // Removes all properties of one block layout.
        exec("DELETE FROM cr_layout_prop_bl WHERE LAYOUTBLID = ? ", 
                new Object[]{id});
        setExecuted();
    }

    @Override
    public boolean existsAnyControle(UUID blockId) throws SQLException {
        // True when any control instance in any transaction uses this block class.
        final int count = DataLib.fixType(execScalar("SELECT count(id) FROM cr_controle WHERE classe = ?",
                new Object[]{blockId.toString()}), Integer.class);
        
        return count > 0;
    }
    
    @Override
    public void deleteBloco(UUID blockId, PadTela padrao) throws SQLException {
        // Removes the block from the leaves up: layout properties, layouts, pattern values, base
        // values, block controls, containment rows, change dates and finally the class row, so no
        // statement leaves a row pointing at something already deleted.
        exec("DELETE FROM cr_layout_prop_bl WHERE layoutblid IN ( SELECT layoutblid FROM cr_layout_bl WHERE controleblocoid = ?) ", 
                new Object[]{blockId.toString()});
        
        exec("DELETE FROM cr_layout_bl WHERE controleblocoid = ?", 
                new Object[]{blockId.toString()});
        
        exec("DELETE FROM cr_classe_prop_padrao_bl WHERE controleclassebl IN ( SELECT id FROM cr_classe_bl WHERE controleclasse = ?) AND propriedadeclasse IN ( SELECT propriedade FROM cr_classe_prop) ", 
                new Object[]{blockId.toString()});
        
        exec("DELETE FROM cr_classe_prop_bl WHERE controleclassebl IN ( SELECT id FROM cr_classe_bl WHERE controleclasse = ?) AND propriedadeclasse IN ( SELECT propriedade FROM cr_classe_prop) ", 
                new Object[]{blockId.toString()});
        
        exec("DELETE FROM cr_classe_bl WHERE controleclasse = ? ", new Object[]{blockId.toString()});
        exec("DELETE FROM cr_container WHERE controle = ? ", new Object[]{blockId.toString()});
        
        deleteBlocoAlteracao(blockId);
        
        exec("DELETE FROM cr_classe WHERE id = ? ", new Object[]{blockId.toString()});
        setExecuted();
        Logger log = LoggerFactory.getLogger("SqlAnsiLayoutConnection");
        log.info("Bloco removido");
    }
    
    @Override
    public String queryClassMenu(String transMenuName, String propriedade) throws SQLException {
        // Reads the value of the named property on the root control of the transactions called
        // transMenuName, with the property resolved by its name in cr_classe_prop.
        return (String) execScalar(" SELECT valor FROM CR_PROPRIEDADE where CONTROLE IN ( " +
                " SELECT id FROM cr_controle where TRANSID IN ( " +
                " SELECT transid FROM cr_transacao where transacao = ? " +
                " ) and container IS NULL) and propriedade IN ( " +
                " SELECT propriedade FROM CR_CLASSE_PROP where nome = ? ) ",
                new Object[]{transMenuName, propriedade });
    }
    
    @Override
    public List<Object[]> queryMenu(Integer aplicacaoId) throws SQLException {
        // Menus are the transactions of module __menu; the literal nulls for descricao and tipo
        // keep the same seven-column row shape as the other queryMenu forms.
        return query("SELECT transid as id, transacao as menu, aplicacaoId, null as descricao, null as tipo, modulo, transacao "
                + "FROM cr_transacao WHERE aplicacaoId = ? AND modulo = '__menu' ", new Object[]{aplicacaoId});

    }
    
    @Override
    public List<Object[]> queryMenu(Integer aplicacaoId, String modulo) throws SQLException {
         // Same row shape as queryMenu(Integer) for any given module.
         return query("SELECT transid as id, transacao as menu, aplicacaoId, null as descricao, null as tipo, modulo, transacao "
                 + "FROM cr_transacao WHERE aplicacaoId = ? and modulo = ?", new Object[]{aplicacaoId, modulo});
    }

    @Override
    public java.util.Date queryMenuAlteracao(String modulo, PadTela padrao) throws SQLException {
        Object[] ret;
        // The argument named modulo is matched against the transacao column; the factory pattern
        // selects the change row without a pattern, and the first column is cast to
        // java.util.Date, which a java.sql.Timestamp value satisfies.
        if(PadTela.FABRICA.equals(padrao)){
            ret = queryFirstRow("select alterada from CR_TRANSACAO_ALTERACAO where padrao is NULL AND "
                    + "transid = ( select TRANSID from cr_transacao where transacao = ?)",
                    new Object[]{modulo});
        }else{
            ret = queryFirstRow("select alterada from CR_TRANSACAO_ALTERACAO where  padrao = ? AND "
                    + "transid = ( select TRANSID from cr_transacao where transacao = ?)",
                    new Object[]{padrao.getNome(), modulo});
        }
        
        return ret != null ? (java.util.Date)ret[0] : null;
    }

    @Override
    public String queryMenuId(String menu) throws SQLException {
        // Resolves a menu name to its transaction id as text.
        return (String) execScalar("SELECT transid FROM cr_transacao WHERE "
                + "modulo = '__menu' AND transacao = ? ", 
                new Object[]{menu});
    }

    @Override
    public Object[] queryMenu(String menuTransId) throws SQLException {
        // Returns a menu by its transaction id in the same seven-column shape.
        return queryFirstRow("SELECT transid as id, transacao as menu, aplicacaoId, null as descricao, null as tipo, modulo, transacao "
                + "FROM cr_transacao WHERE transid = ?", 
                new Object[]{menuTransId});
    }

    @Override
    public void insertReferencia(Integer aplicacaoId, Integer aplicacaoRef) throws SQLException {
        // Records that one application references another.
        exec("INSERT INTO cr_aplicacao_referencia(aplicacaoId, aplicacaoId_ref) VALUES(?, ?)",
                new Object[]{aplicacaoId, aplicacaoRef});
        setExecuted();
    }

    @Override
    public boolean existsReferencia(Integer aplicacaoId, Integer aplicacaoRef) throws SQLException {
        // Tests whether that reference pair is already recorded.
        final int count = DataLib.fixType(execScalar("SELECT COUNT(*) FROM cr_aplicacao_referencia WHERE aplicacaoId = ? AND aplicacaoId_ref = ?",
                new Object[]{aplicacaoId, aplicacaoRef}), Integer.class);
        
        return count > 0;
    }

    @Override
    public List<Object[]> queryReferences(String aplicacao) throws SQLException {
        // References made by the named application, whose id is found by a subquery on its name.
        return query("SELECT AR.aplicacaoId, AR.aplicacaoId_ref FROM cr_aplicacao_referencia AR  "
            + "WHERE AR.aplicacaoId = (select aplicacaoid from cr_aplicacao where aplicacao = ?)", 
            new Object[]{aplicacao});
    }

    @Override
    public List<Object[]> queryReferencias(String aplicacao) throws SQLException {
        // References in both directions: rows where the named application is the referenced one or
        // the referencing one.
        return query("SELECT AR.aplicacaoId, AR.aplicacaoId_ref FROM cr_aplicacao_referencia AR  "
            + "WHERE AR.aplicacaoId_ref = (select aplicacaoid from cr_aplicacao where aplicacao = ?) " + 
            " OR AR.aplicacaoId = (select aplicacaoid from cr_aplicacao where aplicacao = ?)", 
            new Object[]{aplicacao, aplicacao});
    }

    @Override
    public List<Object[]> queryTransacoes(Integer aplicacaoId, String modulo) throws SQLException {
        // Transactions of a module, kept only when the module row exists in cr_modulo.
        return query("SELECT t.transid, t.aplicacaoid, t.modulo, t.transacao FROM cr_transacao t "
                + "INNER JOIN cr_modulo m ON m.aplicacaoid = t.aplicacaoid and m.modulo = t.modulo WHERE m.aplicacaoid = ? AND m.modulo = ? ", 
                new Object[]{aplicacaoId, modulo});
    }
    
    @Override
    public List<Object[]> queryTransacoes(UUID classe, Integer aplicacaoId) throws SQLException {
        // Distinct module, pattern and transaction triples for the controls of a class within an
        // application.
        return query("SELECT DISTINCT t.modulo, c.padrao, t.transacao FROM cr_transacao t " +
                "INNER JOIN cr_controle c ON c.transid = t.transid " + 
                "WHERE c.classe = ? AND t.aplicacaoId = ? ",
                new Object[]{classe.toString(), aplicacaoId});
    }
    
    @Override
    public List<Object[]> queryTransacoesCustom(UUID classe, Integer aplicacaoId) throws SQLException {
        // The branch depends on the factory pattern's name; when it is null, each of the three
        // unioned selects keeps only customised rows through IS NOT NULL, from controls, layouts
        // and pattern values of transactions that contain a control of this class, and the
        // application id and class are bound once per select.
        final PadTela padTela = PadTela.FABRICA;
        if(padTela.getNome() == null){
            return query("SELECT DISTINCT t.modulo, c.padrao, t.transacao "
                    + "FROM cr_controle c "
                    + "INNER JOIN cr_transacao t ON c.transid = t.transid "
                    + "WHERE c.padrao IS NOT NULL AND t.aplicacaoId = ? AND " +
                    "      EXISTS (SELECT 1 FROM cr_controle " +
                    "              WHERE transid = c.transid AND classe = ?) "
                    + "UNION "
                    + "SELECT DISTINCT t.modulo, l.padrao, t.transacao "
                    + "FROM cr_layout l "
                    + "INNER JOIN cr_transacao t ON l.transid = t.transid "
                    + "WHERE l.padrao IS NOT NULL AND t.aplicacaoId = ? AND " +
                    "      EXISTS (SELECT 1 FROM cr_controle " +
                    "              WHERE transid = l.transid AND classe = ?) "
                    + "UNION "
                    + "SELECT DISTINCT t.modulo, pp.padrao, t.transacao "
                    + "FROM cr_propriedade_padrao pp "
                    + "INNER JOIN cr_controle c ON pp.controle = c.ID "
                    + "INNER JOIN cr_transacao t ON c.transid = t.transid "
                    + "WHERE pp.PADRAO IS NOT NULL AND t.aplicacaoId = ? AND " +
                    "      EXISTS (SELECT 1 FROM cr_controle " +
                    "              WHERE transid = c.transid AND classe = ?) ",
                    new Object[]{aplicacaoId, classe.toString(), aplicacaoId, classe.toString(), aplicacaoId, classe.toString()});
        }

        return query("SELECT DISTINCT t.modulo, c.padrao, t.transacao "
                + "FROM controle c "
                + "INNER JOIN cr_transacao t ON c.transid = t.transid "
                + "WHERE c.padrao <> ? AND t.aplicacaoId = ? AND " +
                "      EXISTS (SELECT 1 FROM cr_controle " +
                "              WHERE transid = c.transid AND classe = ?) "
                + "UNION "
                + "SELECT DISTINCT t.modulo, l.padrao, t.transacao "
                + "FROM layout2 l "
                + "INNER JOIN cr_transacao t ON l.transid = t.transid "
                + "WHERE l.padrao <> ? AND t.aplicacaoId = ? AND " +
                "      EXISTS (SELECT 1 FROM cr_controle " +
                "              WHERE transid = l.transid AND classe = ?) "
                + "UNION "
                + "SELECT DISTINCT t.modulo, pp.padrao, t.transacao "
                + "FROM cr_propriedade_padrao pp "
                + "INNER JOIN cr_controle c ON pp.controle = c.ID "
                + "INNER JOIN cr_transacao t ON c.transid = t.transid "
                + "WHERE pp.PADRAO <> ? AND t.aplicacaoId = ?" + 
                "      EXISTS (SELECT 1 FROM cr_controle " +
                "              WHERE transid = c.transid AND classe = ?) ",
                new Object[]{padTela.getNome(), aplicacaoId, classe.toString(), padTela.getNome(), aplicacaoId, classe.toString(), 
                    padTela.getNome(), aplicacaoId, classe.toString()});
    }

    @Override
    public List<Object[]> queryControleBlocoPadrao(final String blockName, final PadTela padrao) throws SQLException {
        // Block controls of a named block in ordem order for one pattern; a null pattern name
        // switches to IS NULL and drops the third parameter.
        return query("SELECT c.nome "
                + "FROM cr_classe_bl c "
                + "INNER JOIN cr_classe cc on c.controleclasse = cc.id "
                + "WHERE cc.nome = ? AND cc.nomeclasse = ? AND " + (padrao.getNome() != null ? "c.padrao = ?" : "c.padrao IS NULL") + " "
                + "ORDER BY c.ordem",
                padrao.getNome() != null ? new Object[]{blockName, Block.class.getName(), padrao.getNome()} : new Object[]{blockName, Block.class.getName()});
    }

    @Override
    public Object[] queryBlocoAlteracao(UUID blockId, PadTela padrao) throws SQLException {
        // Returns the change-date row of a block for a pattern, or for the factory through IS
        // NULL.
        if(padrao.getNome() != null){
            return queryFirstRow("SELECT alterada from cr_bloco_alteracao WHERE BLOCOID = ? AND PADRAO = ? ", new Object[]{blockId.toString(), padrao.getNome()}); 
        } else {
            return queryFirstRow("SELECT alterada from cr_bloco_alteracao WHERE BLOCOID = ? AND PADRAO IS NULL ", new Object[]{blockId.toString()}); 
        }
    }

    @Override
    public Object[] queryTransacaoAlteracao(UUID transId, PadTela padrao) throws SQLException {
        // Returns the change-date row of a transaction for a pattern, or for the factory through
        // IS NULL.
        if(padrao.getNome() != null){
            return queryFirstRow("SELECT alterada from cr_transacao_alteracao WHERE TRANSID = ? AND PADRAO = ? ", new Object[]{transId.toString(), padrao.getNome()}); 
        } else {
            return queryFirstRow("SELECT alterada from cr_transacao_alteracao WHERE TRANSID = ? AND PADRAO IS NULL ", new Object[]{transId.toString()}); 
        }
    }
    
    @Override
    public List<IDataMap> querymTransacaoAlteracao(UUID transId) throws SQLException{
        // Every pattern and its change date for one transaction.
        return querym("SELECT padrao \"padrao\", alterada \"alterada\" FROM cr_transacao_alteracao WHERE transid = ?",
                        new Object[]{transId.toString()});
    }

    @Override
    public void insertBlocoAlteracao(UUID blockId, PadTela padrao, java.util.Date date) throws SQLException {
        // The Date is turned into a java.sql.Timestamp so the time of day is bound along with the
        // date.
        Timestamp now = new Timestamp(date.getTime());
        exec("INSERT INTO cr_bloco_alteracao(blocoid, padrao, alterada) VALUES(?, ?, ?)",
                new Object[]{blockId.toString(), padrao.getNome(), now });
        setExecuted();
        
    }

    @Override
    public void deleteBlocoAlteracao(UUID blockId) throws SQLException {
        // Removes the change dates of a block for every pattern, one of the steps of deleteBloco.
        exec("DELETE FROM cr_bloco_alteracao WHERE blocoid = ?",
                new Object[]{blockId.toString()});
        setExecuted();
    }
    
    @Override
    public void deleteBlocoAlteracao(UUID blockId, PadTela padrao) throws SQLException {
        // Removes only the change date of the given pattern, matched with IS NULL for the factory.
        if(padrao.getNome() != null){
            exec("DELETE FROM cr_bloco_alteracao WHERE blocoid = ? AND padrao = ? ",
                    new Object[]{blockId.toString(), padrao.getNome()});
        } else {
            exec("DELETE FROM cr_bloco_alteracao WHERE blocoid = ? AND padrao IS NULL ",
                    new Object[]{blockId.toString()});
        }
        setExecuted();
    }
    
    @Override
    public void updateBlocoAlteracao(UUID blockId, PadTela padrao, java.util.Date date) throws SQLException {
        // Updates the change date of one pattern; the Timestamp keeps the time of day.
        Timestamp now = new Timestamp(date.getTime());
        if(padrao.getNome() != null){
            exec("UPDATE cr_bloco_alteracao SET alterada = ? WHERE blocoid = ? AND padrao = ? ",
                    new Object[]{now, blockId.toString(), padrao.getNome()});
        } else {
            exec("UPDATE cr_bloco_alteracao SET alterada = ? WHERE blocoid = ? AND padrao IS NULL ",
                    new Object[]{now, blockId.toString()});
        }
        setExecuted();
    }
    
    @Override
    public void deleteTransacaoAlteracao(UUID transId, PadTela padrao) throws SQLException {
        // For a pattern with a null name the DELETE has no padrao condition, so the change dates
        // of every pattern of the transaction are removed.
        if(padrao.getNome() != null){
            exec("DELETE FROM cr_transacao_alteracao WHERE transid = ? AND padrao = ? ", new Object[]{transId.toString(), padrao.getNome()});
        } else {
            exec("DELETE FROM cr_transacao_alteracao WHERE transid = ? ", new Object[]{transId.toString()});
        }
        setExecuted();
    }

    @Override
    public boolean existsTransacaoAlteracao(UUID transId, PadTela padrao) throws SQLException {
        int result;
        if(padrao.getNome() != null){
            // Fetches the matching rows and treats any of them as existence.
            result = query("SELECT * FROM cr_transacao_alteracao WHERE transid = ? and padrao = ?", new Object[]{transId.toString(), padrao.getNome()}).size();
        } else {
            result = query("SELECT * FROM cr_transacao_alteracao WHERE transid = ? and padrao is null", new Object[]{transId.toString()}).size();
        }
        return result > 0;
    }

    @Override
    public void insertTransacaoAlteracao(UUID transId, PadTela padrao, java.util.Date date) throws SQLException {
        // Inserts a change date for a transaction and pattern, with the time of day kept by the
        // Timestamp.
        Timestamp now = new Timestamp(date.getTime());
        exec("INSERT INTO cr_transacao_alteracao(transId, padrao, alterada) VALUES(?, ?, ?)",
                new Object[]{transId.toString(), padrao.getNome(), now });
        setExecuted();
    }
    
    @Override
    public void updateTransacaoAlteracao(UUID transId, PadTela padrao, Date date) throws SQLException {
        // Updates the change date of one pattern, matched with IS NULL for the factory.
        Timestamp now = new Timestamp(date.getTime());
        if(padrao.getNome() != null){
            exec("UPDATE cr_transacao_alteracao SET alterada = ? WHERE transid = ? AND padrao = ? ",
                    new Object[]{now, transId.toString(), padrao.getNome()});
        } else {
            exec("UPDATE cr_transacao_alteracao SET alterada = ? WHERE transid = ? AND padrao IS NULL ",
                    new Object[]{now, transId.toString()});
        }
        setExecuted();
    }
    
    /**
     * Keeps only the first column of each row, so from ("v", "o") only "v" is kept.
     */
    private List<Object> getParams(List<Object[]> params){
        List<Object> paramsList = new ArrayList<>();
        for(Object[] param : params){
            paramsList.add(param[0]);
        }
        return paramsList;
    }

    @Override
    public void deleteClassePropriedadeReference(int classePropriedadeId) throws SQLException {
        final List<Object> params = new ArrayList<>();
        // Collects the first column of the matching rows from seven queries into one parameter
        // list.
        params.addAll(getParams(query("SELECT valororiginal FROM cr_propriedade WHERE text = 'S' AND propriedade = ? ", 
                new Object[]{classePropriedadeId})));
        
        params.addAll(getParams(query("SELECT valor, valororiginal FROM cr_propriedade WHERE text = 'S' AND propriedade = ? ", 
                new Object[]{classePropriedadeId})));
        
        params.addAll(getParams(query("SELECT valor FROM cr_propriedade_padrao WHERE text = 'S' AND propriedade = ? ", 
                new Object[]{classePropriedadeId})));
        
        params.addAll(getParams(query("SELECT valor FROM cr_propriedade_bl WHERE text = 'S' AND propriedadeclasse = ? ", 
                new Object[]{classePropriedadeId})));
        
        params.addAll(getParams(query("SELECT valor FROM cr_propriedade_padrao_bl WHERE text = 'S' AND propriedadeclassebl = ? ", 
                new Object[]{classePropriedadeId})));
        
        params.addAll(getParams(query("SELECT valor FROM cr_classe_prop_bl WHERE text = 'S' AND propriedadeclasse = ? ", 
                new Object[]{classePropriedadeId})));
        
        params.addAll(getParams(query("SELECT valor FROM cr_classe_prop_padrao_bl WHERE text = 'S' AND propriedadeclasse = ? ", 
                new Object[]{classePropriedadeId})));
        
        if (params.size() > 0) {
            // One placeholder plus one more per extra value, so three collected values give "IN
            // (?, ?, ?)".
            final StringBuilder builder = new StringBuilder("DELETE FROM cr_propriedade WHERE propriedade IN (?");
            for (int i = 1; i < params.size(); i++) {
                builder.append(", ?");
            }
            builder.append(")");
            exec(builder.toString(), params.toArray());
        }
        
        // Every table holding values of this property is cleared before its definition in
        // cr_classe_prop is deleted last.
        exec("DELETE FROM cr_propriedade WHERE propriedade = ? ", new Object[]{classePropriedadeId});
        exec("DELETE FROM cr_propriedade_padrao WHERE propriedade = ? ", new Object[]{classePropriedadeId});
        exec("DELETE FROM cr_propriedade_bl WHERE propriedadeclasse = ? ", new Object[]{classePropriedadeId});
        exec("DELETE FROM cr_propriedade_padrao_bl WHERE propriedadeclassebl = ? ", new Object[]{classePropriedadeId});
        exec("DELETE FROM cr_classe_prop_bl WHERE propriedadeclasse = ? ", new Object[]{classePropriedadeId});
        exec("DELETE FROM cr_classe_prop_padrao_bl WHERE propriedadeclasse = ? ", new Object[]{classePropriedadeId});
        exec("DELETE FROM cr_classe_prop WHERE propriedade = ? ", new Object[]{classePropriedadeId});
        setExecuted();
    }

    @Override
    public void updateClasseControle(UUID id, String className, boolean temLayout, boolean temFilhos, String dbaccess) throws SQLException {
        // Updates the class type, the two flags as 'S' or 'N', and dbaccess; the name, parent,
        // application and pattern columns stay as they are.
        exec("UPDATE cr_classe SET nomeclasse = ?, temlayout = ?,  temfilhos = ?, dbaccess = ?  WHERE id = ? ",
                new Object[]{className, (temLayout ? "S" : "N"), (temFilhos ? "S" : "N"), dbaccess, id.toString()});
        setExecuted();
    }

    @Override
    public void deleteClasseControle(UUID classeControleId) throws SQLException {
        // Deletes the class row alone; its dependents are handled by the other ByClasseControle
        // methods.
        exec("DELETE FROM cr_classe WHERE id = ? ", new Object[]{classeControleId.toString()});
        setExecuted();
    }

    @Override
    public void deleteClasseControleBl(UUID classeControleId) throws SQLException {
        // Removes every control of the block class.
        exec("DELETE FROM cr_classe_bl WHERE controleclasse = ? ", new Object[]{classeControleId.toString()});
        setExecuted();
    }

    @Override
    public void deleteControleByClasseControle(UUID classeControleId) throws SQLException {
        // Removes every control instance of the class in all transactions.
        exec("DELETE FROM cr_controle WHERE classe = ? ", new Object[]{classeControleId.toString()});
        setExecuted();
    }
    
    @Override
    public void deleteLayoutBlByClasseControle(UUID classeControleId) throws SQLException {
        //Remove os layouts que dependem dos controles 
        List<Object[]> query = queryClasseBlocoControle(classeControleId);
        for(Object[] controle : query){
            exec("DELETE FROM cr_layout_bl WHERE controleblocoid = ? AND controle = ?", new Object[]{controle[0], controle[1]});
            setExecuted();
        }
    }
    
    private List<Object[]> queryClasseBlocoControle(UUID classeControleId) throws SQLException {
        // Pairs of block class and control name for every block control of this class.
        return query("SELECT controleclasse, nome FROM cr_classe_bl WHERE classe = ? ", new Object[]{classeControleId.toString()});
    }

    @Override
    public void deleteLayoutByClasseControle(UUID classeControleId) throws SQLException {
        // Removes every screen layout that points at a control instance of this class;
        // deleteLayoutpropsByClasseControle must run first, because its lookup joins these rows.
        exec("DELETE FROM cr_layout WHERE layoutid IN (SELECT LAYOUTID FROM cr_layout l "
                + "INNER JOIN cr_controle c on c.ID = l.CONTROLE WHERE c.CLASSE = ?)", 
                new Object[]{classeControleId.toString()});
        setExecuted();
    }

    private List<Object[]> queryLayoutByClasseControle(UUID classeControleId) throws SQLException {
        // Ids of the layouts whose control is an instance of the class.
        return query("SELECT LAYOUTID FROM cr_layout l "
                + "INNER JOIN cr_controle c on c.ID = l.CONTROLE "
                + "where c.CLASSE = ?", new Object[]{classeControleId.toString()});
    }

    @Override
    public void deleteLayoutpropsBlByClasseControle(UUID classeControleId) throws SQLException {
        // Relies on queryLayoutBlByClasseControle, which needs both cr_layout_bl and cr_classe_bl
        // rows, so this belongs before the block layouts and block controls are deleted.
        List<Object[]> query = queryLayoutBlByClasseControle(classeControleId);
        for(Object[] controle : query){
            exec("DELETE FROM cr_layout_prop_bl WHERE layoutblid = ? ", new Object[]{controle[0]});
            setExecuted();
        }
    }
    
    private List<Object[]> queryLayoutBlByClasseControle(UUID classeControleId) throws SQLException {
        // Matches each block layout to a block control by block id and control name, then keeps
        // those whose control class is the given one.
        return query("SELECT lbl.layoutblid FROM cr_layout_bl lbl "
                + "INNER JOIN cr_classe_bl cbl on cbl.controleclasse = lbl.controleblocoid AND cbl.nome = lbl.controle " 
                + "WHERE cbl.classe = ?", new Object[]{classeControleId.toString()});
    }

    @Override
    public void deleteLayoutpropsByClasseControle(UUID classeControleId) throws SQLException {
        // Relies on cr_layout rows, so it must run before deleteLayoutByClasseControle.
        List<Object[]> query = queryLayoutByClasseControle(classeControleId);
        for(Object[] controle : query){
            exec("DELETE FROM cr_layout_prop WHERE layoutid = ? ", new Object[]{controle[0]});
            setExecuted();
        }
    }

    @Override
    public void deletePropriedadeByClasseControle(UUID classeControleId) throws SQLException {
        // Removes the base property values of every instance of the class.
        exec("DELETE FROM cr_propriedade WHERE controle IN (SELECT c.id FROM cr_controle c WHERE c.classe = ? ) ", new Object[]{classeControleId.toString()});
        setExecuted();
    }

    @Override
    public void deletePropriedadeBlByClasseControle(UUID classeControleId) throws SQLException {
        exec("DELETE FROM cr_propriedade_bl WHERE controle IN( SELECT ccbl.id FROM cr_classe_bl ccbl WHERE ccbl.classe = ?)", new Object[]{classeControleId.toString()});
        setExecuted();
    }

    @Override
    public void deletePropriedadeBlPadraoByClasseControle(UUID classeControleId) throws SQLException {
        exec("DELETE FROM cr_propriedade_padrao_bl WHERE controle IN( SELECT ccbl.id FROM cr_classe_bl ccbl WHERE ccbl.classe = ?)", new Object[]{classeControleId.toString()});
        setExecuted();
    }

    @Override
    public void deletePropriedadeOpcaoByClasseControle(UUID classeControleId) throws SQLException {
        // Options are found through cr_classe_prop, so they must go before
        // deletePropriedadeClasseByClasseControle removes the definitions.
        exec("DELETE FROM cr_classe_prop_opcao WHERE id_classe_prop IN (SELECT propriedade FROM cr_classe_prop WHERE classe = ?)", new Object[]{classeControleId.toString()});
        setExecuted();
    }

    @Override
    public void deletePropriedadeClasseByClasseControle(UUID classeControleId) throws SQLException {
        // Removes every property definition of the class.
        exec("DELETE FROM cr_classe_prop WHERE classe = ? ", new Object[]{classeControleId.toString()});
        setExecuted();
    }

    @Override
    public void deletePropriedadeClasseBlByClasseControle(UUID classeControleId) throws SQLException {
        // Removes base values stored for the block controls of this class.
        exec("DELETE FROM cr_classe_prop_bl WHERE controleclassebl IN( SELECT ccbl.id FROM cr_classe_bl ccbl WHERE ccbl.classe = ?)", new Object[]{classeControleId.toString()});
        setExecuted();
    }

    @Override
    public void deletePropriedadeClasseBlPadraoByClasseControle(UUID classeControleId) throws SQLException {
        // Removes pattern values stored for the block controls of this class.
        exec("DELETE FROM cr_classe_prop_padrao_bl WHERE controleclassebl IN( SELECT ccbl.id FROM cr_classe_bl ccbl WHERE ccbl.classe = ?)", new Object[]{classeControleId.toString()});
        setExecuted();
    }

    @Override
    public void deletePropriedadePadraoByClasseControle(UUID classeControleId) throws SQLException {
        // Removes pattern values of every instance of the class.
        exec("DELETE FROM cr_propriedade_padrao WHERE controle IN (SELECT c.id FROM cr_controle c WHERE c.classe = ? ) ", new Object[]{classeControleId.toString()});
        setExecuted();
    }

    @Override
    public void deleteControleContem(UUID classeControleId) throws SQLException {
        // Removes containment rules where the class is either the container or the contained one.
        exec("DELETE FROM cr_container WHERE controle = ? OR contem = ?", new Object[]{classeControleId.toString(), classeControleId.toString()});
        setExecuted();
    }
    
    @Override
    public void deleteControleContem(UUID controle, UUID contem) throws SQLException {
        // Removes a single containment pair.
        exec("DELETE FROM cr_container WHERE controle = ? AND contem = ?", new Object[]{controle.toString(), contem.toString()});
        setExecuted();
    }

    @Override
    public void deletePropriedadeBlById(int classePropriedadeId) throws SQLException {
        // Deletes block-control values of one property id from cr_propriedade_bl.
        exec("DELETE FROM cr_propriedade_bl WHERE propriedadeclasse = ?", new Object[]{classePropriedadeId});
        setExecuted();
        
    }

    @Override
    public void deletePropriedadeBlPadraoById(int classePropriedadeId) throws SQLException {
        // Deletes the pattern block-control values of one property id.
        exec("DELETE FROM cr_propriedade_padrao_bl WHERE propriedadeclassebl = ?", new Object[]{classePropriedadeId});
        setExecuted();
    }

    @Override
    public void deletePropriedadeById(int classePropriedadeId) throws SQLException {
        // Deletes the base values of one property id in every control.
        exec("DELETE FROM cr_propriedade WHERE propriedade = ?", new Object[]{classePropriedadeId});
        setExecuted();
    }

    @Override
    public void deletePropriedadeClasseBlById(int classePropriedadeId) throws SQLException {
        // Deletes the block class values of one property id.
        exec("DELETE FROM cr_classe_prop_bl WHERE propriedadeclasse = ?", new Object[]{classePropriedadeId});
        setExecuted();
    }

    @Override
    public void deletePropriedadeClasseBlPadraoById(int classePropriedadeId) throws SQLException {
        // Deletes the pattern block class values of one property id.
        exec("DELETE FROM cr_classe_prop_padrao_bl WHERE propriedadeclasse = ?", new Object[]{classePropriedadeId});
        setExecuted();
    }

    @Override
    public void deletePropriedadeClasseById(int classePropriedadeId) throws SQLException {
        // Deletes the property definition itself; the value and option tables should be cleared
        // first with the ById methods above.
        exec("DELETE FROM cr_classe_prop WHERE propriedade = ?", new Object[]{classePropriedadeId});
        setExecuted();
    }
    
    @Override
    public void deletePropriedadeOpcaoById(int classePropriedadeId) throws SQLException {
        // Deletes the options of one property id.
        exec("DELETE FROM cr_classe_prop_opcao WHERE ID_CLASSE_PROP = ?", new Object[]{classePropriedadeId});
        setExecuted();
    }
    
    @Override
    public void deletePropriedadePadraoById(int classePropriedadeId) throws SQLException {
        // Deletes the pattern values of one property id.
        exec("DELETE FROM cr_propriedade_padrao WHERE propriedade = ?", new Object[]{classePropriedadeId});
        setExecuted();
    }

    @Override
    public void updatePropriedadeClasse(int idOriginal, String nome, boolean requerido, String tipo, String nivelCustom, String valorDefault, boolean hasMultipleLines, boolean text, boolean persistInFile, String dbaccess, boolean event) throws SQLException {
        // The flags go in as 'S' or 'N' and the row is found by its original id; descricao and
        // classe are not written by this UPDATE.
        exec("UPDATE cr_classe_prop SET nome = ?, req = ?, tipo = ?,  nivelcustom = ?, valordefault = ?, "
                + "multiline = ?, text = ?, persistInFile = ?, dbaccess = ?, event = ?  WHERE propriedade = ? ",
                new Object[]{nome, (requerido ? "S" : "N"), tipo, nivelCustom, valorDefault, 
                    (hasMultipleLines ? "S" : "N"), (text ? "S" : "N"), (persistInFile ? "S" : "N"), dbaccess, (event ? "S" : "N"), idOriginal});
        setExecuted();
    }

    @Override
    public boolean isTransacaoResettable(UUID transId, PadTela padrao) throws SQLException {
        // The factory pattern, compared by identity with FABRICA, is never resettable; for another
        // pattern the screen is resettable only when its root control does not carry that pattern,
        // so a screen whose root was itself created in pattern "A" gives false for "A".
        if (padrao == PadTela.FABRICA) {
            return false;
        }

        final Object[] args = new Object[]{transId.toString(), padrao.getNome()};

        final String queryCustom = "SELECT * "
                + "FROM cr_controle C "
                + "INNER JOIN cr_transacao T ON C.TRANSID = T.TRANSID "
                + "WHERE C.CONTAINER IS NULL AND T.TRANSID = ? AND C.PADRAO = ? "
                ;

        final Object result;
        result = execScalar(queryCustom, args);
        return result == null;
    }
    
    @Override
    public void deleteCustomizacoesTransacao(final UUID transId, final PadTela padrao) throws SQLException{
        // The guard rejects the factory pattern and screens created in the pattern itself before
        // anything is deleted.
        if(!isTransacaoResettable(transId, padrao)){
            throw new IllegalArgumentException("Esta transação não pode ser revertida ao padrão de fábrica. "
                    + "A transação não tem padrão de fábrica ou o padrão do usuário não corresponde ao da tela.");
        }
        final Object[] args = new Object[]{transId.toString(), padrao.getNome()};
        
        // The pattern values come first; this statement binds four parameters, transaction and
        // pattern for the subquery, then pattern and transaction for the outer filter.
        exec("DELETE FROM cr_propriedade_padrao "
                + "WHERE PROPRIEDADE IN ( "
                + "SELECT pp.PROPRIEDADE "
                + "FROM cr_propriedade_padrao pp "
                + "INNER JOIN cr_controle c ON c.ID = pp.CONTROLE "
                + "WHERE c.TRANSID = ? AND pp.padrao = ?"
                + ") AND padrao = ? AND CONTROLE IN (SELECT ID FROM cr_controle WHERE TRANSID = ?)",
                new Object[]{transId.toString(), padrao.getNome(), padrao.getNome(), transId.toString()});
        exec("DELETE FROM cr_propriedade_padrao_bl "
                + "WHERE ID IN ( "
                + "SELECT pp.ID "
                + "FROM cr_propriedade_padrao_bl pp "
                + "INNER JOIN cr_controle c ON c.ID = pp.CONTROLE "
                + "WHERE c.TRANSID = ? AND pp.padrao = ?"
                + ")",
                args);
        
        // Layout properties of the pattern go before the layouts, because the subquery finds them
        // through cr_layout.
        exec("DELETE FROM cr_layout_prop "
                + "WHERE LAYOUTID IN ("
                + "SELECT lp.LAYOUTID "
                + "FROM cr_layout_prop lp "
                + "INNER JOIN cr_layout l ON l.LAYOUTID = lp.LAYOUTID "
                + "WHERE l.TRANSID = ? AND l.PADRAO = ?"
                + ")",
                args);
        exec("DELETE FROM cr_layout WHERE TRANSID = ? AND PADRAO = ?", args);
        // Base and block values of the pattern's controls are deleted while those controls still
        // exist, since both statements select through cr_controle.
        exec("DELETE FROM cr_propriedade "
                + "WHERE CONTROLE IN ("
                + "SELECT ID "
                + "FROM cr_controle "
                + "WHERE TRANSID = ? AND PADRAO = ?"
                + ")",
                args);
        exec("DELETE FROM cr_propriedade_bl "
                + "WHERE ID IN ("
                + "SELECT PB.ID "
                + "FROM cr_propriedade_bl PB "
                + "INNER JOIN cr_controle C ON PB.CONTROLE = C.ID "
                + "WHERE C.TRANSID = ? AND C.PADRAO = ?"
                + ")",
                args);
        exec("DELETE FROM cr_controle WHERE TRANSID = ? AND PADRAO = ?", args);
        
        // Parameters and the change date of the pattern are cleared last, once the pattern's
        // controls are gone.
        deleteParametros(transId, padrao);
        exec("DELETE FROM cr_transacao_alteracao WHERE TRANSID = ? AND PADRAO = ?", args);
        setExecuted();
    }

    @Override
    public boolean isBlocoResettable(UUID blocoId, PadTela padrao) throws SQLException {
        // For a named pattern the block is resettable only when the block class row itself is not
        // of that pattern.
        if (padrao == PadTela.FABRICA) {
            return false;
        }
        
        final Object[] args = new Object[]{blocoId.toString(), padrao.getNome()};

        final String queryCustom = "SELECT * "
                + "FROM cr_classe C "
                + "WHERE C.ID = ? AND PADRAO = ?"
                ;

        final Object result;
        result = execScalar(queryCustom, args);
        return result == null;
    }
    
    @Override
    public void deleteCustomizacoesBloco(final UUID blocoId, final PadTela padrao) throws SQLException{
        if(!isBlocoResettable(blocoId, padrao)){
            throw new IllegalArgumentException("Este bloco não pode ser revertido ao padrão de fábrica. "
                    + "O bloco não tem padrão de fábrica ou o padrão do usuário não corresponde ao do bloco.");
        }
        
        final Object[] args = new Object[]{blocoId.toString(), padrao.getNome()};
        
        // Pattern values of the block's controls for this pattern go first, then the remaining
        // value tables of controls added in the pattern, then layout properties before layouts,
        // then the controls, and the change date last.
        exec("DELETE FROM cr_classe_prop_padrao_bl WHERE controleclassebl IN ("
                + "SELECT CB.ID "
                + "FROM cr_classe_bl CB "
                + "INNER JOIN cr_classe_prop_padrao_bl PC ON PC.controleclassebl = CB.ID "
                + "INNER JOIN cr_classe CC ON CC.ID = CB.controleclasse "
                + "WHERE CC.ID = ? AND PC.PADRAO = ?"
                + ") AND PADRAO = ?",
                new Object[]{blocoId.toString(), padrao.getNome(), padrao.getNome()});
        exec("DELETE FROM cr_classe_prop_bl WHERE controleclassebl IN ("
                + "SELECT CB.ID "
                + "FROM cr_classe_bl CB "
                + "WHERE CB.CONTROLECLASSE = ? AND CB.PADRAO = ?"
                + ")",
                args);
        exec("DELETE FROM cr_propriedade_padrao_bl WHERE controle IN ("
                + "SELECT CB.ID "
                + "FROM cr_classe_bl CB "
                + "WHERE CB.CONTROLECLASSE = ? AND CB.PADRAO = ?"
                + ")",
                args);
        exec("DELETE FROM cr_propriedade_bl WHERE controle IN ("
                + "SELECT CB.ID "
                + "FROM cr_classe_bl CB "
                + "WHERE CB.CONTROLECLASSE = ? AND CB.PADRAO = ?"
                + ")",
                args);

        exec("DELETE FROM cr_layout_prop_bl WHERE LAYOUTBLID IN ("
                + "SELECT L.LAYOUTBLID "
                + "FROM cr_layout_bl L "
                + "WHERE L.CONTROLEBLOCOID = ? AND L.PADRAO = ?"
                + ")",
                args);
        exec("DELETE FROM cr_layout_bl WHERE CONTROLEBLOCOID = ? AND PADRAO = ?", args);
        exec("DELETE FROM cr_classe_bl WHERE CONTROLECLASSE = ? AND PADRAO = ?", args);
        exec("DELETE FROM cr_bloco_alteracao WHERE blocoid = ? AND padrao = ?", args);
        setExecuted();
    }

    @Override
    public boolean updateOrSetUserPreferences(final String userId, final UUID transId, final String controle, final String userPrefs) throws SQLException {
        boolean inserted = false;
        boolean updated = false;
        // The control is resolved by name first, so an unknown control throws before either
        // statement runs.
        final Integer controleId = queryControleId(transId, controle);
        BigDecimal id = (BigDecimal)execScalar("SELECT ID FROM cr_pref_usuario WHERE CONTROLE = ? AND USUARIO = ?", new Object[]{controleId, userId});
        // Select-then-write: an existing row for this control and user is updated, otherwise a new
        // row is inserted, and the boolean from whichever exec ran is returned.
        if(id != null){
            updated = exec("UPDATE cr_pref_usuario SET PREF = ? WHERE CONTROLE = ? AND USUARIO = ?", new Object[]{userPrefs, controleId, userId});
        } else {
            inserted = exec("INSERT INTO cr_pref_usuario (CONTROLE, USUARIO, PREF) VALUES (?, ?, ?)", new Object[]{controleId, userId, userPrefs});
        }
        setExecuted();
        return updated || inserted;
    }

    @Override
    public boolean resetUserPreferences(final String userId, final UUID transId, final String controleNome) throws SQLException {
        // Deletes the stored preference row of one user on one control.
        final Integer controleId = queryControleId(transId, controleNome);
        BigDecimal id = (BigDecimal)execScalar("SELECT ID FROM cr_pref_usuario WHERE CONTROLE = ? AND USUARIO = ?", new Object[]{controleId, userId});
        if(id != null){
            final boolean b = exec("DELETE FROM cr_pref_usuario WHERE ID = ?", new Object[]{id});
            setExecuted();
            return b;
        }
        // When the user has no stored preferences there is nothing to delete and the call reports
        // true.
        return true;
    }
    
    public boolean resetAllUserPreferences(final Integer controleId) throws SQLException {
        // Removes the preferences of every user on one control id and returns exec's result.
        final boolean success = exec("DELETE FROM cr_pref_usuario WHERE CONTROLE = ?", new Object[]{controleId});
        setExecuted();
        return success;
    }

    public boolean resetAllUserPreferences(final UUID transId, final String controleNome) throws SQLException {
        // Resolves the control by name and delegates to the id form.
        final Integer controleId = queryControleId(transId, controleNome);
        return resetAllUserPreferences(controleId);
    }

    @Override
    public List<Object[]> loadUserPreferences(final String userId, final UUID transId) throws SQLException {
        // Joins preferences to their controls and classes with WHERE conditions, returning control
        // name, stored preference and class type for one user in one transaction.
        return query("SELECT CO.NOME, P.PREF, CL.NOMECLASSE "
                + "FROM CR_PREF_USUARIO P, CR_CONTROLE CO, CR_CLASSE CL "
                + "WHERE P.CONTROLE = CO.ID AND CO.CLASSE = CL.ID AND CO.TRANSID = ? AND P.USUARIO = ?",
                new Object[]{transId.toString(), userId});
    }

    @Override
    public List<UUID> queryBlocoClasses(String aplicacao, String versao) throws SQLException {
        // Ids of every class of the application version, converted from text to UUID.
        return TechneCollections.convert(queryFirstColumn("SELECT c.id FROM cr_classe c "
                + "INNER JOIN cr_aplicacao a ON a.aplicacaoid = c.aplicacaoid "
                + "WHERE a.aplicacao = ? AND a.versao = ?", new Object[]{aplicacao, versao}, String.class), Converter.TO_UUID);
    }

    @Override
    public IDataMap querymBlocoClasse(final UUID classe) throws SQLException {
        // One block class with its application's name, through the join on cr_aplicacao.
        return querymFirstRow("SELECT c.id \"id\", c.nome \"nome\", a.aplicacao \"aplicacao\", c.padrao \"padrao\", c.dbaccess \"dbaccess\" "
                + "FROM cr_classe c "
                + "INNER JOIN cr_aplicacao a ON a.aplicacaoid = c.aplicacaoid "
                + "WHERE c.id = ?",
                new Object[]{classe.toString()});
    }

    @Override
    public List<IDataMap> querymBlocoControles(final UUID classe) throws SQLException {
        // Controls of a block with the parent control's name through a self LEFT JOIN, null for
        // top-level ones.
        return querym("SELECT c.id \"id\", c.nome \"nome\", c.classe \"classe\", p.nome \"parent\", c.ordem \"ordem\", c.padrao \"padrao\" "
                + "FROM cr_classe_bl c "
                + "LEFT JOIN cr_classe_bl p ON p.id = c.parent "
                + "WHERE c.controleclasse = ?",
                new Object[]{classe.toString()});
    }

    @Override
    public List<IDataMap> querymBlocoPropriedadesC(final UUID classe) throws SQLException {
        // Base values come first with a literal NULL pattern, then the pattern values are
        // appended, both for the controls of one block class.
        List<IDataMap> list = querym("SELECT c.nome \"controle\", cp.nome \"propriedade\", NULL \"padrao\", p.valor \"valor\" "
                + "FROM cr_classe_prop_bl p "
                + "INNER JOIN cr_classe_bl c ON c.id = p.controleclassebl "
                + "INNER JOIN cr_classe_prop cp ON cp.propriedade = p.propriedadeclasse "
                + "WHERE c.controleclasse = ?",
                new Object[]{classe.toString()});

        list.addAll(querym("SELECT c.nome \"controle\", cp.nome \"propriedade\", p.padrao \"padrao\", p.valor \"valor\" "
                + "FROM CR_CLASSE_PROP_padrao_bl p "
                + "INNER JOIN cr_classe_bl c ON c.id = p.controleclassebl "
                + "INNER JOIN cr_classe_prop cp ON cp.propriedade = p.propriedadeclasse "
                + "WHERE c.controleclasse = ?",
                new Object[]{classe.toString()}));
        return list;
    }

    @Override
    public List<IDataMap> querymBlocoLayouts(final UUID classe) throws SQLException {
        // Every layout row of a block in all patterns.
        return querym("SELECT layoutblid \"id\", tipo \"tipo\", parentid \"parent\", ordem \"ordem\", controle \"controle\", padrao \"padrao\" "
                + "FROM cr_layout_bl "
                + "WHERE controleblocoid = ?",
                new Object[]{classe.toString()});
    }
    
    @Override
    public List<IDataMap> querymBlocoPropriedadesL(final UUID classe) throws SQLException{
        // Properties of every layout of a block, through the join on cr_layout_bl.
        return querym("SELECT p.layoutblid \"layoutid\", p.propriedade \"propriedade\", p.tipo \"tipo\", p.valor \"valor\" "
                + "FROM cr_layout_prop_bl p "
                + "INNER JOIN cr_layout_bl l ON l.layoutblid = p.layoutblid "
                + "WHERE l.controleblocoid = ?",
                new Object[]{classe.toString()});
    }
    
    @Override
    public List<IDataMap> querymBlocoDatas(final UUID classe) throws SQLException {
        // Change dates of a block for each pattern.
        return querym("SELECT padrao \"padrao\", alterada \"alterada\" "
                + "FROM cr_bloco_alteracao "
                + "WHERE blocoid = ?",
                new Object[]{classe.toString()});
    }

    @Override
    public void deleteControle(UUID transId) throws SQLException {
        // Controls of the transaction that have stored preferences are cleared of them first, and
        // then every control of the transaction is deleted; property values go through
        // deletePropriedadeControle, which must run before this because its subqueries read
        // cr_controle.
        List<Object[]> controles = query("SELECT DISTINCT CC.ID FROM CR_CONTROLE  CC "
                + "INNER JOIN CR_PREF_USUARIO CPU ON CC.ID = CPU.CONTROLE WHERE CC.TRANSID = ?",
                            new Object[]{transId.toString()});
        
        for(Object[] controle : controles){
            // The id arrives as BigDecimal from the driver and is narrowed to int.
            resetAllUserPreferences(((BigDecimal)controle[0]).intValue());
        }

        exec("DELETE FROM cr_controle WHERE transid = ?", new Object[]{transId.toString()});
        setExecuted();
    }
    
    @Override
    public void deletePropriedadeControle(UUID transId) throws SQLException {
        // Clears the four value tables for every control of the transaction while the controls
        // still exist, since each subquery reads cr_controle.
        exec("DELETE FROM cr_propriedade WHERE controle IN (SELECT id FROM cr_controle WHERE transid = ?)",
                new Object[]{transId.toString()});

        exec("DELETE FROM cr_propriedade_padrao WHERE controle IN (SELECT id FROM cr_controle WHERE transid = ?)",
                new Object[]{transId.toString()});

        exec("DELETE FROM cr_propriedade_bl WHERE controle IN (SELECT id FROM cr_controle WHERE transid = ?)",
                new Object[]{transId.toString()});

        exec("DELETE FROM cr_propriedade_padrao_bl WHERE controle IN (SELECT id FROM cr_controle WHERE transid = ?)",
                new Object[]{transId.toString()});
        
        setExecuted();
    }

    @Override
    public void deleteTransacaoAlteracao(UUID transId) throws SQLException {
        // Removes the change dates of every pattern of the transaction.
        exec("DELETE FROM cr_transacao_alteracao WHERE transid = ?",
                new Object[]{transId.toString()});
        setExecuted();
    }

    @Override
    public List<Map<String, Object>> queryPageFromPadrao(String padrao, String aplicacao) throws SQLException {
        List<Map<String, Object>> resultReturn = new ArrayList<>();
        // Selects the top-level layouts, PARENTID IS NULL, that refer to a control, within the
        // named application; a null padrao switches to IS NULL and drops the second parameter.
        String query = "SELECT c.nome, t.modulo FROM CR_LAYOUT l "
                + " INNER JOIN CR_CONTROLE c on l.CONTROLE = c.ID "
                + " INNER JOIN CR_TRANSACAO t on t.TRANSID = l.TRANSID "
                + " INNER JOIN CR_APLICACAO a on a.APLICACAOID = t.APLICACAOID "
                + " WHERE a.APLICACAO = ? AND l.PARENTID IS NULL ";
        if (padrao == null) {
            query += " AND l.padrao IS NULL ";
        } else {
            query += " AND l.padrao = ? ";
        }
        List<Object[]> result = query(query,
                padrao != null ? new Object[]{aplicacao, padrao} : new Object[]{aplicacao});

        for (final Object[] rec : result) {
            final Map<String, Object> registro = new HashMap<>();
            // The "transacao" key receives the control name, the first selected column, and
            // "modulo" receives the module.
            registro.put("transacao", rec[0]);
            registro.put("modulo", rec[1]);
            resultReturn.add(registro);
        }

        return resultReturn;
    }

    @Override
    public List<String> queryPadroesToApp(String aplicacao) throws SQLException {
        // Distinct layout patterns of the application's transactions, including null when factory
        // layouts exist.
        List<String> padroes = queryFirstColumn("SELECT DISTINCT l.padrao FROM CR_LAYOUT l "
                + " INNER JOIN CR_TRANSACAO t on t.TRANSID = l.TRANSID "
                + " INNER JOIN CR_APLICACAO a on a.APLICACAOID = t.APLICACAOID "
                + " WHERE a.APLICACAO = ? ", new Object[]{aplicacao}, String.class);
                
        return padroes;
    }
    
    @Override
    public Integer queryAplicacaoCustomizacao(String aplicacao) throws SQLException {
        // The value read is the customiza column of the named application, converted to Integer.
        final Integer aplicacaoId = DataLib.fixType(execScalar("SELECT customiza FROM cr_aplicacao WHERE aplicacao = ? ", new Object[]{aplicacao}), Integer.class);
        return aplicacaoId;
    }

}
