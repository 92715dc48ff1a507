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
 * The single connection surface for layout storage; property and menu operations come in through
 * the two parent interfaces. LayoutConnection.get() hands out one instance per thread, and every
 * method reports database failures as a checked SQLException.
 */
public interface ILayoutConnection extends IPropriedadeLayout, IMenuLayout {
	boolean isExecuted();
	void setRollback();
	boolean isRollback();
	DatabaseMetaData getMetaData() throws SQLException;
	void commit() throws SQLException;
	void rollback() throws SQLException;
	/**
	 * Closing an instance directly leaves it bound to its thread, so a later
	 * LayoutConnection.get() on that thread returns the closed object. LayoutConnection.close()
	 * both closes and unbinds.
	 */
	void close() throws SQLException;
	Usuario authenticate(String login, String senha, String aplicacao) throws SQLException;
	Usuario queryUsuario(String login, String aplicacao) throws SQLException;
	boolean existsUsuario(String login, String aplicacao) throws SQLException;
	void insertUsuario(String login, String senha, boolean admin, String aplicacao) throws SQLException;
	boolean existsAplicacao(Integer aplicacaoId) throws SQLException;
	int countAplicacao(String nome) throws SQLException;
	int insertAplicacao(String nome, String descricao, String path, String homePackage, Integer versao) throws SQLException;
	/**
	 * Rows arrive as untyped Object[], so callers read columns by index. The column order an
	 * implementation returns is part of this contract, and changing it breaks callers without a
	 * compile error.
	 */
	List<Object[]> queryAplicacoes() throws SQLException;
	List<Object[]> queryAplicacoes(String[] nomes) throws SQLException;
	String queryAplicacao(Integer aplicacaoId) throws SQLException;
	String queryAplicacaoHomePackage(Integer aplicacaoId) throws SQLException;
	/**
	 * This takes the same parameter type as queryAplicacao(Integer), and Java cannot overload on
	 * return type alone, so the Object[] variant needs its own name.
	 */
	Object[] queryAplicacao2(Integer aplicacaoId) throws SQLException;
	Object[] queryAplicacao(String nome) throws SQLException;
	Object[] queryAplicacao(String nome, String versao) throws SQLException;
	/**
	 * Boxed Integer result: assigning it to an int throws NullPointerException whenever an
	 * implementation returns null.
	 */
	Integer buscaAplicacaoVersao(String nome, String versao) throws SQLException;
	void updateAplicacao(Integer aplicacaoId, String versao) throws SQLException;
	Integer queryAplicacaoId(String nome) throws SQLException;
	Integer queryAplicacaoCustomizacao(String nome) throws SQLException;
	List<Object[]> queryLayout(UUID controleId, PadTela padTela) throws SQLException;
	/**
	 * Every querym method in this interface returns IDataMap rows instead of positional Object[]
	 * arrays.
	 */
	List<IDataMap> querymLayout(UUID controleId) throws SQLException;
	List<IDataMap> querymLayoutProp(UUID controleId) throws SQLException;
	void insertLayout(String classe, UUID id, String nome, String tipo, int ordem, Integer aplicacaoId, PadTela padTela) throws SQLException;
	void deleteLayouts(UUID controleId) throws SQLException;
	void deleteLayout(String classe) throws SQLException;
	void deletePropriedadeLayout(UUID layoutId) throws SQLException;
	void insertLayoutprop(String classe, String propriedade, String valor) throws SQLException;
	void deleteLayoutprops(String valor) throws SQLException;
	List<Object[]> queryControlesPadrao(UUID bloqueioId, PadTela padTela) throws SQLException;
	String queryControleRoot(UUID bloqueioId) throws SQLException;
	List<Object[]> queryControles(Integer aplicacaoId, UUID bloqueioId) throws SQLException;
	List<IDataMap> querymControle(UUID bloqueioId) throws SQLException;
	List<Object[]> queryControle(Integer aplicacaoId, String nome, String nome1) throws SQLException;
	int insertControle(UUID id, PadTela padTela, UUID idPai, String classe, Integer aplicacaoId, int ordem) throws SQLException;
	void updateControle(UUID id, String classe, int ordem) throws SQLException;
	void deleteControle(UUID id, String classe) throws SQLException;
	UUID buscaId(String nome) throws SQLException;
	List<IDataMap> querymPropriedade(UUID controleId) throws SQLException;
	void deletePropriedades(UUID id, String classe) throws SQLException;
	boolean selectPropriedadeContem(int propriedadeId) throws SQLException;
	void deletePropriedade(UUID id, String classe, int propriedadeId) throws SQLException;
	boolean existsAnyPropriedadePadrao(UUID id, String classe, int propriedadeId) throws SQLException;
	void deletePropriedadePadrao(UUID id, String classe, int propriedadeId, PadTela padTela) throws SQLException;
	int queryClasseCount() throws SQLException;
	int queryClasseCount(Integer aplicacaoId) throws SQLException;
	IDataMap querymClasseBloco(int propriedadeId, String classePropriedadeTipo, UUID bloqueioId) throws SQLException;
	/**
	 * The String parameters nome1, nome2, nome3 and caption are matched by position only. Passing
	 * them in the wrong order still compiles.
	 */
	void insertControleClasse(UUID id, String nome, UUID classeId, String nome1, boolean visivel, boolean editavel,
			Integer aplicacaoId, PadTela padTela, String nome2, String nome3, String caption) throws SQLException;
	List<IDataMap> querymControleContainer() throws SQLException;
	List<Object[]> queryControleContainer() throws SQLException;
	boolean existsClasse(UUID bloqueioId) throws SQLException;
	Integer queryClasse(Integer pai, String classe) throws SQLException;
	Object[] queryClasse(int id) throws SQLException;
	List<UUID> queryControleContainer_Contem() throws SQLException;
	void insertControleContainer(UUID bloqueioId, UUID id) throws SQLException;
	String queryAplicacaoPath(Integer aplicacaoId) throws SQLException;
	List<Object[]> queryModulos(Integer aplicacaoId) throws SQLException;
	List<Object[]> queryModulosId(Integer aplicacaoId) throws SQLException;
	boolean existsModulo(Integer aplicacaoId, String nome) throws SQLException;
	void insertModulo(Integer aplicacaoId, String nome) throws SQLException;
	/**
	 * Integer and String arguments alternate here, so the compiler cannot catch a swap between two
	 * positions of the same type.
	 */
	void updateModulo(Integer aplicacaoId, String nome, Integer aplicacaoId1, String nome1, UUID transIdPagina) throws SQLException;
	void deleteModulo(Integer aplicacaoId, String nome) throws SQLException;
	List<Object[]> queryTransIds(Integer aplicacaoId, String nome) throws SQLException;
	UUID queryTransId(Integer aplicacaoId, String nome, String nome1) throws SQLException;
	UUID queryTransId(Integer aplicacaoId, String nome, String nome1, PadTela padTela) throws SQLException;
	Object[] queryTransacao(UUID id) throws SQLException;
	IDataMap querymTransacao(UUID id) throws SQLException;
	/**
	 * Returns techne.cronos.Transacao, a different type from the techne.layout.Transacao used by
	 * TransacaoDatabaseWriter; the two are not interchangeable.
	 */
	List<Transacao> queryTransacao(Integer aplicacaoId, PadTela padTela) throws SQLException;
	List<Transacao> queryTransacaoWithProperty(Integer aplicacaoId, PadTela padTela, int propriedadeId) throws SQLException;
	void insertTransacao(UUID id, Integer aplicacaoId, String classe, String caption) throws SQLException;
	void deleteTransacao(UUID id, PadTela padTela) throws SQLException;
	/**
	 * The application goes in as a String here, not as the Integer aplicacaoId that most other
	 * methods take.
	 */
	void insertTransacaoExcluida(String classe, String login, String aplicacao) throws SQLException;
	List<PadTela> queryTransacaoPadroes(Integer aplicacaoId, String nome, String caption) throws SQLException;
	List<Object[]> queryParametros(Integer aplicacaoId, String nome, String nome1, PadTela padTela) throws SQLException;
	List<IDataMap> querymTransacaoParams(UUID bloqueioId, PadTela padTela) throws SQLException;
	void insertParametro(UUID id, String nome, String nome1, int ordem, String caption) throws SQLException;
	void deleteParametros(UUID id, PadTela padTela) throws SQLException;
	int insertClasseBlocoControle(UUID id, String classe, UUID idPai, Integer aplicacaoId, int ordem, PadTela padTela) throws SQLException;
	List<IDataMap> querymPropriedadeBl(UUID controleId) throws SQLException;
	List<Object[]> queryTabelas(Integer aplicacaoId) throws SQLException;
	void insertTabela(Integer aplicacaoId, String tabela, boolean visivel) throws SQLException;
	boolean existsTabela(Integer aplicacaoId, String nome) throws SQLException;
	List<Object[]> queryColunas(Integer aplicacaoId, String tabela) throws SQLException;
	boolean existsColuna(Integer aplicacaoId, String tabela, String nome) throws SQLException;
	/**
	 * precisao and escala are boxed and may be passed as null, while tamanho is a primitive int
	 * and always carries a value. The four adjacent booleans are positional, so a swap still
	 * compiles.
	 */
	void insertColuna(Integer aplicacaoId, String tabela, String nome, int tipo, boolean primario, boolean nulo, boolean unico, boolean automatico, int tamanho, Integer precisao, Integer escala) throws SQLException;
	List<Object[]> queryFks(Integer aplicacaoId, String tabela) throws SQLException;
	void insertFk(Integer aplicacaoId, String tabela, String nome, Integer tabelaRefId, String classe) throws SQLException;
	List<Object[]> queryFkComps(Integer aplicacaoId, String tabela) throws SQLException;
	void insertFkComp(Integer aplicacaoId, String tabela, String nome, String classe, int ordem, Integer fkId, String nome1, String classe1) throws SQLException;
	String queryTabelaNome(Integer aplicacaoId, String tabela) throws SQLException;
	String queryClassMenu(String menu, String aplicacao) throws SQLException;
	/**
	 * propriedadeId is a String in this method, not the int used by the property delete methods.
	 */
	void insertTabelaNome(Integer aplicacaoId, String tabela, String nome, String tipo, String propriedadeId) throws SQLException;
	Map<String, String> queryColunaCaption(Integer aplicacaoId, String tabela) throws SQLException;
	void insertColunaNome(Integer aplicacaoId, String tabela, String nome, String tipo, String schema, String propriedadeId) throws SQLException;
	DataTable getDataTable(Integer aplicacaoId, String tabela) throws SQLException;
	List<DataColumn> queryDataColumn(Integer aplicacaoId, String tabela) throws SQLException;
	List<Object[]> queryDataTables(Integer aplicacaoId) throws SQLException;
	void insertDataTable(Integer aplicacaoId, String tabela, String nome) throws SQLException;
	List<Object[]> queryDTTabela(Integer aplicacaoId, String tabela) throws SQLException;
	void insertDTTabela(Integer aplicacaoId, String tabela, String nome, String caption, String xname, boolean visivel) throws SQLException;
	List<Object[]> queryDTColuna(Integer aplicacaoId, String tabela, String nome) throws SQLException;
	void insertDTColuna(Integer aplicacaoId, String tabela, String nome, String caption, String tipo, int tamanho) throws SQLException;
	List<Object[]> queryBlocos(Integer aplicacaoId) throws SQLException;
	List<Object[]> queryBlocoPadroes(Integer aplicacaoId) throws SQLException;
	List<Object[]> queryLayoutBloco(UUID id, PadTela padTela) throws SQLException;
	Map<String, String> queryLayoutBlocoProperties(String nome) throws SQLException;
	/**
	 * propriedadeId is a UUID here, whereas the property delete methods take an int propriedadeId.
	 * The two kinds of value cannot be exchanged.
	 */
	int insertControleNoBloco(UUID propriedadeId, UUID controleId, String nome, String nome1, int ordem, PadTela padTela) throws SQLException;
	void updateBlocoControle(UUID id, String nome, int ordem) throws SQLException;
	void insertLayoutBl(String classe, UUID id, String nome, String tipo, int ordem, String nome1, PadTela padTela) throws SQLException;
	void insertLayoutpropBl(String classe, String propriedade, String valor) throws SQLException;
	void deleteLayoutpropsBl(String valor) throws SQLException;
	/**
	 * deleteLayoutBl is overloaded on UUID and String, so a bare null argument matches both and
	 * does not compile. Cast it to select one.
	 */
	void deleteLayoutBl(UUID bloqueioId) throws SQLException;
	void deleteLayoutBl(String classe) throws SQLException;
	void deleteLayout(String classe, List<String> classesClasse) throws SQLException;
	List<IDataMap> queryNomeTransacao(UUID controleId) throws SQLException;
	List<IDataMap> querymClasses() throws SQLException;
	void deleteControlesDoBloco(UUID id, String nome) throws SQLException;
	List<PadTela> queryPadroes(Integer aplicacaoId) throws SQLException;
	List<PadTela> queryPadroes() throws SQLException;
	/**
	 * The return type names HashMap rather than Map, so implementations must build HashMap
	 * instances specifically.
	 */
	List<HashMap<String, String>> queryTransacoesWithLink(String nome, String nome1) throws SQLException;
	List<Object[]> queryClasseBlocoControles(List<PadTela> padroes) throws SQLException;
	List<Object[]> queryControleClasses(String nome, String nome1, UUID id) throws SQLException;
	List<Object[]> queryLayoutBlocoByControle(UUID id, String classe) throws SQLException;
	void updateChildrenLayoutBloco(String classe, String classe1) throws SQLException;
	boolean existsAnyControle(UUID id) throws SQLException;
	void deleteBloco(UUID id, PadTela padTela) throws SQLException;
	void deleteLayoutBlProp(String classe) throws SQLException;
	void deleteLayoutPropBl(UUID id) throws SQLException;
	void insertReferencia(Integer aplicacaoId, Integer aplicacaoId1) throws SQLException;
	boolean existsReferencia(Integer aplicacaoId, Integer aplicacaoId1) throws SQLException;
	List<Object[]> queryReferencias(String nome) throws SQLException;
	List<Object[]> queryReferences(String nome) throws SQLException;
	List<Object[]> queryTransacoes(UUID id, Integer oldApId) throws SQLException;
	List<Object[]> queryTransacoesCustom(UUID id, Integer oldApId) throws SQLException;
	List<Object[]> queryTransacoes(Integer ap, String md) throws SQLException;
	List<Object[]> queryControleBlocoPadrao(String nome, PadTela padTela) throws SQLException;
	void deleteCustomizacoesTransacao(UUID id, PadTela padTela) throws SQLException;
	boolean isTransacaoResettable(UUID id, PadTela padTela) throws SQLException;
	void deleteCustomizacoesBloco(UUID id, PadTela padTela) throws SQLException;
	boolean isBlocoResettable(UUID id, PadTela padTela) throws SQLException;
	/**
	 * Takes java.util.Date; a java.sql.Timestamp is accepted as well because it extends
	 * java.util.Date.
	 */
	void insertBlocoAlteracao(UUID id, PadTela padTela, Date alfa) throws SQLException;
	void updateBlocoAlteracao(UUID id, PadTela padTela, Date alfa) throws SQLException;
	void deleteBlocoAlteracao(UUID id) throws SQLException;
	void deleteBlocoAlteracao(UUID id, PadTela padTela) throws SQLException;
	boolean existsTransacaoAlteracao(UUID id, PadTela padTela) throws SQLException;
	void insertTransacaoAlteracao(UUID id, PadTela padTela, Date alfa) throws SQLException;
	void updateTransacaoAlteracao(UUID id, PadTela padTela, Date alfa) throws SQLException;
	void deleteTransacaoAlteracao(UUID id, PadTela padTela) throws SQLException;
	Object[] queryBlocoAlteracao(UUID id, PadTela padTela) throws SQLException;
	Object[] queryTransacaoAlteracao(UUID id, PadTela padTela) throws SQLException;
	List<IDataMap> querymTransacaoAlteracao(UUID id) throws SQLException;
	void deleteClassePropriedadeReference(int propriedadeId) throws SQLException;
	void updateClasseControle(UUID id, String nome, boolean visivel, boolean editavel, String caption) throws SQLException;
	void deletePropriedadeByClasseControle(UUID id) throws SQLException;
	void deletePropriedadePadraoByClasseControle(UUID id) throws SQLException;
	void deletePropriedadeBlByClasseControle(UUID id) throws SQLException;
	void deletePropriedadeBlPadraoByClasseControle(UUID id) throws SQLException;
	void deletePropriedadeClasseBlByClasseControle(UUID id) throws SQLException;
	void deletePropriedadeClasseBl(UUID id) throws SQLException;
	void deletePropriedadeClasseBlPadraoByClasseControle(UUID id) throws SQLException;
	void deletePropriedadeClasseByClasseControle(UUID id) throws SQLException;
	void deleteLayoutpropsByClasseControle(UUID id) throws SQLException;
	void deleteLayoutpropsBlByClasseControle(UUID id) throws SQLException;
	void deleteLayoutByClasseControle(UUID id) throws SQLException;
	void deleteLayoutBlByClasseControle(UUID id) throws SQLException;
	void deleteControleByClasseControle(UUID id) throws SQLException;
	void deleteClasseControleBl(UUID id) throws SQLException;
	void deleteClasseControle(UUID id) throws SQLException;
	void deleteControleContem(UUID id) throws SQLException;
	void deleteControleContem(UUID id, UUID id1) throws SQLException;
	void deletePropriedadeById(int propriedadeId) throws SQLException;
	void deletePropriedadePadraoById(int propriedadeId) throws SQLException;
	void deletePropriedadeBlById(int propriedadeId) throws SQLException;
	void deletePropriedadeBlPadraoById(int propriedadeId) throws SQLException;
	void deletePropriedadeClasseBlById(int propriedadeId) throws SQLException;
	void deletePropriedadeClasseBlPadraoById(int propriedadeId) throws SQLException;
	void deletePropriedadeOpcaoById(int propriedadeId) throws SQLException;
	void deletePropriedadeClasseById(int propriedadeId) throws SQLException;
	/**
	 * Five boolean flags and several String fields come in a fixed order, and the compiler cannot
	 * detect a swapped pair of the same type.
	 */
	void updatePropriedadeClasse(int propriedadeId, String nome, boolean obrigatorio, String nome1, String caption, String classes, boolean expandido, boolean temBloqueio, boolean multiplo, String valor, boolean modificado) throws SQLException;
	boolean updateOrSetUserPreferences(String login, UUID transId, String key, String value) throws SQLException;
	boolean resetUserPreferences(String login, UUID transId, String key) throws SQLException;
	List<Object[]> loadUserPreferences(String login, UUID transId) throws SQLException;
	List<UUID> queryBlocoClasses(String nome, String classe) throws SQLException;
	IDataMap querymBlocoClasse(UUID bloqueioId) throws SQLException;
	List<IDataMap> querymBlocoControles(UUID bloqueioId) throws SQLException;
	List<IDataMap> querymBlocoPropriedadesC(UUID bloqueioId) throws SQLException;
	List<IDataMap> querymBlocoLayouts(UUID bloqueioId) throws SQLException;
	List<IDataMap> querymBlocoPropriedadesL(UUID bloqueioId) throws SQLException;
	List<IDataMap> querymBlocoDatas(UUID bloqueioId) throws SQLException;
	void deleteControle(UUID controleId) throws SQLException;
	void deletePropriedadeControle(UUID controleId) throws SQLException;
	/**
	 * Shares its name with deleteTransacaoAlteracao(UUID, PadTela); leaving out the PadTela
	 * selects this one-argument form.
	 */
	void deleteTransacaoAlteracao(UUID transacaoId) throws SQLException;
	/**
	 * id is a String in this method, not a UUID, so a UUID value must be converted before the
	 * call.
	 */
	List<Map<String, Object>> queryPageFromPadrao(String menu, String id) throws SQLException;
	List<String> queryPadroesToApp(String nome) throws SQLException;
	/**
	 * aplicacaoId is a String in this pair of methods, unlike the Integer aplicacaoId used
	 * elsewhere in this interface.
	 */
	boolean isTransacaoExcluida(String nome, String login, String aplicacaoId) throws SQLException;
	void deleteTransacaoExcluida(String nome, String login, String aplicacaoId) throws SQLException;
}
