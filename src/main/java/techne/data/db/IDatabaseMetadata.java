/*
 * Contract for database-specific metadata access: describing a table or a SELECT as an
 * ITableDescription, checking whether a name is a table, view or synonym, resolving a synonym to
 * its target, and closing.
 */
package techne.data.db;

import java.sql.SQLException;

import techne.data.description.ITableDescription;

public interface IDatabaseMetadata {

	ITableDescription getTableMetadata(String tabela) throws SQLException;

	ITableDescription getSelectMetadata(String id, String sqlSelect, String mainTable) throws SQLException;

	boolean isTable(String tableName) throws SQLException;

	boolean isView(String viewName) throws SQLException;

	boolean isSynonym(String synonymName) throws SQLException;

	String translateSynonym(String synonymName) throws SQLException;

	void close() throws SQLException;

}
