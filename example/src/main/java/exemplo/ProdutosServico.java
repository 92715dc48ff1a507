package exemplo;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import techne.DataMap;

/**
 * Bean da grade editável "grdProdutosBean" da página cadastro/controles: cada registro do lote
 * chega como um DataMap (chaves = fieldTarget das colunas) e é gravado na tabela PRODUTO pela
 * conexão da aplicação no pedido.
 */
public class ProdutosServico {

	public void inserir(DataMap produto) throws SQLException {
		executar("INSERT INTO PRODUTO (ID, NOME, CATEGORIA_ID) VALUES (?, ?, ?)",
				produto.get("ID"), produto.get("NOME"), produto.get("CATEGORIA_ID"));
	}

	public void alterar(DataMap produto) throws SQLException {
		executar("UPDATE PRODUTO SET NOME = ?, CATEGORIA_ID = ? WHERE ID = ?",
				produto.get("NOME"), produto.get("CATEGORIA_ID"), produto.get("ID"));
	}

	public void excluir(DataMap produto) throws SQLException {
		executar("DELETE FROM PRODUTO WHERE ID = ?", produto.get("ID"));
	}

	private static void executar(String sql, Object... parametros) throws SQLException {
		try (PreparedStatement st = Banco.prepara(sql, parametros)) {
			if (st.executeUpdate() != 1) {
				throw new SQLException(String.format("Produto não encontrado: %s", parametros[parametros.length - 1]));
			}
		}
	}
}
