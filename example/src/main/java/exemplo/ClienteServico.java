package exemplo;

import java.util.Collections;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.springframework.stereotype.Service;

import techne.cronos.annotation.ColumnType;
import techne.cronos.annotation.FillMethodColumn;
import techne.cronos.annotation.FillMethodEntity;
import techne.cronos.annotation.InsertMethod;

/**
 * Serviço do exemplo, do tipo que os recursos /java/reflection descrevem ao assistente de páginas
 * (wizardServicePackages): métodos de preenchimento achados pelo id da anotação e as colunas que devolvem.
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
	}

	@FillMethodEntity(id = "clientes", entityClass = Cliente.class)
	public List<Cliente> listar() {
		return Collections.emptyList();
	}

	@FillMethodEntity(id = "cliente", entityClass = Cliente.class)
	public Object buscar(Long id) {
		return null;
	}

	@FillMethodColumn(id = "resumo", columns = { @techne.cronos.annotation.Column(name = "TOTAL", type = ColumnType.DECIMAL),
			@techne.cronos.annotation.Column(name = "MES", type = ColumnType.VARCHAR, length = 7) })
	public List<Object[]> resumir() {
		return Collections.emptyList();
	}

	@InsertMethod(fillMethodId = "clientes")
	public void inserir(Cliente cliente) {
	}
}
