/*
 * Builds an ITableDescription for one data table from the layout metadata tables: the SQL SELECT
 * with its FROM/JOIN tree, the main table's name and read-only flag, and one column description
 * per data column. The private constructor loads the metadata rows the build needs into lists, one
 * query per metadata table. The find, children and parent helpers then walk those lists instead of
 * the database, except where getTabela and findColuna must reach a table or column of another
 * application or version. Rows are plain Object arrays indexed by the column order of the
 * constructor's SELECTs. Only the static create is public; it constructs and builds in one call.
 */
package techne.layout.db;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import techne.DataLib;
import techne.StrLib;
import techne.cronos.DataTable;
import techne.data.ConnectionBase;
import techne.data.description.AbstractTableDescription;
import techne.data.description.IColumnDescription;
import techne.data.description.ITableDescription;
import techne.data.description.ITypeDescription;

public class TableDescriptionCreator extends ConnectionBase {
	/**
	 * Application and version the cached lists are keyed to; tables and columns under any other
	 * pair are queried on demand.
	 */
	private String aplicacao;
	private String versao;
	private DataTable dataTable;
	
	/**
	 * Cached metadata rows, filled once by the constructor; each array follows its SELECT's column
	 * order, e.g. a dttabela row is aplicacao, versao, datatable, tabalias, chtabalias, fk,
	 * todascolunas at indexes 0 to 6.
	 */
	private List<Object[]> rowsDttabela;
	private List<Object[]> rowsDtcoluna;
	private List<Object[]> rowsFk;
	private List<Object[]> rowsFkcomp;
	private List<Object[]> rowsTabela;
	private List<Object[]> rowsColuna;
	private List<Object[]> rowsTabelanome;
	private List<Object[]> rowsColunanome;
	
	public static ITableDescription create(ConnectionBase db, String aplicacao, String versao, DataTable dataTable) throws SQLException {
		// All metadata queries run in the constructor first, so every later lookup reads the
		// cached lists; an SQLException from any of them aborts the build.
		return new TableDescriptionCreator(db, aplicacao, versao, dataTable).createTableDescription();
	}
	
	private ITableDescription createTableDescription() throws SQLException{
		// A read-only main table makes every column read-only, and a data table without a main
		// table is always read-only and uses its own name as table name.
		TableDescription tableDescription = new TableDescription();

		tableDescription.dataTable = dataTable.getDataTable();
		
		tableDescription.sqlSelect = geraSelect(false);
		
		String mainTable = dataTable.getTabPrincipal();

		tableDescription.mainTable = mainTable;
		
		boolean readOnly;
		
		if(mainTable != null){
			Object[] rowTabela = getParent_Datatable_Tabela();
			// Index 3 is readonly; anything other than "S", including null, leaves the table
			// writable.
			readOnly = "S".equals(rowTabela[3]);
			
			// Matches on table name and language only; index 4 of a tabelanome row is nome.
			Object[] rowTabelanome = findTabelanome((String)rowTabela[2], "pt-BR");

			tableDescription.tableName = rowTabelanome != null ? (String)rowTabelanome[4] : null;
		}else{ //sem tabela principal
			readOnly = true;
			tableDescription.tableName = dataTable.getDataTable(); 
		}
		
		// The main dttabela is the one with a null fk; its first four fields (application,
		// version, data table, alias) decide below which columns belong to the main table.
		Object[] rowDttabelaprincipal = getDttabelaPrincipal();
		List<Object[]> rowsChildren = getDataColumns();
		
		for(Object[] rowDtcoluna : rowsChildren){
			ColumnDescription columnDescription = new ColumnDescription(readOnly, rowDtcoluna);
			
			// The owning dttabela is found by alias; with no fk the column lives in the main
			// table, otherwise in the fk's primary-key table at index 6.
			Object[] rowDttabela = getParent_Dtcoluna_Dttabela(rowDtcoluna);
			
			String tabela;
			
			if(rowDttabela[5] == null)
				tabela = dataTable.getTabPrincipal();
			else{
				Object[] rowFk = getParent_Dttabela_Fk(rowDttabela);
				tabela = (String)rowFk[6];
			}
			
			// The caption lookup uses this creator's application and version with the owning table
			// and the column's real name (index 5), not its alias; index 8 is caption.
			Object[] rowColunanome = findColunanome(aplicacao, versao, tabela, (String)rowDtcoluna[5], "pt-BR");
			
			if(rowColunanome != null) columnDescription.columnCaption = (String)rowColunanome[8]; 
			
			// Compared case-insensitively, so an alias typed in another case still counts as the
			// main table; a column failing this is reported read-only.
			columnDescription.mainTable = ((String)rowDttabela[0]).equalsIgnoreCase((String)rowDttabelaprincipal[0]) &&
					((String)rowDttabela[1]).equalsIgnoreCase((String)rowDttabelaprincipal[1]) && ((String)rowDttabela[2]).equalsIgnoreCase((String)rowDttabelaprincipal[2]) &&
					((String)rowDttabela[3]).equalsIgnoreCase((String)rowDttabelaprincipal[3]);
			
			// Keys are lowercased to match getColumn; a later column whose id differs only in case
			// replaces the earlier value but keeps the earlier position.
			tableDescription.columnDescriptions.put(columnDescription.getId().toLowerCase(), columnDescription);
		}
		
		return tableDescription;
	}
	
