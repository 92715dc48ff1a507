package exemplo;

import java.util.LinkedHashMap;
import java.util.Map;

import techne.TechneApplicationException;
import techne.control.description.parameter.EventParameters;
import techne.control.description.response.EventResponse;

/**
 * Controlador das páginas de cadastro: o método Java que o link "lnkSaudar" executa pela rotina
 * CLIENTES.SAUDAR (EX_ROTINA: "java: exemplo.ClientesController.saudar(String nome)") e o
 * eventHandler dos controles da página cadastro/objetos.
 */
public class ClientesController {

	public String saudar(String nome) {
		if (nome == null || nome.trim().isEmpty()) {
			return "Olá!";
		}
		return String.format("Olá, %s!", nome.trim());
	}

	/**
	 * Responde aos eventos (_event) dos controles: o nome do evento, o controle (_id) e o que as
	 * tabelas do exemplo dizem do valor do controle (_value).
	 */
	public EventResponse evento(EventParameters parametros) {
		String evento = parametros.getEvent().getName();
		String valor = parametros.get("_value");
		Map<String, Object> dados = new LinkedHashMap<>();
		dados.put("evento", evento);
		dados.put("controle", parametros.get("_id"));
		switch (evento) {
		case "click":
		case "enterEdit":
			// a linha escolhida na grade, o registro aberto no painel
			Object[] cliente = Banco.linha("SELECT C.NOME, (SELECT COUNT(*) FROM PEDIDO P WHERE P.CLIENTE_ID = C.ID) FROM CLIENTE C WHERE C.ID = ?",
					codigo(valor));
			if (cliente == null) {
				throw new TechneApplicationException(String.format("Cliente inexistente: %s", valor));
			}
			dados.put("cliente", cliente[0]);
			dados.put("pedidos", cliente[1]);
			break;
		case "change":
			// a categoria escolhida na lista
			Object[] categoria = Banco.linha("SELECT C.NOME, (SELECT COUNT(*) FROM CLIENTE L WHERE L.CATEGORIA_ID = C.ID) FROM CATEGORIA C WHERE C.ID = ?",
					codigo(valor));
			if (categoria == null) {
				throw new TechneApplicationException(String.format("Categoria inexistente: %s", valor));
			}
			dados.put("categoria", categoria[0]);
			dados.put("clientes", categoria[1]);
			break;
		case "enterInsert":
			// o valor inicial da categoria de um cliente novo: a que tem mais clientes
			Object[] maisComum = Banco.linha("SELECT CATEGORIA_ID FROM CLIENTE WHERE CATEGORIA_ID IS NOT NULL "
					+ "GROUP BY CATEGORIA_ID ORDER BY COUNT(*) DESC, CATEGORIA_ID");
			dados.put("categoriaId", maisComum == null ? null : maisComum[0]);
			break;
		default:
			// commit, response, closePopup: o estado do cadastro depois da gravação ou da janela
			dados.put("clientes", Banco.linha("SELECT COUNT(*) FROM CLIENTE")[0]);
			dados.put("pedidos", Banco.linha("SELECT COUNT(*) FROM PEDIDO")[0]);
		}
		EventResponse resposta = new EventResponse();
		resposta.setData(dados);
		return resposta;
	}

	private static Long codigo(String valor) {
		try {
			return Long.valueOf(valor.trim());
		} catch (NullPointerException | NumberFormatException e) {
			throw new TechneApplicationException(String.format("Código inválido: %s", valor));
		}
	}
}
