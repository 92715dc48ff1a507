package exemplo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.springframework.stereotype.Service;

import techne.TechneApplicationException;
import techne.control.description.PartialList;
import techne.control.description.QueryAttributes;
import techne.cronos.annotation.ColumnType;
import techne.cronos.annotation.DeleteMethod;
import techne.cronos.annotation.FillMethodColumn;
import techne.cronos.annotation.FillMethodEntity;
import techne.cronos.annotation.InsertMethod;
import techne.cronos.annotation.UpdateMethod;

/**
 * Serviço do exemplo sobre as tabelas CLIENTE e PEDIDO, pela conexão da aplicação (Banco). É o tipo
 * que os recursos /java/reflection descrevem ao assistente de páginas (wizardServicePackages) e o
 * bean da página cadastro/objetos: a grade (fillMethod com QueryAttributes), o painel de registro
 * (insertMethod, updateMethod, deleteMethod) e a caixa de pesquisa (searchMethod, getMethod).
 */
@Service
public class ClienteServico {

	@Entity
	@Table(name = "CLIENTE", schema = "PUBLIC")
	public static class Cliente {
		@Column(name = "ID", nullable = false)
		private Long id;
		@Column(name = "NOME", length = 80)
		private String nome;
		@Column(name = "EMAIL", length = 80)
		private String email;
		@Column(name = "CATEGORIA_ID")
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

		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public Long getCategoriaId() {
			return categoriaId;
		}

		public void setCategoriaId(Long categoriaId) {
			this.categoriaId = categoriaId;
		}

		static final String SELECT = "SELECT ID, NOME, EMAIL, CATEGORIA_ID FROM CLIENTE";

		static List<Cliente> de(List<Object[]> linhas) {
			List<Cliente> clientes = new ArrayList<>();
			for (Object[] linha : linhas) {
				Cliente c = new Cliente();
				c.id = Banco.longo(linha[0]);
				c.nome = (String) linha[1];
				c.email = (String) linha[2];
				c.categoriaId = Banco.longo(linha[3]);
				clientes.add(c);
			}
			return clientes;
		}

		/** A coluna de uma propriedade da grade, só as conhecidas (nada do pedido entra no SQL). */
		static String coluna(String propriedade) {
			Map<String, String> colunas = new LinkedHashMap<>();
			colunas.put("id", "ID");
			colunas.put("nome", "NOME");
			colunas.put("email", "EMAIL");
			colunas.put("categoriaId", "CATEGORIA_ID");
			String coluna = colunas.get(propriedade);
			return coluna != null ? coluna : "NOME";
		}

		/** Uma página da consulta: ordem, início e tamanho de QueryAttributes (tamanho 0: tudo). */
		static PartialList<Cliente> pagina(String where, QueryAttributes qa, Object... parametros) {
			String ordem = qa == null ? "NOME" : coluna(qa.getSort()) + (qa.isSortDescending() ? " DESC" : "");
			int inicio = qa == null ? 0 : Math.max(qa.getStart(), 0);
			int tamanho = qa == null || qa.getCount() <= 0 ? Integer.MAX_VALUE : qa.getCount();
			Object total = Banco.linha("SELECT COUNT(*) FROM CLIENTE" + where, parametros)[0];
			Object[] pagina = Arrays.copyOf(parametros, parametros.length + 2);
			pagina[parametros.length] = tamanho;
			pagina[parametros.length + 1] = inicio;
			List<Object[]> linhas = Banco.consulta(SELECT + where + " ORDER BY " + ordem + ", ID LIMIT ? OFFSET ?", pagina);
			return new PartialList<>(de(linhas), inicio, ((Number) total).intValue());
		}

		/** As regras do cadastro; o texto da exceção é a resposta do painel. */
		void valida() {
			nome = Banco.exige(nome, "Informe o nome do cliente.");
			if (email != null && !email.isEmpty() && !email.contains("@")) {
				throw new TechneApplicationException(String.format("E-mail inválido: %s", email));
			}
			if (categoriaId != null && Banco.linha("SELECT ID FROM CATEGORIA WHERE ID = ?", categoriaId) == null) {
				throw new TechneApplicationException(String.format("Categoria inexistente: %d", categoriaId));
			}
		}
	}

	/** Os clientes, página e ordem pedidas pela grade. */
	@FillMethodEntity(id = "clientes", entityClass = Cliente.class)
	public PartialList<Cliente> listar(QueryAttributes qa) {
		return Cliente.pagina("", qa);
	}

	/** O cliente do código, ou null. */
	@FillMethodEntity(id = "cliente", entityClass = Cliente.class)
	public Cliente buscar(Long id) {
		List<Cliente> clientes = Cliente.de(Banco.consulta(Cliente.SELECT + " WHERE ID = ?", id));
		return clientes.isEmpty() ? null : clientes.get(0);
	}

	/** Os clientes cujo nome contém o texto, sem distinção de caixa. */
	public PartialList<Cliente> pesquisar(String texto, QueryAttributes qa) {
		return Cliente.pagina(" WHERE UPPER(NOME) LIKE ?", qa, "%" + (texto == null ? "" : texto.trim().toUpperCase()) + "%");
	}

	/** O total dos pedidos de cada mês (TOTAL, MES "aaaa-mm"), do mais antigo ao mais novo. */
	@FillMethodColumn(id = "resumo", columns = { @techne.cronos.annotation.Column(name = "TOTAL", type = ColumnType.DECIMAL),
			@techne.cronos.annotation.Column(name = "MES", type = ColumnType.VARCHAR, length = 7) })
	public List<Map<String, Object>> resumir() {
		List<Map<String, Object>> meses = new ArrayList<>();
		for (Object[] linha : Banco.consulta("SELECT SUM(VALOR), FORMATDATETIME(DATA, 'yyyy-MM') MES FROM PEDIDO GROUP BY MES ORDER BY MES")) {
			Map<String, Object> mes = new LinkedHashMap<>();
			mes.put("TOTAL", linha[0]);
			mes.put("MES", linha[1]);
			meses.add(mes);
		}
		return meses;
	}

	/** Grava o cliente novo e o devolve como ficou (com o código gerado). */
	@InsertMethod(fillMethodId = "clientes")
	public Cliente inserir(Cliente cliente) {
		cliente.valida();
		Long id = Banco.insere("INSERT INTO CLIENTE (NOME, EMAIL, CATEGORIA_ID) VALUES (?, ?, ?)", cliente.getNome(),
				cliente.getEmail(), cliente.getCategoriaId());
		return buscar(id);
	}

	/** Grava as alterações do cliente do código e o devolve como ficou. */
	@UpdateMethod(fillMethodId = "clientes")
	public Cliente alterar(Cliente cliente) {
		cliente.valida();
		if (Banco.executa("UPDATE CLIENTE SET NOME = ?, EMAIL = ?, CATEGORIA_ID = ? WHERE ID = ?", cliente.getNome(), cliente.getEmail(),
				cliente.getCategoriaId(), cliente.getId()) == 0) {
			throw new TechneApplicationException(String.format("Cliente inexistente: %s", cliente.getId()));
		}
		return buscar(cliente.getId());
	}

	/** Remove o cliente do código (e os seus pedidos). */
	@DeleteMethod(fillMethodId = "clientes")
	public void excluir(Cliente cliente) {
		Banco.executa("DELETE FROM PEDIDO WHERE CLIENTE_ID = ?", cliente.getId());
		if (Banco.executa("DELETE FROM CLIENTE WHERE ID = ?", cliente.getId()) == 0) {
			throw new TechneApplicationException(String.format("Cliente inexistente: %s", cliente.getId()));
		}
	}
}
