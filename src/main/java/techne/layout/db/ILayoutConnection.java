/*
 * Declares the query, exists, count, insert, update and delete operations that the layout code
 * runs over JDBC-style connections. It covers aplicacao, modulo, transacao, controle, classe,
 * propriedade, layout, bloco, tabela, coluna, data table, referencia, alteracao and user
 * preference records, and it inherits the property and menu operations of IPropriedadeLayout and
 * IMenuLayout. LayoutConnection.get hands out one implementation per thread.
 * TransacaoDatabaseWriter passes such an instance to a TransacaoStrategy. Results come back as
 * Object[] rows, IDataMap values, domain objects or scalars, depending on the method.
 */
package techne.layout.db;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import techne.IDataMap;
import techne.cronos.DataColumn;
import techne.cronos.DataTable;
import techne.cronos.PadTela;
import techne.cronos.Transacao;
import techne.cronos.Usuario;

/**
 * An implementation must also provide every IPropriedadeLayout and IMenuLayout method, and a
 * caller holding an ILayoutConnection can call those directly without a cast.
 */
public interface ILayoutConnection extends IPropriedadeLayout, IMenuLayout {
	/**
	 * isExecuted, setRollback and isRollback are the only members here that declare no
	 * SQLException. Every other method in this interface and in both parent interfaces declares
	 * it, so it must be caught or rethrown.
	 */
	boolean isExecuted();
	void setRollback();
	boolean isRollback();
	DatabaseMetaData getMetaData() throws SQLException;
	void commit() throws SQLException;
	void rollback() throws SQLException;
	/**
	 * LayoutConnection.close calls this and then drops the thread's cached instance. Calling close
	 * directly on an instance from LayoutConnection.get leaves it cached, so the next get on that
	 * thread returns the same closed object.
	 */
	void close() throws SQLException;
	/**
	 * Takes a password hash, not the raw password. Both this and queryUsuario put the security
	 * class before the user name.
	 */
	Usuario authenticate(String securityClass, String user, String passwordHash) throws SQLException;
	Usuario queryUsuario(String securityClass, String user) throws SQLException;
	boolean existsUsuario(String securityClass, String user) throws SQLException;
	/**
	 * The argument order differs from authenticate: the user name comes first, then the class, and
	 * the hash comes last after the editor flag.
	 */
	void insertUsuario(String usuario, String classe, boolean editor, String hash) throws SQLException;
	boolean existsAplicacao(Integer aplicacaoId) throws SQLException;
	int countAplicacao(String aplicacao) throws SQLException;
	/**
	 * One of the few insert methods that return an int. Its four String arguments are positional,
	 * and customiza is a boxed Integer that may be passed as null.
	 */
	int insertAplicacao(String aplicacao, String versao, String nome, String homePackage, Integer customiza) throws SQLException;
	List<Object[]> queryAplicacoes() throws SQLException;
	List<Object[]> queryAplicacoes(String[] aplicacoes) throws SQLException;
	/**
	 * queryAplicacao is overloaded on argument type. An Integer id returns a String, while a
	 * single String (homePackage) or a String pair returns Object[]. A bare null literal matches
	 * both one-argument forms and does not compile without a cast.
	 */
	String queryAplicacao(Integer aplicacaoId) throws SQLException;
	String queryAplicacaoHomePackage(Integer aplicacaoId) throws SQLException;
	/**
	 * Takes the same Integer id as queryAplicacao(Integer) but returns Object[] instead of a
	 * String.
	 */
	Object[] queryAplicacao2(Integer aplicacaoId) throws SQLException;
	Object[] queryAplicacao(String homePackage) throws SQLException;
	Object[] queryAplicacao(String aplicacao, String versao) throws SQLException;
	Integer buscaAplicacaoVersao(String aplicacao, String versaoAnterior) throws SQLException;
	void updateAplicacao(Integer aplicacaoId, String versao) throws SQLException;
	Integer queryAplicacaoId(String aplicacao) throws SQLException;
	Integer queryAplicacaoCustomizacao(String aplicacao) throws SQLException;
	List<Object[]> queryLayout(UUID transId, PadTela padrao) throws SQLException;
	/**
	 * Each method whose name starts with querym, here and in IPropriedadeLayout, returns an
	 * IDataMap or a List of IDataMap, while query counterparts such as queryLayout return Object[]
	 * rows.
	 */
	List<IDataMap> querymLayout(UUID transId) throws SQLException;
	List<IDataMap> querymLayoutProp(UUID transId) throws SQLException;
	/**
	 * order is a primitive int, while controleId is a boxed Integer and so can be null. The three
	 * String-or-UUID ids in front are positional.
	 */
	void insertLayout(String layoutId, UUID transId, String layoutType, String parentId, int order, Integer controleId, PadTela padrao) throws SQLException;
	void deleteLayouts(UUID transId) throws SQLException;
	void deleteLayout(String layoutId) throws SQLException;
	void deletePropriedadeLayout(UUID transId) throws SQLException;
	void insertLayoutprop(String layoutId, String propriedade, String valor) throws SQLException;
	void deleteLayoutprops(String layoutId) throws SQLException;
	List<Object[]> queryControlesPadrao(UUID transId, PadTela padTela) throws SQLException;
	String queryControleRoot(UUID transId) throws SQLException;
	List<Object[]> queryControles(Integer aplicacaoId, UUID classe) throws SQLException;
	List<IDataMap> querymControle(UUID transId) throws SQLException;
	List<Object[]> queryControle(Integer aplicacaoId, String modulo, String transacao) throws SQLException;
	/**
	 * Returns an int, unlike most insert methods. container is a boxed Integer and may be null,
	 * and ordem is primitive.
	 */
	int insertControle(UUID transId, PadTela padrao, UUID classe, String nome, Integer container, int ordem) throws SQLException;
	void updateControle(UUID transId, String controle, int ordem) throws SQLException;
	/**
	 * A one-argument deleteControle(UUID) is declared further down. This form also takes the
	 * control name.
	 */
	void deleteControle(UUID transId, String controle) throws SQLException;
	UUID buscaId(String nome) throws SQLException;
	List<IDataMap> querymPropriedade(UUID transId) throws SQLException;
	void deletePropriedades(UUID transId, String controle) throws SQLException;
	boolean selectPropriedadeContem(int idPropriedade) throws SQLException;
	void deletePropriedade(UUID transId, String controle, int propriedade) throws SQLException;
	boolean existsAnyPropriedadePadrao(UUID transId, String controle, int propriedade) throws SQLException;
	void deletePropriedadePadrao(UUID transId, String controle, int propriedade, PadTela padTela) throws SQLException;
	int queryClasseCount() throws SQLException;
	int queryClasseCount(Integer aplicacaoId) throws SQLException;
	/**
	 * aplicacaoId is a primitive int here, unlike the Integer used elsewhere, so passing a null
	 * Integer variable throws NullPointerException on unboxing before the call.
	 */
	IDataMap querymClasseBloco(int aplicacaoId, String bloco, UUID id_component) throws SQLException;
	/**
	 * The String parameters nomeClasse, dbaccess, prefixo and descricao are matched by position only. Passing
	 * them in the wrong order still compiles.
	 */
	void insertControleClasse(UUID id, String nome, UUID parent, String nomeClasse, boolean temLayout, boolean temFilhos,
			Integer aplicacaoId, PadTela padrao, String dbaccess, String prefixo, String descricao) throws SQLException;
	/**
	 * Same name as the next method, differing only in the m. This one returns IDataMap entries and
	 * the next returns Object[] rows.
	 */
	List<IDataMap> querymControleContainer() throws SQLException;
	List<Object[]> queryControleContainer() throws SQLException;
	boolean existsClasse(UUID id) throws SQLException;
	/**
	 * queryClasse is overloaded by arity. The two-argument form takes an Integer parent and
	 * returns an Integer. The one-argument form takes a primitive int and returns Object[].
	 * existsClasse and insertControleClasse use UUID ids instead.
	 */
	Integer queryClasse(Integer parent, String nome) throws SQLException;
	Object[] queryClasse(int id) throws SQLException;
	List<UUID> queryControleContainer_Contem() throws SQLException;
	/**
	 * Both arguments are UUIDs, so swapping controle and contem still compiles.
	 * deleteControleContem(UUID, UUID) uses the same order.
	 */
	void insertControleContainer(UUID controle, UUID contem) throws SQLException;
	String queryAplicacaoPath(Integer aplicacaoId) throws SQLException;
	List<Object[]> queryModulos(Integer aplicacaoId) throws SQLException;
	List<Object[]> queryModulosId(Integer aplicacaoId) throws SQLException;
	boolean existsModulo(Integer aplicacaoId, String modulo) throws SQLException;
	void insertModulo(Integer aplicacaoId, String modulo) throws SQLException;
	/**
	 * ordemTab is boxed and may be null. The trailing UUID is the only non-String, non-Integer
	 * argument.
	 */
	void updateModulo(Integer aplicacaoId, String modulo, Integer ordemTab, String descricao, UUID transIdPagina) throws SQLException;
	void deleteModulo(Integer aplicacaoId, String modulo) throws SQLException;
	List<Object[]> queryTransIds(Integer aplicacaoId, String modulo) throws SQLException;
	/**
	 * The four-argument overload adds a PadTela. Both forms take aplicacaoId, modulo and transacao
	 * in that order.
	 */
	UUID queryTransId(Integer aplicacaoId, String modulo, String transacao) throws SQLException;
	UUID queryTransId(Integer aplicacaoId, String modulo, String transacao, PadTela padTela) throws SQLException;
	/**
	 * queryTransacao is overloaded. A UUID returns one Object[], while an Integer plus a PadTela
	 * returns a list of Transacao objects.
	 */
	Object[] queryTransacao(UUID transId) throws SQLException;
	IDataMap querymTransacao(UUID transId) throws SQLException;
	/**
	 * This Transacao is techne.cronos.Transacao, as imported above, not the
	 * techne.layout.Transacao used by TransacaoDatabaseWriter. Code that needs both must qualify
	 * one of them.
	 */
	List<Transacao> queryTransacao(Integer aplicacaoId, PadTela padrao) throws SQLException;
	List<Transacao> queryTransacaoWithProperty(Integer aplicacaoId, PadTela padrao, int classePropriedade) throws SQLException;
	/**
	 * modulo comes before transacao here. This is the reverse of insertTransacaoExcluida, whose
	 * three Strings are app, trans, modulo.
	 */
	void insertTransacao(UUID transId, Integer aplicacaoId, String modulo, String transacao) throws SQLException;
	void deleteTransacao(UUID transId, PadTela padTela) throws SQLException;
	/**
	 * All three arguments are Strings in the order app, trans, modulo, so passing them in the
	 * modulo-then-transacao order used elsewhere compiles but swaps the values.
	 * isTransacaoExcluida and deleteTransacaoExcluida use the same order.
	 */
	void insertTransacaoExcluida(String app, String trans, String modulo) throws SQLException;
	List<PadTela> queryTransacaoPadroes(Integer aplicacaoId, String modulo, String transacao) throws SQLException;
	List<Object[]> queryParametros(Integer aplicacaoId, String modulo, String transacao, PadTela padTela) throws SQLException;
	List<IDataMap> querymTransacaoParams(UUID transId, PadTela padTela) throws SQLException;
	/**
	 * padrao is a String here, not the PadTela that most padrao parameters in this interface use.
	 */
	void insertParametro(UUID transId, String nome, String tipo, int ordem, String padrao) throws SQLException;
	void deleteParametros(UUID transId, PadTela padTela) throws SQLException;
	/**
	 * Returns an int. parent is a boxed Integer, while controleClasse and classe are UUIDs placed
	 * around the nome String.
	 */
	int insertClasseBlocoControle(UUID controleClasse, String nome, UUID classe, Integer parent, int ordem, PadTela padrao) throws SQLException;
	List<IDataMap> querymPropriedadeBl(UUID transId) throws SQLException;
	List<Object[]> queryTabelas(Integer aplicacaoId) throws SQLException;
	void insertTabela(Integer aplicacaoId, String tabela, boolean readOnly) throws SQLException;
	boolean existsTabela(Integer aplicacaoId, String tabela) throws SQLException;
	List<Object[]> queryColunas(Integer aplicacaoId, String tabela) throws SQLException;
	boolean existsColuna(Integer aplicacaoId, String tabela, String coluna) throws SQLException;
	/**
	 * tamanho and tamanhoDec are boxed and may be passed as null, while tipo is a primitive int
	 * and always carries a value. The four adjacent booleans are positional, so a swap still
	 * compiles.
	 */
	void insertColuna(Integer aplicacaoId, String tabela, String coluna, int ordem, boolean chavePrimaria, boolean obrigatoria, boolean autoNumber, boolean indexaTexto, int tipo, Integer tamanho, Integer tamanhoDec) throws SQLException;
	List<Object[]> queryFks(Integer aplicacaoId, String tabela) throws SQLException;
	/**
	 * The referencing side (aplicacaoId, tabela) and the referenced side (aplicacaoIdPk, tabelaPk)
	 * have the same Integer and String types, so a swap compiles. fk itself sits between
	 * aplicacaoId and tabela.
	 */
	void insertFk(Integer aplicacaoId, String fk, String tabela, Integer aplicacaoIdPk, String tabelaPk) throws SQLException;
	List<Object[]> queryFkComps(Integer aplicacaoId, String fk) throws SQLException;
	/**
	 * Eight positional arguments. coluna, tabela, tabelaPk and colunaPk are all Strings, and the
	 * order puts coluna before tabela, unlike insertFk.
	 */
	void insertFkComp(Integer aplicacaoId, String fk, String coluna, String tabela, int ordem, Integer aplicacaoIdPk, String tabelaPk, String colunaPk) throws SQLException;
	String queryTabelaNome(Integer aplicacaoId, String tabela) throws SQLException;
	String queryClassMenu(String transMenuName, String propriedade) throws SQLException;
	/**
	 * nome, caption and description are three trailing Strings matched only by position.
	 * insertColunaNome uses the same order after an extra coluna.
	 */
	void insertTabelaNome(Integer aplicacaoId, String tabela, String nome, String caption, String description) throws SQLException;
	Map<String, String> queryColunaCaption(Integer aplicacaoId, String tabela) throws SQLException;
	void insertColunaNome(Integer aplicacaoId, String tabela, String coluna, String nome, String caption, String description) throws SQLException;
	/**
	 * Returns one DataTable object. queryDataColumn returns its columns as a list of DataColumn,
	 * and queryDataTables returns rows for every data table of an aplicacao.
	 */
	DataTable getDataTable(Integer aplicacaoId, String dataTable) throws SQLException;
	List<DataColumn> queryDataColumn(Integer aplicacaoId, String dataTable) throws SQLException;
	List<Object[]> queryDataTables(Integer aplicacaoId) throws SQLException;
	void insertDataTable(Integer aplicacaoId, String dataTable, String tabPrincipal) throws SQLException;
	List<Object[]> queryDTTabela(Integer aplicacaoId, String dataTable) throws SQLException;
	void insertDTTabela(Integer aplicacaoId, String dataTable, String tabAlias, String chTabAlias, String fk, boolean todasColunas) throws SQLException;
	List<Object[]> queryDTColuna(Integer aplicacaoId, String dataTable, String tabAlias) throws SQLException;
	void insertDTColuna(Integer aplicacaoId, String dataTable, String tabAlias, String colAlias, String coluna, int ordem) throws SQLException;
	List<Object[]> queryBlocos(Integer aplicacaoId) throws SQLException;
	List<Object[]> queryBlocoPadroes(Integer aplicacaoId) throws SQLException;
	List<Object[]> queryLayoutBloco(UUID blockId, PadTela padrao) throws SQLException;
	Map<String, String> queryLayoutBlocoProperties(String layoutId) throws SQLException;
	/**
	 * Returns an int, like insertControle. Here the control and its container are given by name
	 * Strings rather than by an Integer container.
	 */
	int insertControleNoBloco(UUID blockId, UUID classe, String controleNome, String containerNome, int order, PadTela padrao) throws SQLException;
	void updateBlocoControle(UUID classe, String blocoControleNome, int order) throws SQLException;
	/**
	 * The bloco counterpart of insertLayout. It takes a UUID blockId and a String controleNome
	 * where insertLayout takes a transId and a boxed Integer controleId.
	 */
	void insertLayoutBl(String layoutId, UUID blockId, String type, String parentId, int order, String controleNome, PadTela padrao) throws SQLException;
	void insertLayoutpropBl(String layoutId, String key, String value) throws SQLException;
	/**
	 * Several names here differ only in word order or letter case: deleteLayoutpropsBl(String),
	 * deleteLayoutBlProp(String) and deleteLayoutPropBl(UUID). Check the exact name and parameter
	 * type when calling.
	 */
	void deleteLayoutpropsBl(String key) throws SQLException;
	/**
	 * Overloaded with deleteLayoutBl(String). A bare null argument matches both and does not
	 * compile without a cast.
	 */
	void deleteLayoutBl(UUID blocoId) throws SQLException;
	void deleteLayoutBl(String key) throws SQLException;
	/**
	 * Shares its name with deleteLayout(String layoutId), but the first String is named bloco and
	 * a list of Strings follows.
	 */
	void deleteLayout(String bloco, List<String> listRemover) throws SQLException;
	List<IDataMap> queryNomeTransacao(UUID blockId) throws SQLException;
	List<IDataMap> querymClasses() throws SQLException;
	void deleteControlesDoBloco(UUID blockId, String r) throws SQLException;
	/**
	 * The no-argument overload takes no aplicacao filter. Both return PadTela values, whereas
	 * queryPadroesToApp returns Strings.
	 */
	List<PadTela> queryPadroes(Integer aplicacaoId) throws SQLException;
	List<PadTela> queryPadroes() throws SQLException;
	/**
	 * The return type names the concrete HashMap class, so every implementation must build HashMap
	 * instances rather than any other Map.
	 */
	List<HashMap<String, String>> queryTransacoesWithLink(String modulo, String transacaoNome) throws SQLException;
	List<Object[]> queryClasseBlocoControles(List<PadTela> padroes) throws SQLException;
	List<Object[]> queryControleClasses(String nome, String classe, UUID parentId) throws SQLException;
	List<Object[]> queryLayoutBlocoByControle(UUID blockId, String controle) throws SQLException;
	void updateChildrenLayoutBloco(String id, String parentId) throws SQLException;
	boolean existsAnyControle(UUID blockId) throws SQLException;
	void deleteBloco(UUID blockId, PadTela padrao) throws SQLException;
	void deleteLayoutBlProp(String id) throws SQLException;
	void deleteLayoutPropBl(UUID blocoId) throws SQLException;
	void insertReferencia(Integer aplicacaoId, Integer aplicacaoRef) throws SQLException;
	boolean existsReferencia(Integer aplicacaoId, Integer aplicacaoRef) throws SQLException;
	/**
	 * queryReferencias and queryReferences are separate methods with identical signatures. Only
	 * the name distinguishes them.
	 */
	List<Object[]> queryReferencias(String aplicacao) throws SQLException;
	List<Object[]> queryReferences(String aplicacao) throws SQLException;
	/**
	 * queryTransacoes has (UUID, Integer) and (Integer, String) overloads, so a call with two null
	 * literals is ambiguous and does not compile.
	 */
	List<Object[]> queryTransacoes(UUID classe, Integer aplicacaoId) throws SQLException;
	List<Object[]> queryTransacoesCustom(UUID classe, Integer aplicacaoId) throws SQLException;
	List<Object[]> queryTransacoes(Integer aplicacaoId, String modulo) throws SQLException;
	List<Object[]> queryControleBlocoPadrao(String blockName, PadTela padrao) throws SQLException;
	/**
	 * deleteCustomizacoesTransacao with isTransacaoResettable, and deleteCustomizacoesBloco with
	 * isBlocoResettable, each pair take identical arguments.
	 */
	void deleteCustomizacoesTransacao(UUID transId, PadTela padrao) throws SQLException;
	boolean isTransacaoResettable(UUID transId, PadTela padrao) throws SQLException;
	void deleteCustomizacoesBloco(UUID blocoId, PadTela padrao) throws SQLException;
	boolean isBlocoResettable(UUID blocoId, PadTela padrao) throws SQLException;
	/**
	 * Date is java.util.Date. The insert and update forms for bloco and transacao share the (UUID,
	 * PadTela, Date) shape, and the delete forms come with and without the PadTela.
	 */
	void insertBlocoAlteracao(UUID id, PadTela padTela, Date alfa) throws SQLException;
	void updateBlocoAlteracao(UUID id, PadTela padTela, Date alfa) throws SQLException;
	void deleteBlocoAlteracao(UUID blockId) throws SQLException;
	void deleteBlocoAlteracao(UUID blockId, PadTela padrao) throws SQLException;
	boolean existsTransacaoAlteracao(UUID transId, PadTela padrao) throws SQLException;
	void insertTransacaoAlteracao(UUID id, PadTela padTela, Date alfa) throws SQLException;
	void updateTransacaoAlteracao(UUID transId, PadTela padrao, Date date) throws SQLException;
	void deleteTransacaoAlteracao(UUID transId, PadTela padrao) throws SQLException;
	Object[] queryBlocoAlteracao(UUID blockId, PadTela padrao) throws SQLException;
	Object[] queryTransacaoAlteracao(UUID transId, PadTela padrao) throws SQLException;
	List<IDataMap> querymTransacaoAlteracao(UUID transId) throws SQLException;
	void deleteClassePropriedadeReference(int classePropriedadeId) throws SQLException;
	void updateClasseControle(UUID id, String className, boolean temLayout, boolean temFilhos, String dbaccess) throws SQLException;
	/**
	 * The ByClasseControle deletes take the UUID of a control class, while the ById deletes below
	 * take an int classePropriedadeId.
	 */
	void deletePropriedadeByClasseControle(UUID classeControleId) throws SQLException;
	void deletePropriedadePadraoByClasseControle(UUID classeControleId) throws SQLException;
	void deletePropriedadeBlByClasseControle(UUID classeControleId) throws SQLException;
	void deletePropriedadeBlPadraoByClasseControle(UUID classeControleId) throws SQLException;
	void deletePropriedadeClasseBlByClasseControle(UUID classeControleId) throws SQLException;
	void deletePropriedadeClasseBl(UUID blockId) throws SQLException;
	void deletePropriedadeClasseBlPadraoByClasseControle(UUID classeControleId) throws SQLException;
	void deletePropriedadeOpcaoByClasseControle(UUID classeControleId) throws SQLException;
	void deletePropriedadeClasseByClasseControle(UUID classeControleId) throws SQLException;
	void deleteLayoutpropsByClasseControle(UUID classeControleId) throws SQLException;
	void deleteLayoutpropsBlByClasseControle(UUID classeControleId) throws SQLException;
	void deleteLayoutByClasseControle(UUID classeControleId) throws SQLException;
	void deleteLayoutBlByClasseControle(UUID classeControleId) throws SQLException;
	void deleteControleByClasseControle(UUID classeControleId) throws SQLException;
	void deleteClasseControleBl(UUID classeControleId) throws SQLException;
	void deleteClasseControle(UUID classeControleId) throws SQLException;
	void deleteControleContem(UUID classeControleId) throws SQLException;
	void deleteControleContem(UUID controle, UUID contem) throws SQLException;
	void deletePropriedadeById(int classePropriedadeId) throws SQLException;
	void deletePropriedadePadraoById(int classePropriedadeId) throws SQLException;
	void deletePropriedadeBlById(int classePropriedadeId) throws SQLException;
	void deletePropriedadeBlPadraoById(int classePropriedadeId) throws SQLException;
	void deletePropriedadeClasseBlById(int classePropriedadeId) throws SQLException;
	void deletePropriedadeClasseBlPadraoById(int classePropriedadeId) throws SQLException;
	void deletePropriedadeOpcaoById(int classePropriedadeId) throws SQLException;
	void deletePropriedadeClasseById(int classePropriedadeId) throws SQLException;
	/**
	 * Eleven positional arguments, including five booleans and four Strings after the name, so a
	 * swap compiles silently. Compared with insertPropriedadeClasse, it takes an int id instead of
	 * a UUID classe and has no descricao.
	 */
	void updatePropriedadeClasse(int idOriginal, String nome, boolean requerido, String tipo, String nivelCustom, String valorDefault, boolean hasMultipleLines, boolean text, boolean persistInFile, String dbaccess, boolean event) throws SQLException;
	/**
	 * The user id is a String and the transaction a UUID. The update and reset methods report a
	 * boolean, and loading returns Object[] rows.
	 */
	boolean updateOrSetUserPreferences(String userId, UUID transId, String controle, String userPrefs) throws SQLException;
	boolean resetUserPreferences(String userId, UUID transId, String controleNome) throws SQLException;
	List<Object[]> loadUserPreferences(String userId, UUID transId) throws SQLException;
	/**
	 * Returns UUIDs, the same type that each querymBloco method below takes as its classe
	 * argument.
	 */
	List<UUID> queryBlocoClasses(String aplicacao, String versao) throws SQLException;
	IDataMap querymBlocoClasse(UUID classe) throws SQLException;
	List<IDataMap> querymBlocoControles(UUID classe) throws SQLException;
	List<IDataMap> querymBlocoPropriedadesC(UUID classe) throws SQLException;
	List<IDataMap> querymBlocoLayouts(UUID classe) throws SQLException;
	List<IDataMap> querymBlocoPropriedadesL(UUID classe) throws SQLException;
	List<IDataMap> querymBlocoDatas(UUID classe) throws SQLException;
	/**
	 * These single-argument forms take only a transId, without the control name or PadTela of
	 * their overloads above.
	 */
	void deleteControle(UUID transId) throws SQLException;
	void deletePropriedadeControle(UUID transId) throws SQLException;
	void deleteTransacaoAlteracao(UUID transId) throws SQLException;
	/**
	 * Both arguments are Strings, including the aplicacao, which most methods here take as an
	 * Integer id. Rows come back as String-keyed maps.
	 */
	List<Map<String, Object>> queryPageFromPadrao(String padrao, String aplicacao) throws SQLException;
	/**
	 * Returns padroes as Strings, unlike queryPadroes, which returns PadTela.
	 */
	List<String> queryPadroesToApp(String aplicacao) throws SQLException;
	/**
	 * Takes the same app, trans, modulo String order as insertTransacaoExcluida.
	 */
	boolean isTransacaoExcluida(String app, String trans, String modulo) throws SQLException;
	void deleteTransacaoExcluida(String app, String trans, String modulo) throws SQLException;
}