	/**
	 * Lists the full column set of each dttabela marked todascolunas "S", in each table's column
	 * order, then every dtcoluna in its ordem. Example: tabalias C, coluna NOME, colalias NOME_CLI
	 * gives "c.nome NOME_CLI"; colalias NOME gives just "c.nome", since the comparison is
	 * case-sensitive.
	 */
	private String geraSelect(boolean wrapLines) throws SQLException {
		StringBuilder select = new StringBuilder();
		ArrayList<String> columns = new ArrayList<String>();

		for(Object[] rowDttabela : getChildren_Dttabela_Datatable()){
			if("S".equals(rowDttabela[6])){
				Object[] rowTabela = getTabela(rowDttabela);
				
				String lowerTabalias = ((String)rowDttabela[3]).toLowerCase();
				
				List<Object[]> rowsColuna = getChildren_Coluna_Tabela(rowTabela);
				
				for(Object[] rowColuna : rowsColuna)
					columns.add(lowerTabalias + "." + ((String)rowColuna[3]).toLowerCase());
			}
		}
		
		for(Object[] rowDtcoluna : getChildren_Dtcoluna_Datatable()){
			String tabAlias = (String)rowDtcoluna[3];
			String coluna = (String)rowDtcoluna[5];
			String colAlias = (String)rowDtcoluna[4];
			
			columns.add((tabAlias + "." + coluna).toLowerCase() + (colAlias.equals(coluna) ? "" : (" " + colAlias)));
		}

		select.append("SELECT " + StrLib.listToStr(columns, ", "));
		
		if(wrapLines)
			select.append("\r\n");
		
		String join = geraJoin(getDttabelaPrincipal(), wrapLines);
		
		// Continuation lines of the join tree are indented seven spaces.
		if(wrapLines) join = join.replace("\r\n", "\r\n       ");
		
		select.append(" FROM " + join);

		return select.toString();
	}

	/**
	 * With no fk this is the main table; otherwise the fk's primary-key table (fk indexes 4 to 6),
	 * taken from the cache when it belongs to this application and version and queried otherwise,
	 * in the same aplicacao, versao, tabela, readonly layout.
	 */
	private Object[] getTabela(Object[] rowDttabela) throws SQLException {
		if(rowDttabela[5] == null)
			return getParent_Datatable_Tabela();
		else {
			Object[] rowFk = getParent_Dttabela_Fk(rowDttabela);
			
			if(aplicacao.equals(rowFk[4]) && versao.equals(rowFk[5]))
				return findTabela((String)rowFk[4], (String)rowFk[5], (String)rowFk[6]);
			else
				return queryFirstRow(
					"SELECT aplicacao, versao, tabela, readonly FROM tabela WHERE aplicacao = ? AND versao = ? AND tabela = ?",
					new Object[] { rowFk[4], rowFk[5], rowFk[6] });
		}
	}

	private Object[] getDttabelaPrincipal() {
		// Returns null when no dttabela of this data table has a null fk.
		return findDttabela(dataTable.getAplicacao(), dataTable.getVersao(), dataTable.getDataTable(), null);
	}
	
