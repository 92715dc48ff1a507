package techne;

/** 
 * Classe para retorno da chamada a um método de entidade.
 */
public class RetVal {
	private String mensagem;
	private boolean erro;

	public RetVal (boolean erro, String mensagem) {
		this.erro = erro;
		// A null or blank message becomes "", so getMensagem never returns null.
		this.mensagem = (mensagem == null || mensagem.trim().isEmpty() ? "" : mensagem);
	}

	/** Traz o valor como uma string em JSON. */
	public String toJSON() {
		// erro is written as an unquoted boolean, and the message goes through DataLib.jsonQuote.
		return "{erro:" + erro + ",msg:" + DataLib.jsonQuote(mensagem) + '}';
	}

	/**
	 * Retorna a mensagem
	 * @return the mensagem
	 */
	public String getMensagem() {
		return mensagem;
	}

	/**
	 * Retorna o indicador de erro
	 * @return the erro
	 */
	public boolean isErro() {
		return erro;
	}

	/** Fábrica que retorna um RetVal tipificado como erro. */
	public static RetVal erro(String mensagem) {
		return new RetVal(true, mensagem);
	}
	
	/** Retorno de sucesso compartilhado, sem mensagem. */
	public final static RetVal OK = new RetVal(false,"");

}
