/*
 * Describes a transaction by application, module, code, title and a searchable flag. It can be
 * built directly or from a positional Object array, and it offers a predicate that matches
 * transactions by module and code.
 */
package techne.cronos;

import techne.StrLib;
import techne.library.Predicate;

public class Transacao {

	private String aplicacao;
	private String modulo;
	private String transacao;
	private String titulo;
	private Boolean searchable;

	public Transacao(String aplicacao, String modulo, String transacao,
			String titulo) {
		this.aplicacao = aplicacao;
		this.modulo = modulo;
		this.transacao = transacao;
		this.titulo = titulo;
		this.searchable = true;
	}

	public Transacao(String aplicacao, String modulo, String transacao,
			String titulo, Boolean searchable) {
		this.aplicacao = aplicacao;
		this.modulo = modulo;
		this.transacao = transacao;
		this.titulo = titulo;
		this.searchable = searchable;
	}

	/**
	 * Reads positions 0–2 as application, module and code. A blank title at position 3 falls back
	 * to the code, and searchable is false only when position 4 is exactly "false". For example,
	 * {"a","m","T1","","false"} gives title T1 and not searchable, while a 3-element array gives
	 * title T1 and searchable true.
	 */
	public Transacao(Object[] rec) {
		this.aplicacao = (String) rec[0];
		this.modulo = (String) rec[1];
		this.transacao = (String) rec[2];
		if (rec.length >= 5) {
			this.titulo = !StrLib.isEmpty((String) rec[3]) ? (String) rec[3]
					: (String) rec[2];
			this.searchable = StrLib.isEmpty((String) rec[4])
					|| !((String) rec[4]).equals("false");
		} else {
			this.titulo = (rec.length == 4 && !StrLib.isEmpty((String) rec[3])) ? (String) rec[3]
					: (String) rec[2];
			this.searchable = true;
		}
	}

	public String getAplicacao() {
		return aplicacao;
	}

	public void setAplicacao(String aplicacao) {
		this.aplicacao = aplicacao;
	}

	public String getModulo() {
		return modulo;
	}

	public void setModulo(String modulo) {
		this.modulo = modulo;
	}

	public String getTransacao() {
		return transacao;
	}

	public void setTransacao(String transacao) {
		this.transacao = transacao;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public Boolean isSearchable() {
		return searchable;
	}

	public void setSearchble(Boolean searchable) {
		this.searchable = searchable;
	}

	@Override
	public String toString() {
		return String.format("%s.%s.%s", aplicacao, modulo, transacao);
	}

	/**
	 * Ignores aplicacao. Both arguments must be non-null because equals is called on them, while a
	 * transaction with null fields simply fails to match.
	 */
	public static Predicate<Transacao> getEqualsPredicate(final String modulo,
			final String transacao) {
		return new Predicate<Transacao>() {
			@Override
			public boolean apply(Transacao t) {
				return modulo.equals(t.getModulo())
						&& transacao.equals(t.getTransacao());
			}
		};
	}
}