	private String geraJoin(Object[] rowDTTabela, boolean wrapLines) throws SQLException {
		// Renders the dttabela tree rooted here: table name plus alias, then per child an INNER or
		// LEFT JOIN of the child's whole subtree followed by its ON, so grandchildren appear
		// before the child's ON. Example: root "pedido p" with an optional child c gives "pedido p
		// LEFT JOIN cliente c ON c.codigo = p.cliente".
		if(rowDTTabela == null) return "";
		
		Object[] rowTabela = getTabela(rowDTTabela);
		
		String tabela = ((String)rowTabela[2]).toLowerCase();
		
		// Without a distinct alias the lowercased table name qualifies the parent side of each
		// join condition.
		String tabAlias = dtTabelaAliasGiven(rowDTTabela) ? (String)rowDTTabela[3] : null;

		String result = tabela + (tabAlias != null ? (" " + tabAlias) : "");
		
		// Children are the dttabela rows whose chtabalias points at this row's tabalias.
		List<Object[]> rowsChildren = getChildren_Dttabela_Dttabela(rowDTTabela);

		for(Object[] rowChild : rowsChildren){
			Object[] rowFk = getParent_Dttabela_Fk(rowChild);
			boolean mandatoryChild = childIsMandatory(rowFk);
			
			if(wrapLines)
				result += "\r\n";
			else
				result += " ";
			
			result += (mandatoryChild ? "INNER" : "LEFT") + " JOIN ";

			String join = geraJoin(rowChild, wrapLines);
			
			// Nested lines are indented ten spaces, or eleven after INNER, the lengths of "LEFT
			// JOIN " and "INNER JOIN ".
			if(wrapLines) join = join.replace("\r\n", "\r\n          " + (mandatoryChild ? " " : ""));
						
			result += join;

			// The child side uses the child's tabalias (index 3), which equals its table name when
			// no alias was given.
			String joinEquality = getJoinEquality(rowFk, (String)rowChild[3], tabAlias == null ? tabela : tabAlias, wrapLines);

			if(wrapLines)
				result += "\r\nON " + joinEquality.replace("\r\n", "\r\n     ");
			else
				result += " ON " + joinEquality;
		}
		
		return result;
	}
	
	private String getJoinEquality(Object[] rowFk, String childAlias, String parentAlias, boolean wrapLines) throws SQLException{
		// Pairs each fk component's primary-key column (index 9) on the child with its own column
		// (index 3) on the parent, lowercased and joined by AND; an fk with no components yields
		// an empty string.
		ArrayList<String> colEquality = new ArrayList<String>();
		List<Object[]> rowsFkcomp = getChildren_Fkcomp_Fk(rowFk);

		for(Object[] rowFkComp : rowsFkcomp)
			colEquality.add((childAlias + "." + (String)rowFkComp[9] + " = " + parentAlias + "." + (String)rowFkComp[3]).toLowerCase());
		
		return StrLib.listToStr(colEquality, " AND" + (wrapLines ? "\r\n" : " "));
	}

	private boolean dtTabelaAliasGiven(Object[] rowDttabela) throws SQLException {
		// Case-insensitive, so alias CLIENTE on table cliente counts as no alias.
		return !((String)rowDttabela[3]).equalsIgnoreCase((String)getTabela(rowDttabela)[2]);
	}

	//conceito! descobre se a chave estrangeira pode receber o valor nulo, e portanto se deve fazer LEFT JOIN ou INNER JOIN
	private boolean childIsMandatory(Object[] rowFk) throws SQLException {
		// A single component whose obrigatoria is null or "N" makes the join LEFT; all required,
		// or no components at all, gives INNER.
		List<Object[]> rows = getChildren_Fkcomp_Fk(rowFk);
		
		for(Object[] rowFkComp : rows){
			Object[] rowColuna = getParent_Fkcomp_Coluna(rowFkComp);
			
			if(rowColuna[6] == null || "N".equals(rowColuna[6]))
				return false;
		}
		
		return true;
	}

	private Object[] getColuna(Object[] rowDtcoluna) throws SQLException {
		// Resolves a dtcoluna to its coluna row through its dttabela's table, using the real
		// column name at index 5.
		Object[] rowDttabela = getParent_Dtcoluna_Dttabela(rowDtcoluna);
		Object[] rowTabela = getTabela(rowDttabela);
		return findColuna((String)rowTabela[0], (String)rowTabela[1], (String)rowTabela[2], (String)rowDtcoluna[5]);
	}

