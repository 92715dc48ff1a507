package techne.control;

import techne.control.base.Controle;

/**
 * Para cada elemento da lista cria um componente hyperLink cujo atributo text recebe o conteúdo.
 */
public class HyperLinkList extends Controle {

	/**
	 * Unnamed instance; a null name is passed on to Controle.
	 */
	public HyperLinkList() {
		this(null);
	}

	public HyperLinkList(String nome) {
		super(nome);
	}

}
