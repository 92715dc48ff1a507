package techne.cronos;

import techne.DataLib;

public class Modulo {
	private String aplicacao;
	private String versao;
	private String modulo;
	private String descricao;
	private Integer ordemTab;
	/**
	 * rec holds aplicacao, versao, modulo, descricao and ordemtab; ordemtab is coerced to Integer
	 * and the others to String by DataLib.fixType.
	 */
	public Modulo(Object[] rec) {
		aplicacao = DataLib.fixType(rec[0],String.class);
		versao = DataLib.fixType(rec[1],String.class);
		modulo = DataLib.fixType(rec[2],String.class);
		descricao = DataLib.fixType(rec[3],String.class);
		ordemTab = DataLib.fixType(rec[4],Integer.class);
	}
	public String getAplicacao() {
		return aplicacao;
	}
	public String getVersao() {
		return versao;
	}
	public String getModulo() {
		return modulo;
	}
	public String getDescricao() {
		return descricao;
	}
	public Integer getOrdemTab() {
		return ordemTab;
	}
}