	//conceito! colunas para a table descrition é a soma das colunas definidas pelo usuário (DTCOLUNA) assim como todas as colunas das tabelas
	//ligadas a este datatable, e que possuem alias definido pelo usuário
	private List<Object[]> getDataColumns() throws SQLException{
		// Every entry has the dtcoluna layout (aplicacao, versao, datatable, tabalias, colalias,
		// coluna, ordem); main-alias columns come first, in main-table column order, then the
		// columns of other aliases.
		ArrayList<Object[]> list = new ArrayList<Object[]>();
		
		Object[] rowDttabela = findDttabela(dataTable.getAplicacao(), dataTable.getVersao(), dataTable.getDataTable(), null);
		
		// No main dttabela leaves the column list empty, as geraJoin leaves the FROM part empty.
		if(rowDttabela == null) return list;
		
		// Only an explicit "N" restricts the main alias to its dtcoluna rows; null or any other
		// value takes every main-table column.
		boolean todasColunas = !"N".equals(rowDttabela[6]);
		
		if(todasColunas)
			for(Object[] rowColuna : getChildren_Coluna_Datatable())
				list.add(new Object[] { rowDttabela[0], rowDttabela[1], rowDttabela[2], rowDttabela[3], rowColuna[3], rowColuna[3], rowColuna[4] });
		else
			for(Object[] rowColuna : getChildren_Coluna_Datatable()){
				// The main-table column name is matched against colalias, so a main column renamed
				// by its alias is not included.
				Object[] rowDtcoluna = findDtcoluna((String)rowDttabela[0], (String)rowDttabela[1], (String)rowDttabela[2], (String)rowDttabela[3], (String)rowColuna[3]);
				if(rowDtcoluna != null) list.add(rowDtcoluna);
			}

		// Columns of every non-main alias are added in query order, unsorted.
		for(Object[] rowDtcoluna : rowsDtcoluna)
			if(rowDtcoluna[0].equals(rowDttabela[0]) &&
			   rowDtcoluna[1].equals(rowDttabela[1]) &&
			   rowDtcoluna[2].equals(rowDttabela[2]) &&
			   !rowDtcoluna[3].equals(rowDttabela[3]))
				list.add(rowDtcoluna);
		
		return list;
	}

//finds	
	private Object[] findTabela(String aplicacao, String versao, String tabela) {
		// Returns the first cached row matching all three keys exactly, case-sensitive, or null.
		for(Object[] rowTabela : rowsTabela)
			if(aplicacao.equals(rowTabela[0]) && versao.equals(rowTabela[1]) &&
			   tabela.equals(rowTabela[2]))
				return rowTabela;
		
		return null;
	}

	private Object[] findColuna(String aplicacao, String versao, String tabela, String coluna) throws SQLException {
		// Only this creator's application and version are cached; other pairs are read from the
		// database, whose SELECT adds autonumber at index 11.
		if(aplicacao.equals(this.aplicacao) && versao.equals(this.versao)){
			for(Object[] rowColuna : rowsColuna)
				if(rowColuna[0].equals(aplicacao) && rowColuna[1].equals(versao) &&
				   rowColuna[2].equals(tabela) && rowColuna[3].equals(coluna))
					return rowColuna;
			
			return null;
		}else
			return queryFirstRow(
					"SELECT aplicacao, versao, tabela, coluna, ordem, chavprim, obrigatoria, tipo, tamanho, tamanhodec, indexatexto, autonumber FROM coluna WHERE aplicacao = ? AND versao = ? AND tabela = ? AND coluna = ?",
					new Object[] { aplicacao, versao, tabela, coluna });
	}

	private Object[] findFk(String aplicacao, String versao, String fk) {
		for(Object[] rowFk : rowsFk)
			if(aplicacao.equals(rowFk[0]) && versao.equals(rowFk[1]) &&
			   fk.equals(rowFk[2]))
				return rowFk;
		
		return null;
	}

	private Object[] findTabelanome(String tabela, String idioma) {
		// Application and version are not compared, so the first row with this table name and
		// language wins.
		for(Object[] rowTabelanome : rowsTabelanome)
			if(tabela.equals(rowTabelanome[2]) &&
			   idioma.equals(rowTabelanome[3]))
				return rowTabelanome;
		
		return null;
	}
		
	private Object[] findDttabela(String aplicacao, String versao, String dataTable, String fk) {
		// A null fk matches only rows whose fk is null, which singles out the main dttabela.
		for(Object[] rowDttabela : rowsDttabela)
			if(aplicacao.equals(rowDttabela[0]) && versao.equals(rowDttabela[1]) &&
			   dataTable.equals(rowDttabela[2]) && ((fk == null && rowDttabela[5] == null) || (fk != null && fk.equals(rowDttabela[5]))))
				return rowDttabela;
		
		return null;
	}

