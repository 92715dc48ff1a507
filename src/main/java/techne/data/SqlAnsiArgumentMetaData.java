/*
 * Describes a stored procedure's arguments from JDBC metadata, producing one ArgumentMetaData per
 * procedure column found in the connection's current schema. The list follows the order in which
 * the metadata returns the columns.
 */
package techne.data;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import techne.data.mining.DatabaseMetadataMiner;
import techne.rest.model.db.ProcedureColumn;

public class SqlAnsiArgumentMetaData {

	/*********************************************************************************************************
	 * MÉTODOS PÚBLICOS
	 ********************************************************************************************************/
	public static List<ArgumentMetaData> query(Connection cn, String storedProcedureName) throws SQLException {

		List<ArgumentMetaData> list = new ArrayList<>();

		String schema = ConnectionBase.getCurrentSchema(cn);
		String columnNamePattern = null;
		List<ProcedureColumn> procedureColumns = DatabaseMetadataMiner.getProcedureColumns(cn.getMetaData(), schema,
				storedProcedureName, columnNamePattern);

		for (ProcedureColumn pc : procedureColumns) {

			String argumentName = pc.getName();
			int sqlType = pc.getType();
			// Direction is matched exactly against IN and OUT, so any other value leaves both
			// flags false.
			boolean in = pc.getColTypeInOut().equals("IN");
			boolean out = pc.getColTypeInOut().equals("OUT");
			String typeName = pc.getColTypeName();
			list.add(new ArgumentMetaData(argumentName, sqlType, in, out, typeName));
		}

		return list;
	}

	public static List<ArgumentMetaData> query(Connection cn, String packageName, String procedureName) throws SQLException {

		// The package form is looked up as package.procedure, e.g. pkg and proc become pkg.proc.
		String storeProcedureName = packageName + "." + procedureName;
		return query(cn, storeProcedureName);
	}
}
