/*
 * Builds the select for a table-backed query from the request's sort settings and client values.
 * The sort control is resolved to a grid field and combined with a checked direction and any fixed
 * ordering. The client values are truncated to the declared references, and the where parser
 * combines them with the table's select and the chosen ordering to return the select components.
 */
package techne.control.description.parameter;

import techne.StrLib;
import techne.control.description.DescriptionInput;
import techne.control.description.FieldsWrapper;
import techne.control.impl.Manager;
import techne.data.SqlWhereParser;
import techne.data.description.ITableDescription;
import techne.wrapper.IClientReference;

public class QueryDescriptionParameters extends QueryParametersBase {

	private String orderBy;
	private String sqlOrder;
	private SqlWhereParser sqlWhere;
	private ITableDescription tableDescription;
	private FieldsWrapper fieldsWrapper;
	private IClientReference[] clientReferences;

	public QueryDescriptionParameters(DescriptionInput input,
			boolean allowSelectAll, String orderBy, String sqlOrder,
			SqlWhereParser sqlWhere, ITableDescription tableDescription,
			FieldsWrapper fieldsWrapper, IClientReference[] clientReferences) {
		super(input, clientReferences.length, allowSelectAll);
		this.orderBy = orderBy;
		this.sqlOrder = sqlOrder;
		this.sqlWhere = sqlWhere;
		this.tableDescription = tableDescription;
		this.fieldsWrapper = fieldsWrapper;
		this.clientReferences = clientReferences;
	}

	public SqlWhereParser.SelectComponents getSelectComponents() {

		String gridOrder = "";
		String fillSqlOrder = sqlOrder;
		String sortControl = getSortControl();
		if (sortControl != null) {
			String searchSort = sortControl;
			// Anything from the colon on is dropped before looking up the field; for example
			// "name:x" searches for "name".
			if (sortControl.contains(":")) {
				int colonIndex = sortControl.indexOf(":");
				searchSort = sortControl.substring(0, colonIndex);
			}
			Manager.Field column = Manager.Field.find(fieldsWrapper.getFields(),
					searchSort);
			if (column != null) {
				gridOrder = column.getFieldName();
			}
			// Figure out what order by SQL statement to use.


			// The sort direction requested by the client, if any.
			String dir = toSortDirection(getSortDir());
			// With a matched field and an ASC or DESC direction, the ordering is the field plus
			// the direction, followed by orderBy when it is set, as in "NAME DESC , ID". Otherwise
			// it is the field name alone, which is empty when no field matched. Either way it
			// replaces sqlOrder.
			if (gridOrder.length() > 0 && dir != null && dir.trim().length() > 0) {
				if (orderBy == null) {
					fillSqlOrder = gridOrder + " " + dir;
				} else {
					fillSqlOrder = gridOrder + " " + dir + " , " + orderBy;
				}
			} else {
				fillSqlOrder = gridOrder;
			}
		}
		// Client parameters, truncated to the declared references, are
		// handed to the where parser when building the select.
		String[] clientParameters = StrLib.convertToStringArray(getClientParameters());
		clientParameters = truncValues(clientReferences, clientParameters);

		SqlWhereParser.SelectComponents components = sqlWhere.createSelect(tableDescription.getSqlSelect(), clientParameters,
				fillSqlOrder);

		return components;

	}

	/**
	 * Accepts only ASC or DESC, in any case, after trimming. Anything else yields null, so no
	 * other client text is placed in the ordering.
	 */
	private static String toSortDirection(String dir) {
		if (dir == null) {
			return null;
		}
		String direction = dir.trim();
		if ("ASC".equalsIgnoreCase(direction) || "DESC".equalsIgnoreCase(direction)) {
			return direction;
		}
		return null;
	}

}