	private Object[] findDtcoluna(String aplicacao, String versao, String dataTable, String tabAlias, String coluna) {
		// The coluna argument is compared with colalias at index 4, not with the coluna field at
		// index 5.
		for(Object[] rowDtcoluna : rowsDtcoluna)
			if(rowDtcoluna[0].equals(aplicacao) && rowDtcoluna[1].equals(versao) &&
			   rowDtcoluna[2].equals(dataTable) && rowDtcoluna[3].equals(tabAlias) &&
			   rowDtcoluna[4].equals(coluna))
					return rowDtcoluna;

		return null;
	}

//children
	private List<Object[]> getChildren_Coluna_Tabela(Object[] rowTabela){
		ArrayList<Object[]> list = new ArrayList<Object[]>();
		
		for(Object[] rowColuna : rowsColuna)
			if(rowColuna[0].equals(rowTabela[0]) && rowColuna[1].equals(rowTabela[1]) &&
			   rowColuna[2].equals(rowTabela[2]))
				list.add(rowColuna);
		
		// Sorted by ordem (index 4) through BigDecimal.intValue; Collections.sort is stable, so
		// equal orders keep cache order.
		Collections.sort(list, new Comparator<Object[]>(){ public int compare(Object[] o1, Object[] o2){ return ((BigDecimal)o1[4]).intValue() - ((BigDecimal)o2[4]).intValue(); } });
		
		return list;
	}

	private List<Object[]> getChildren_Dttabela_Datatable(){
		List<Object[]> list = new ArrayList<Object[]>();
		
		// Every dttabela of this data table, in query order.
		for(Object[] rowDttabela : rowsDttabela)
			if(rowDttabela[0].equals(dataTable.getAplicacao()) && rowDttabela[1].equals(dataTable.getVersao()) &&
			   rowDttabela[2].equals(dataTable.getDataTable()))
				list.add(rowDttabela);
		
		return list;
	}

	private List<Object[]> getChildren_Fkcomp_Fk(Object[] rowFk){
		ArrayList<Object[]> list = new ArrayList<Object[]>();
		
		for(Object[] rowFkcomp : rowsFkcomp)
			if(rowFkcomp[0].equals(rowFk[0]) && rowFkcomp[1].equals(rowFk[1]) &&
			   rowFkcomp[2].equals(rowFk[2]))
				list.add(rowFkcomp);
		
		return list;
	}

	private List<Object[]> getChildren_Coluna_Datatable(){
		List<Object[]> list = new ArrayList<Object[]>();
		
		// Only columns of the data table's main table, under the data table's own application and
		// version.
		for(Object[] rowColuna : rowsColuna)
			if(rowColuna[0].equals(dataTable.getAplicacao()) && rowColuna[1].equals(dataTable.getVersao()) &&
			   rowColuna[2].equals(dataTable.getTabPrincipal()))				
				list.add(rowColuna);

		Collections.sort(list, new Comparator<Object[]>(){ public int compare(Object[] o1, Object[] o2){ return ((BigDecimal)o1[4]).intValue() - ((BigDecimal)o2[4]).intValue(); } });
		
		return list;
	}

	private List<Object[]> getChildren_Dttabela_Dttabela(Object[] rowDttabela){
		ArrayList<Object[]> list = new ArrayList<Object[]>();
		
		// A null tabalias on the parent matches children whose chtabalias is also null.
		for(Object[] r : rowsDttabela)
			if(r[0].equals(rowDttabela[0]) && r[1].equals(rowDttabela[1]) && r[2].equals(rowDttabela[2]) &&
			   ((r[4] == null && rowDttabela[3] == null) || (r[4] != null && r[4].equals(rowDttabela[3]))))
				list.add(r);
		
		return list;
	}
	
	private List<Object[]> getChildren_Dtcoluna_Datatable(){
		ArrayList<Object[]> list = new ArrayList<Object[]>();
		
		for(Object[] rowDtcoluna : rowsDtcoluna)
			if(rowDtcoluna[0].equals(dataTable.getAplicacao()) && rowDtcoluna[1].equals(dataTable.getVersao()) &&
			   rowDtcoluna[2].equals(dataTable.getDataTable()))
				list.add(rowDtcoluna);
		
		// Sorted by the dtcoluna ordem at index 6.
		Collections.sort(list, new Comparator<Object[]>(){ public int compare(Object[] o1, Object[] o2){ return ((BigDecimal)o1[6]).intValue() - ((BigDecimal)o2[6]).intValue(); } });
		
		return list;
	}

//parent, grandparent, etc
	private Object[] getParent_Dttabela_Fk(Object[] rowDttabela) {
		// The returned fk row's indexes 4 to 6 name the referenced primary-key table.
		return findFk((String)rowDttabela[0], (String)rowDttabela[1], (String)rowDttabela[5]);
	}

