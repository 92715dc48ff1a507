package techne.rest.service.wizard;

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
 * A service class of the kind that the /java/reflection resources describe to the page wizard:
 * fill methods found by their annotation id, and the columns of what they return.
 */
@Service
public class ClienteServico {

	@Entity
	@Table(name = "CLIENTE", schema = "PUBLIC")
	public static class Cliente {
		@Column(name = "ID", nullable = false)
		private Long id;
		@Column(name = "NOME", length = 40)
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
