/*
 * Implements IPropriedadeLayout by delegating each call to an ILayoutConnection. Text values are
 * HTML-escaped with Encoder before writes and unescaped with Decoder after reads, so callers work
 * with plain text. Only value-like arguments are transformed; names, ids, types and flags pass
 * through unchanged. The ClassePropriedadeOpcao query and insert pass through with no encoding in
 * either direction.
 */
package techne.layout.propriedade;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import techne.IDataMap;
import techne.control.base.ClassePropriedadeOpcao;
import techne.cronos.PadTela;
import techne.layout.db.ILayoutConnection;
import techne.layout.db.IPropriedadeLayout;

/**
 * Encapsula o acesso ao DB para tratamento de propriedades.
 * As colunas de retorno passa por parse de textos compridos -> strings -> parse especial de HTML.
 *  TODO checar se ha outras implementacoes presa a IPropriedadeLayout que possa ser unificada com esta.
 */
public class PropriedadeLayoutDbWrapper implements IPropriedadeLayout
{
	private ILayoutConnection cn;

	public PropriedadeLayoutDbWrapper(ILayoutConnection cn)
	{
		this.cn = cn;
	}

	@Override
	public String queryValorPropriedade(UUID transId, String controle, int propriedade) throws SQLException
	{
		String value = cn.queryValorPropriedade(transId, controle, propriedade);
		// Stored text comes back escaped; for example a&lt;b is returned here as a<b.
		return Decoder.decode(value);
	}

	@Override
	public String queryValorPropriedadePadrao(UUID transId, String controle, int propriedade, String padrao) throws SQLException
	{
		String value = cn.queryValorPropriedadePadrao(transId, controle, propriedade, padrao);
		return Decoder.decode(value);
	}

	@Override
	public List<IDataMap> querymClassesPropriedades() throws SQLException
	{
		List<IDataMap> recs = cn.querymClassesPropriedades();
		// Only the valordefault column of each record is decoded, Clob values included; other
		// columns are returned as the connection gave them.
		return Decoder.decode(recs, "valordefault");
	}

	@Override
	public List<ClassePropriedadeOpcao> queryClassePropriedadeOpcoes(String idPropriedade) throws SQLException
	{
		// TODO make return IDataMap
		return cn.queryClassePropriedadeOpcoes(idPropriedade);
	}

	@Override
	public void insertPropriedadeClasseOpcao(ClassePropriedadeOpcao cpi) throws SQLException
	{
		cn.insertPropriedadeClasseOpcao(cpi);
	}

	@Override
	public void insertPropriedade(UUID transId, String controle, int propriedade, String valorOriginal, String valor) throws SQLException
	{
		// Both the current and original values are escaped, so an insert followed by
		// queryValorPropriedade returns the text given here.
		valor = Encoder.encode(valor);
		valorOriginal = Encoder.encode(valorOriginal);
		cn.insertPropriedade(transId, controle, propriedade, valorOriginal, valor);
	}

	@Override
	public void insertPropriedadeBl(UUID transId, String controle, String blocoControle, int propriedadeclassebl, String valor, String valorOriginal) throws SQLException
	{
		valor = Encoder.encode(valor);
		valorOriginal = Encoder.encode(valorOriginal);
		// Arguments are forwarded in the order received, valor before valorOriginal, which differs
		// from insertPropriedade's order.
		cn.insertPropriedadeBl(transId, controle, blocoControle, propriedadeclassebl, valor, valorOriginal);
	}

	@Override
	public void insertPropriedadeBlPadrao(UUID transId, String controle, String blocoControle, int propriedadeclassebl, PadTela padrao, String valor) throws SQLException
	{
		valor = Encoder.encode(valor);
		cn.insertPropriedadeBlPadrao(transId, controle, blocoControle, propriedadeclassebl, padrao, valor);
	}

	@Override
	public void insertPropriedadePadrao(UUID transId, String controle, int propriedade, PadTela padrao, String valor) throws SQLException {
		valor = Encoder.encode(valor);
		cn.insertPropriedadePadrao(transId, controle, propriedade, padrao, valor);
	}

	@Override
	public int insertPropriedadeClasse(UUID classe, String nome, boolean requerido, String tipo, String nivelCustom, String valorDefault, boolean multiline, boolean text, boolean persistInFile, String dbaccess, boolean event, String descricao) throws SQLException
	{
		// Only the default value and the description are escaped; the connection's int result is
		// returned unchanged.
		valorDefault = Encoder.encode(valorDefault);
		descricao = Encoder.encode(descricao);
		return cn.insertPropriedadeClasse(classe, nome, requerido, tipo, nivelCustom, valorDefault, multiline, text, persistInFile, dbaccess, event, descricao);
	}

	@Override
	public void insertPropriedadeClasseBl(UUID classe, String blocoControleNome, int propriedadeClasse, String valor) throws SQLException {
		valor = Encoder.encode(valor);
		cn.insertPropriedadeClasseBl(classe, blocoControleNome, propriedadeClasse, valor);
	}

	@Override
	public void insertPropriedadeClasseBlPadrao(UUID classe, String controleNome, int propriedadeId, String proposedValor, PadTela padrao) throws SQLException {
		// The proposed value is escaped like the other block-level values before the
		// pattern-specific row is written.
		proposedValor = Encoder.encode(proposedValor);
		cn.insertPropriedadeClasseBlPadrao(classe, controleNome, propriedadeId, proposedValor, padrao);
	}

	@Override
	public void updatePropriedade(UUID transId, String controle, int propriedade, String valor) throws SQLException {
		// Updates escape the new value the same way inserts do, keeping stored text uniformly
		// encoded for Decoder.
		valor = Encoder.encode(valor);
		cn.updatePropriedade(transId, controle, propriedade, valor);
	}
}