	private Object[] getParent_Datatable_Tabela(){
		return findTabela(dataTable.getAplicacao(), dataTable.getVersao(), dataTable.getTabPrincipal());
	}

	private Object[] getParent_Fkcomp_Coluna(Object[] rowFkcomp){
		// Looks up the column an fk component holds, in the fk's own table (index 4) and column
		// (index 3), ignoring case.
		for(Object[] rowColuna : rowsColuna)
			if(((String)rowColuna[0]).equalsIgnoreCase((String)rowFkcomp[0]) && ((String)rowColuna[1]).equalsIgnoreCase((String)rowFkcomp[1]) &&
			   ((String)rowColuna[2]).equalsIgnoreCase((String)rowFkcomp[4]) && ((String)rowColuna[3]).equalsIgnoreCase((String)rowFkcomp[3]))
				   return rowColuna;
		
		return null;
	}

	private Object[] getParent_Dtcoluna_Dttabela(Object[] rowDtcoluna){
		// The owning dttabela shares application, version, data table and alias with the dtcoluna.
		for(Object[] rowDttabela : rowsDttabela)
			if(rowDttabela[0].equals(rowDtcoluna[0]) && rowDttabela[1].equals(rowDtcoluna[1]) &&
			   rowDttabela[2].equals(rowDtcoluna[2]) && rowDttabela[3].equals(rowDtcoluna[3]))
				return rowDttabela;
		
		return null;
	}
	
//classes
	private class TableDescription extends AbstractTableDescription {
		/**
		 * Holders assigned directly by createTableDescription through the enclosing class.
		 */
		private String dataTable;
		private String sqlSelect;
		private String mainTable;
		private String tableName;

		@Override public String getDataTable() { return dataTable; }
		@Override public String getSqlSelect() { return sqlSelect; }
		@Override public String getMainTable() { return mainTable; }
		@Override public String getTableName() { return tableName; }
		@Override public void setTableName(String tableName) { this.tableName = tableName; }
		
		/**
		 * Insertion-ordered, so column names follow getDataColumns order; keys are lowercase ids.
		 */
		private Map<String, IColumnDescription> columnDescriptions = new LinkedHashMap<String, IColumnDescription>();
		/**
		 * The name is lowercased so lookups ignore case; a null name throws NullPointerException.
		 */
		@Override public IColumnDescription getColumn(String columnName) { return columnDescriptions.get(columnName.toLowerCase()); }
		
		private String[] columnNames = null;
		@Override public String[] getColumnNames() {
			// Built on the first call and then reused, so ids changed afterwards through setId are
			// not reflected.
			if(columnNames == null){
				ArrayList<String> list = new ArrayList<String>();
				for(IColumnDescription columnDescription : columnDescriptions.values())
					list.add(columnDescription.getId());
				columnNames = list.toArray(new String[]{});
			}
			
			return columnNames;
		}
	}
	
	private Object[] findColunanome(String aplicacao, String versao, String tabela, String coluna, String idioma) {
		for(Object[] rowColunanome : rowsColunanome)
			if(aplicacao.equals(rowColunanome[0]) && versao.equals(rowColunanome[1]) && tabela.equals(rowColunanome[2]) &&
			   coluna.equals(rowColunanome[3]) && idioma.equals(rowColunanome[4]))
				return rowColunanome;

		return null;
	}

	/**
	 * Wraps one data column's coluna row: index 5 is chavprim, 7 tipo, 8 tamanho, 9 tamanhodec and
	 * 10 indexatexto.
	 */
	private class ColumnDescription implements IColumnDescription {
		private Object[] rowColuna;
		private boolean readOnlyTable;
		private boolean mainTable;
		private String id;
		private String columnCaption;
		private String name;
		
		@Override public String getId() { return id; }
		@Override public void setId(String id) { this.id = id; }
		@Override public boolean indexaTexto() { return "S".equals(rowColuna[10]);	}
		@Override public boolean isPrimaryKey() { return "S".equals(rowColuna[5]); }
		
		/**
		 * A column is editable only when its table is writable and it belongs to the main
		 * dttabela.
		 */
		@Override public boolean isReadOnly() {
			return readOnlyTable || !mainTable; //!mainTable inclui colunas com alias sem ser da tabela principal
		}

		@Override public String getColumnCaption() { return columnCaption; }
		@Override public void setColumnCaption(String columnCaption) { this.columnCaption = columnCaption; }
		@Override public String getName() { return name; }
		@Override public void setName(String name) { this.name = name; }
		
