/*
 * Shared base for table descriptions: it resolves column names through the subclass's getColumn
 * and builds parameterized INSERT, UPDATE, SELECT and DELETE text against getMainTable, with a
 * primary-key WHERE clause made from the columns flagged isPrimaryKey. Each statement string is
 * built on its first call and cached in a field, so the columns argument only shapes that first
 * result. getPkValues and getPkTypes walk the columns in the same order as getWherePk, so their
 * entries line up with its placeholders.
 */
package techne.data.description;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import techne.StrLib;

public abstract class AbstractTableDescription implements ITableDescription	{
	@Override
	public IColumnDescription[] getColumns(String[] columnName) {
		// A null name throws at once; unknown names are collected and reported together after the
		// loop, so one exception lists every missing column.
		IColumnDescription[] columnDescriptions = new IColumnDescription[columnName.length];
		ArrayList<String> listMissing = new ArrayList<String>();
		for( int i = 0; i < columnName.length; i++ )	{
			if( columnName[i] == null )
				throw new RuntimeException(String.format("Nome nulo de coluna do dataTable (%s).", this.getDataTable()));
			columnDescriptions[i] = this.getColumn(columnName[i]);
			if( columnDescriptions[i] == null )
				listMissing.add(columnName[i]);			
		}
		if( listMissing.size() > 0 )
			throw new RuntimeException(String.format("Existem colunas (%s) não encontradas no dataTable (%s)", 
					StrLib.listToStr(listMissing, ", "), this.getDataTable()));
		return columnDescriptions;
	}
	
	private String sqlInsert = null;
	@Override
	public String getSqlInsert(String[] columns) {
		if( sqlInsert == null )	{
			int count = columns.length;
			// An empty column array throws instead of producing an insert with no columns.
			if( count <= 0 )
				throw new RuntimeException("Nenhuma coluna informada para insert");
			// One placeholder per column, in the same order as the column list.
			String[] questionMarks = new String[count];
			for( int i = 0; i < count; i++ )
				questionMarks[i] = "?";
			sqlInsert = String.format("INSERT INTO %s(%s) VALUES(%s)", this.getMainTable(), 
					StrLib.arrayToStr(columns, ", "), StrLib.arrayToStr(questionMarks, ", "));
		}
		return sqlInsert;
	}
	
	private String sqlUpdate = null;
	@Override
	public String getSqlUpdate(String[] columns) {
		if( sqlUpdate == null )
			sqlUpdate = String.format("UPDATE %s SET %s WHERE %s", this.getMainTable(), 
					StrLib.arrayToStr(columns, ", ", "", " = ?"), this.getWherePk(columns));
		return sqlUpdate;
	}
	
	private String sqlVerifySelect = null;
	@Override
	public String getSqlVerifySelect(String[] columns)	{
		if( sqlVerifySelect == null )
			sqlVerifySelect = String.format("SELECT %s FROM %s WHERE %s", StrLib.arrayToStr(columns, ", "), 
					this.getMainTable(), this.getWherePk(columns));
		return sqlVerifySelect;
	}
	
	private String sqlDelete = null;
	@Override
	public String getSqlDelete(String[] columns) {
		if( sqlDelete == null )
			sqlDelete = String.format("DELETE FROM %s WHERE %s", this.getMainTable(), this.getWherePk(columns));
		return sqlDelete;
	}
	
	private String wherePk = null;
	@Override
	public String getWherePk(String[] columns)	{
		// Each key column is qualified by the main table, e.g. main table T with key column ID
		// gives "T.ID = ?", and the parts are joined with AND. Throws when none of the given
		// columns is a key.
		if( wherePk == null )	{
			List<String> list = new ArrayList<String>();
			for( String c : columns )	{
				final IColumnDescription columnDescription = this.getColumn(c);
				if( columnDescription.isPrimaryKey() )
					list.add(String.format("%s.%s = ?", this.getMainTable(), columnDescription.getId()));
			}
			if( list.size() == 0 )
				throw new RuntimeException("Primary Key não existente");
			wherePk = StrLib.listToStr(list, " AND ");
		}
		return wherePk;
	}	
	
	@Override
	public Collection<?> getPkValues(Object[] values, String[] columns) {
		// values is read by the index of columns, so both arrays must be aligned; only key values
		// are kept, in column order, matching the placeholders of getWherePk.
		ArrayList<Object> list = new ArrayList<Object>();
		for( int i = 0; i < columns.length; i++ )	{
			final IColumnDescription columnDescription = this.getColumn(columns[i]);
			if( columnDescription.isPrimaryKey() )
				list.add(values[i]);
		}
		return list;
	}
	
	@Override
	public Collection<ITypeDescription> getPkTypes(String[] columns) {
		ArrayList<ITypeDescription> list = new ArrayList<ITypeDescription>();
		for( int i = 0; i < columns.length; i++ )	{
			final IColumnDescription columnDescription = this.getColumn(columns[i]);
			if( columnDescription.isPrimaryKey() )
				list.add(columnDescription.getType());
		}
		return list;
	}

}
