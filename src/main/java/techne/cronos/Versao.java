/*
 * Turns one five-column result row into a read-only value object; the constructor reads positions
 * 0 to 4 in a fixed order, so a shorter array throws ArrayIndexOutOfBoundsException and a
 * reordered query fills the wrong fields.
 */
package techne.cronos;

import techne.DataLib;

public class Versao {
	private String aplicacao;
	private String versao;
	private String nome;
	private String congelada;
	private String loadinfo;
	/**
	 * rec holds aplicacao, versao, nome, congelada and loadinfo, each coerced to String by
	 * DataLib.fixType.
	 */
	public Versao(Object[] rec) {
		aplicacao = DataLib.fixType(rec[0],String.class);
		versao = DataLib.fixType(rec[1],String.class);
		nome = DataLib.fixType(rec[2],String.class);
		congelada = DataLib.fixType(rec[3],String.class);
		loadinfo = DataLib.fixType(rec[4],String.class);
	}
	public String getAplicacao() {
		return aplicacao;
	}
	public String getVersao() {
		return versao;
	}
	public String getNome() {
		return nome;
	}
	public String getCongelada() {
		return congelada;
	}
	public String getLoadinfo() {
		return loadinfo;
	}
}