		private ITypeDescription typeDescription = null;
		@Override public ITypeDescription getType() {
			// Computed once: tipo is converted to an Integer, mapped to a type name by
			// DataLib.fromCronosType and then to a type code by DataLib.toSqlType; a null size or
			// decimal count becomes 0.
			if(typeDescription == null){
				int cronosType = DataLib.fixType(rowColuna[7], Integer.class).intValue();
				String sqlTypeName = DataLib.fromCronosType(cronosType);
				final int type = DataLib.toSqlType(sqlTypeName);
				final int precision = rowColuna[8] != null ? ((BigDecimal)rowColuna[8]).intValue() : 0;
				final int scale = rowColuna[9] != null ? ((BigDecimal)rowColuna[9]).intValue() : 0;
				
				typeDescription = new ITypeDescription() {
					@Override public int getType() { return type; }
					// A negative tamanhodec is reported as scale 0.
					@Override public int getScale() { return scale < 0 ? 0 : scale; }
					@Override public int getPrecision() { return precision; }
				};
			}
			
			return typeDescription;
		}
		
		public ColumnDescription(boolean readOnlyTable, Object[] rowDtcoluna) throws SQLException {
			// Reads the enclosing creator's caches; id is the colalias, name is the pt-BR nome
			// (index 5) of the real column, and columnCaption is set later by
			// createTableDescription.
			this.readOnlyTable = readOnlyTable;
			rowColuna = getColuna(rowDtcoluna);
			id = (String)rowDtcoluna[4];
			
			Object[] rowColunanome = findColunanome((String)rowColuna[0], (String)rowColuna[1], (String)rowColuna[2], (String)rowColuna[3], "pt-BR"); 
			
			name = rowColunanome != null ? (String)rowColunanome[5] : null;
		}
	}
	
