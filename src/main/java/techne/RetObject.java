package techne;

/** Classe para retorno de um objeto de uma chamada a um método de entidade. */
public class RetObject extends RetVal {
	private Object valor;

	/**
	 * A result that carries a value is never an error.
	 */
	public RetObject(Object valor, String mensagem) {
		super(false, mensagem);
		this.valor = valor;
	}

	public RetObject(Object valor) {
		this(valor, "");
	}

	/**
	 * Error-only constructor: erro must be true or IllegalArgumentException is thrown, and the
	 * value stays null.
	 */
	public RetObject(String mensagem, boolean erro) {
		super(true, mensagem);
		if (!erro) throw new IllegalArgumentException();
		this.valor = null;
	}

	public Object getValor() {
		return valor;
	}

}
