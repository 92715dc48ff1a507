/*
 * Mutable holder for one column-description row, copied by position from an object array.
 */
package techne.cronos;

public class DataColumn {
	private String aplicacao;
	private String versao;
	private String dataTable;
	private String dataColumn;
	private String nome;
	private String caption;
	/**
	 * Expects at least six elements in the order aplicacao, versao, dataTable, dataColumn, nome,
	 * caption. Each must be a String or null, or the cast throws ClassCastException; a shorter
	 * array throws ArrayIndexOutOfBoundsException.
	 */
	public DataColumn(Object[] row) {
		aplicacao=(String)row[0];
		versao=(String)row[1];
		dataTable=(String)row[2];
		dataColumn=(String)row[3];
		nome=(String)row[4];
		caption=(String)row[5];
	}
	public String getAplicacao() {
		return aplicacao;
	}
	public void setAplicacao(String aplicacao) {
		this.aplicacao = aplicacao;
	}
	public String getVersao() {
		return versao;
	}
	public void setVersao(String versao) {
		this.versao = versao;
	}
	public String getDataTable() {
		return dataTable;
	}
	public void setDataTable(String dataTable) {
		this.dataTable = dataTable;
	}
	public String getDataColumn() {
		return dataColumn;
	}
	public void setDataColumn(String dataColumn) {
		this.dataColumn = dataColumn;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public String getCaption() {
		return caption;
	}
	public void setCaption(String caption) {
		this.caption = caption;
	}
}
