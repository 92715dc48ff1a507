/*
 * Contract for a table or select description: column lookup by name, plus builders for
 * parameterized insert, update, delete and verification SQL, and the key values and types that
 * fill their WHERE placeholders.
 */
package techne.data.description;

import java.util.Collection;

public interface ITableDescription	{

	String getDataTable();
	String getSqlSelect();
	String getMainTable();
	String getTableName();
	void setTableName(String tableName);
	IColumnDescription getColumn(String columnName);
	IColumnDescription[] getColumns(String[] columnName);
	String[] getColumnNames();
	String getSqlInsert(String[] columns);
	String getSqlUpdate(String[] columns);
	String getSqlDelete(String[] columns);
	String getWherePk(String[] columns);
	Collection<?> getPkValues(Object[] values, String[] columns);
	Collection<ITypeDescription> getPkTypes(String[] columns);
	
	String getSqlVerifySelect(String[] columns);

}
