/*
 * Holder for one data-table row; unlike DataColumn it has no setters, so its values are fixed at
 * construction.
 */
package techne.cronos;

public class DataTable {
	private String aplicacao;
	private String versao;
	private String dataTable;
	private String tabPrincipal;
	private String sqlSelect;
	private String nome;
	private String caption;
	/**
	 * Reads elements 0 to 6 by position, each cast to String; for example sqlSelect is element 4
	 * and caption element 6.
	 */
	public DataTable(Object[] row) {
		aplicacao=(String)row[0];
		versao=(String)row[1];
		dataTable=(String)row[2];
		tabPrincipal=(String)row[3];
		sqlSelect=(String)row[4];
		nome=(String)row[5];
		caption=(String)row[6];
	}
	public String getAplicacao() {
		return aplicacao;
	}
	public String getVersao() {
		return versao;
	}
	public String getDataTable() {
		return dataTable;
	}
	public String getTabPrincipal() {
		return tabPrincipal;
	}
	public String getSqlSelect() {
		return sqlSelect;
	}
	public String getNome() {
		return nome;
	}
	public String getCaption() {
		return caption;
	}
}
