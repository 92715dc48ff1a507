package exemplo;

/**
 * Controlador da página cadastro/clientes: o método Java que o link "lnkSaudar" executa pela
 * rotina CLIENTES.SAUDAR (EX_ROTINA: "java: exemplo.ClientesController.saudar(String nome)").
 */
public class ClientesController {

	public String saudar(String nome) {
		if (nome == null || nome.trim().isEmpty()) {
			return "Olá!";
		}
		return String.format("Olá, %s!", nome.trim());
	}
}
