package exemplo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import techne.TechneApplicationException;

/**
 * Bean da página cadastro/objetos para categorias e produtos (tabelas CATEGORIA, PRODUTO e PEDIDO),
 * pela conexão da aplicação (Banco): a lista suspensa de objetos, os formulários e o painel de
 * texto.
 */
public class ObjetosServico {

	public static class Categoria {
		private Long id;
		private String nome;
		private Long clientes;

		public Long getId() {
			return id;
		}

		public void setId(Long id) {
			this.id = id;
		}

		public String getNome() {
			return nome;
		}

		public void setNome(String nome) {
			this.nome = nome;
		}

		/** Quantos clientes a categoria tem. */
		public Long getClientes() {
			return clientes;
		}

		public void setClientes(Long clientes) {
			this.clientes = clientes;
		}
	}

	public static class Produto {
		private Long id;
		private String nome;
		private BigDecimal preco;
		private Long categoriaId;

		public Long getId() {
			return id;
		}

		public void setId(Long id) {
			this.id = id;
		}

		public String getNome() {
			return nome;
		}

		public void setNome(String nome) {
			this.nome = nome;
		}

		public BigDecimal getPreco() {
			return preco;
		}

		public void setPreco(BigDecimal preco) {
			this.preco = preco;
		}

		public Long getCategoriaId() {
			return categoriaId;
		}

		public void setCategoriaId(Long categoriaId) {
			this.categoriaId = categoriaId;
		}
	}

	/** O pedido de reajuste do formulário: categoria e percentual. */
	public static class Reajuste {
		private Long categoriaId;
		private BigDecimal percentual;

		public Long getCategoriaId() {
			return categoriaId;
		}

		public void setCategoriaId(Long categoriaId) {
			this.categoriaId = categoriaId;
		}

		public BigDecimal getPercentual() {
			return percentual;
		}

		public void setPercentual(BigDecimal percentual) {
			this.percentual = percentual;
		}
	}

	/** As categorias por nome, cada uma com o número dos seus clientes. */
	public List<Categoria> categorias() {
		List<Categoria> categorias = new ArrayList<>();
		for (Object[] linha : Banco.consulta("SELECT C.ID, C.NOME, (SELECT COUNT(*) FROM CLIENTE L WHERE L.CATEGORIA_ID = C.ID) "
				+ "FROM CATEGORIA C ORDER BY C.NOME")) {
			Categoria c = new Categoria();
			c.id = Banco.longo(linha[0]);
			c.nome = (String) linha[1];
			c.clientes = Banco.longo(linha[2]);
			categorias.add(c);
		}
		return categorias;
	}

	/** O produto do código (nenhum sem código); um código inexistente é um erro com a sua mensagem. */
	public Produto buscarProduto(Long id) {
		if (id == null) {
			return null;
		}
		Object[] linha = Banco.linha("SELECT ID, NOME, PRECO, CATEGORIA_ID FROM PRODUTO WHERE ID = ?", id);
		if (linha == null) {
			throw new TechneApplicationException(String.format("Produto inexistente: %d", id));
		}
		Produto p = new Produto();
		p.id = Banco.longo(linha[0]);
		p.nome = (String) linha[1];
		p.preco = (BigDecimal) linha[2];
		p.categoriaId = Banco.longo(linha[3]);
		return p;
	}

	/** Grava nome e preço do produto; devolve a mensagem do formulário. */
	public String gravarProduto(Produto produto) {
		String nome = Banco.exige(produto.getNome(), "Informe o nome do produto.");
		if (produto.getPreco() == null || produto.getPreco().signum() < 0) {
			throw new TechneApplicationException("Informe um preço maior ou igual a zero.");
		}
		if (Banco.executa("UPDATE PRODUTO SET NOME = ?, PRECO = ? WHERE ID = ?", nome, produto.getPreco(), produto.getId()) == 0) {
			throw new TechneApplicationException(String.format("Produto inexistente: %s", produto.getId()));
		}
		return String.format("Produto %d gravado: %s, %s.", produto.getId(), nome, produto.getPreco().setScale(2, RoundingMode.HALF_UP));
	}

	/** Reajusta os preços dos produtos da categoria pelo percentual; devolve a mensagem. */
	public String reajustar(Reajuste reajuste) {
		if (reajuste.getCategoriaId() == null) {
			throw new TechneApplicationException("Informe a categoria.");
		}
		if (reajuste.getPercentual() == null) {
			throw new TechneApplicationException("Informe o percentual.");
		}
		BigDecimal fator = BigDecimal.ONE.add(reajuste.getPercentual().movePointLeft(2));
		int n = Banco.executa("UPDATE PRODUTO SET PRECO = ROUND(PRECO * ?, 2) WHERE CATEGORIA_ID = ?", fator, reajuste.getCategoriaId());
		return String.format("%d produto(s) da categoria %d reajustado(s) em %s%%.", n, reajuste.getCategoriaId(),
				reajuste.getPercentual().stripTrailingZeros().toPlainString());
	}

	/** O texto do painel: clientes, pedidos e total vendido da categoria. */
	public String resumoCategoria(Long categoria) {
		Object[] nome = Banco.linha("SELECT NOME FROM CATEGORIA WHERE ID = ?", categoria);
		if (nome == null) {
			throw new TechneApplicationException(String.format("Categoria inexistente: %s", categoria));
		}
		Object[] linha = Banco.linha("SELECT COUNT(DISTINCT L.ID), COUNT(P.ID), COALESCE(SUM(P.VALOR), 0) FROM CLIENTE L "
				+ "LEFT JOIN PEDIDO P ON P.CLIENTE_ID = L.ID WHERE L.CATEGORIA_ID = ?", categoria);
		return String.format("%s: %d cliente(s), %d pedido(s), total %s.", nome[0], ((Number) linha[0]).intValue(),
				((Number) linha[1]).intValue(), ((BigDecimal) linha[2]).setScale(2, RoundingMode.HALF_UP));
	}
}