	private TableDescriptionCreator(ConnectionBase db, String aplicacao, String versao, DataTable dataTable) throws SQLException {
		// Each of the eight lists is bound by application, version and data table name and limited
		// to what this data table references.
		setConnection(db);
		
		this.aplicacao = aplicacao;
		this.versao = versao;
		this.dataTable = dataTable;
		
		this.rowsDttabela = query(
				"SELECT aplicacao, versao, datatable, tabalias, chtabalias, fk, todascolunas FROM dttabela WHERE aplicacao = ? AND versao = ? AND datatable = ?",
				new Object[] {aplicacao, versao, dataTable.getDataTable()});

		this.rowsDtcoluna = query(
				"SELECT aplicacao, versao, datatable, tabalias, colalias, coluna, ordem FROM dtcoluna WHERE aplicacao = ? AND versao = ? AND datatable = ?",
				new Object[] {aplicacao, versao, dataTable.getDataTable()});

		// Only fks named by a dttabela of this data table are loaded; fk_comp below is limited the
		// same way.
		this.rowsFk = query(
				"SELECT f.aplicacao, f.versao, f.fk, f.tabela, f.aplicacao_pk, f.versao_pk, f.tabela_pk " +
				" FROM fk f INNER JOIN dttabela t " +
				" ON t.aplicacao = f.aplicacao AND t.versao = f.versao AND t.fk = f.fk " +
				" WHERE t.aplicacao = ? AND t.versao = ? AND t.datatable = ? AND t.fk IS NOT NULL",
				new Object[] {aplicacao, versao, dataTable.getDataTable()});
		
		this.rowsFkcomp = query(
				"SELECT c.aplicacao, c.versao, c.fk, c.coluna, c.tabela, c.ordem, c.aplicacao_pk, c.versao_pk, c.tabela_pk, c.coluna_pk " +
				" FROM fk_comp c INNER JOIN dttabela t " +
				" ON t.aplicacao = c.aplicacao AND t.versao = c.versao AND t.fk = c.fk " +
				" WHERE t.aplicacao = ? AND t.versao = ? AND t.datatable = ? AND t.fk IS NOT NULL",
				new Object[] {aplicacao, versao, dataTable.getDataTable()});
		
		// ISNULL takes the fk's primary-key table, or the data table's main table when the
		// dttabela has no fk, so this holds every table the data table reads.
		this.rowsTabela = query(
				"SELECT t.aplicacao, t.versao, t.tabela, t.readonly " +
				" FROM tabela t INNER JOIN (SELECT ISNULL(f.aplicacao_pk, d.aplicacao) aplicacao, ISNULL(f.versao_pk, d.versao) versao, ISNULL(f.tabela_pk, d.tabprincipal) tabela " +
				" FROM dttabela dt LEFT JOIN fk f ON f.aplicacao = dt.aplicacao AND f.versao = dt.versao AND f.fk = dt.fk " +
				" INNER JOIN datatable d ON d.aplicacao = dt.aplicacao AND d.versao = dt.versao AND d.datatable = dt.datatable " +
				" WHERE dt.aplicacao = ? AND dt.versao = ? AND dt.datatable = ?) d " +
				" ON d.aplicacao = t.aplicacao AND d.versao = t.versao AND d.tabela = t.tabela",
				new Object[] {aplicacao, versao, dataTable.getDataTable()});

		// Tables are joined on the dttabela's own application and version, so columns of a table
		// under another pair are not cached and findColuna queries them.
		this.rowsColuna = query(
				"SELECT DISTINCT c.aplicacao, c.versao, c.tabela, c.coluna, c.ordem, c.chavprim, c.obrigatoria, c.tipo, c.tamanho, c.tamanhodec, c.indexatexto " +
				" FROM coluna c INNER JOIN (SELECT DISTINCT dt.aplicacao, dt.versao, ISNULL(f.tabela_pk, d.tabprincipal) tabela " +
				" FROM dttabela dt INNER JOIN datatable d ON d.aplicacao = dt.aplicacao AND d.versao = dt.versao AND d.datatable = dt.datatable " +
				" LEFT JOIN fk f ON f.aplicacao = dt.aplicacao AND f.versao = dt.versao AND f.fk = dt.fk " +
				" WHERE dt.aplicacao = ? AND dt.versao = ? AND dt.datatable = ?) t " +
				" ON t.aplicacao = c.aplicacao AND t.versao = c.versao AND t.tabela = c.tabela",
				new Object[] {aplicacao, versao, dataTable.getDataTable()});

		// pt-BR names of the fk target tables; the main table's name is appended below.
		this.rowsTabelanome = query(
				"SELECT t.aplicacao, t.versao, t.tabela, t.idioma, t.nome, t.genero, t.numero, t.caption, t.descricao " +
				" FROM tabelanome t INNER JOIN fk f ON f.aplicacao_pk = t.aplicacao AND f.versao_pk = t.versao AND f.tabela_pk = t.tabela " +
				" INNER JOIN dttabela d ON d.aplicacao = f.aplicacao AND d.versao = f.versao AND d.fk = f.fk " +
				" WHERE d.aplicacao = ? AND d.versao = ? AND d.datatable = ? AND t.idioma = ?",
				new Object[] {aplicacao, versao, dataTable.getDataTable(), "pt-BR"});

		Object[] rowTabelanome = queryFirstRow(
				"SELECT t.aplicacao, t.versao, t.tabela, t.idioma, t.nome, t.genero, t.numero, t.caption, t.descricao " +
				" FROM tabelanome t INNER JOIN datatable d ON d.aplicacao = t.aplicacao AND d.versao = t.versao AND d.tabprincipal = t.tabela " +
				" WHERE d.aplicacao = ? AND d.versao = ? AND d.datatable = ? AND t.idioma = ?",
				new Object[] {aplicacao, versao, dataTable.getDataTable(), "pt-BR"});

		// Skipped when the main table has no pt-BR name; findTabelanome then returns null for it
		// unless an fk target shares its name.
		if(rowTabelanome != null) rowsTabelanome.add(rowTabelanome);

		// pt-BR column names for the same set of tables as rowsColuna.
		this.rowsColunanome = query(
				"SELECT DISTINCT c.aplicacao, c.versao, c.tabela, c.coluna, c.idioma, c.nome, c.genero, c.numero, c.caption " +
				" FROM colunanome c INNER JOIN (SELECT DISTINCT dt.aplicacao, dt.versao, ISNULL(f.tabela_pk, d.tabprincipal) tabela " +
				" FROM dttabela dt INNER JOIN datatable d ON d.aplicacao = dt.aplicacao AND d.versao = dt.versao AND d.datatable = dt.datatable " +
				" LEFT JOIN fk f ON f.aplicacao = dt.aplicacao AND f.versao = dt.versao AND f.fk = dt.fk " +
				" WHERE dt.aplicacao = ? AND dt.versao = ? AND dt.datatable = ?) t " +
				" ON t.aplicacao = c.aplicacao AND t.versao = c.versao AND t.tabela = c.tabela " +
				" WHERE c.idioma = ?",
					new Object[] {aplicacao, versao, dataTable.getDataTable(), "pt-BR"});
	}
}
