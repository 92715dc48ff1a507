/*
 * Holds one row read as an object array: element 0 is converted to Integer by DataLib.fixType, and
 * element 1 is cast to String.
 */
package techne.cronos;

import techne.DataLib;

public class Aplicacao {
	private Integer aplicacaoId;
	private String aplicacao;
	public Aplicacao(Object[] rec) {
		aplicacaoId = DataLib.fixType(rec[0],Integer.class);
		aplicacao = (String)rec[1];
	}
	public Integer getAplicacaoId() {
		return aplicacaoId;
	}
	public void setAplicacaoId(Integer aplicacaoId) {
		this.aplicacaoId = aplicacaoId;
	}
	public String getAplicacao() {
		return aplicacao;
	}
	public void setAplicacao(String aplicacao) {
		this.aplicacao = aplicacao;
	}
}
