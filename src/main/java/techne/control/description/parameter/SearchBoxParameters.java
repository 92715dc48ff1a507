/*
 * Builds the SQL select for a search box once, at construction, and keeps it as SelectComponents.
 * In find-value mode the query string is converted to the value type and matched by equality on
 * the first column, or by IS NULL when there is no query string. Otherwise a non-blank query
 * string becomes either a case-insensitive LIKE or a CONTAINS search on the display column.
 * sqlWhere joins the extra condition to the select with "AND", together with the client parameters
 * and the order clause.
 */
package techne.control.description.parameter;

import java.sql.Types;
import java.text.ParseException;

import techne.StrLib;
import techne.control.description.DescriptionInput;
import techne.data.SqlWhereParser;
import techne.data.SqlWhereParser.SelectComponents;
import techne.wrapper.IClientReference;

public class SearchBoxParameters extends ListDescriptionParameters {

	private SelectComponents selectComponents;
	
	public SearchBoxParameters(DescriptionInput input, int valueType, String[] columnNames,
						boolean useContext, String sqlSelect, SqlWhereParser sqlWhere,
						String sqlOrder, int valueMaxLength, int displayMaxLength,
						IClientReference[] clientReferences) {
		super(input, clientReferences, valueType);
		
		this.setValueMaxLength(valueMaxLength);	
		
		this.setDisplayMaxLength(displayMaxLength);
		
		// Built once here; getSelectComponents returns this same result on every call.
		this.selectComponents = createSelectComponents(columnNames, 
										useContext, sqlSelect, sqlWhere, sqlOrder);
	}
	
	public SelectComponents getSelectComponents() {
		return selectComponents;
	}

	private SelectComponents createSelectComponents(String[] columnNames,
							boolean useContext, String sqlSelect, SqlWhereParser sqlWhere,
							String sqlOrder) {
		String queryString = getQueryString();
		
		// These defaults add no condition, which is what a null, empty or whitespace-only query
		// string leaves in search mode.
		String addWhere = "";
		Object[] addValues = new Object[0];
		int[] addTypes = new int[0];
		
		if (findValue()) {
			if (queryString != null) {
				int valueType = getValueType();				
				
				Object value;
				try {
					value = StrLib.typeInvariantValue(queryString, valueType);
				} catch (ParseException e) {
					throw new RuntimeException(e);
				}
				
				// For example, with the value type set to an integer, the query "42" gives "<first
				// column> = ?" bound to the parsed number.
				addWhere = String.format("%s = ?", columnNames[0]);
				addValues = new Object[] { value };
				addTypes = new int[] { valueType };
			}
			else
				addWhere = String.format("%s IS NULL", columnNames[0]);
		}
		else if (queryString != null && !queryString.trim().isEmpty()) {
			if (useContext) {				
				// Uses the second column when two or more names are given, and the first
				// otherwise.
				addWhere = "CONTAINS(" + 
							(columnNames.length > 1 ? columnNames[1] : columnNames[0]) +
							", ?) > 0";
				// A trailing % is added only when it is missing, so "ab" binds "ab%" while "ab%"
				// is bound unchanged.
				if (queryString.endsWith("%"))
					addValues = new Object[] { queryString };
				else
					addValues = new Object[] { queryString + "%" };
				addTypes = new int[] { Types.VARCHAR };
			}
			else {
				addWhere = "UPPER(" + 
							(columnNames.length > 1 ? columnNames[1] : columnNames[0]) +
							") LIKE UPPER(?)";
				// Wraps the text on both sides, so "ab" binds "%ab%" and matches it anywhere, with
				// UPPER on both sides so that letter case is ignored.
				addValues = new Object[] { "%" + queryString + "%" };
				addTypes = new int[] { Types.VARCHAR };
			}
		}
		
		SelectComponents select = sqlWhere.createSelect(sqlSelect, 
										(String[]) getClientParameters(),
										addWhere, addValues, addTypes, "AND", sqlOrder);		
		
		return select;		
	}

	@Override
	public String toString() {
		return "SearchBoxParameters [selectComponents=" + selectComponents
				+ "]";
	}
	
}
