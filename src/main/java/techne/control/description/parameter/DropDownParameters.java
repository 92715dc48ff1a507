/*
 * Builds the select components for a drop-down list once, at construction. When a query string is
 * present and findValue is true, that string is parsed into the list's value type and added as an
 * equality condition on the first field name. The condition is joined with AND to the where clause
 * the SqlWhereParser builds from the client parameters, and sqlOrder is passed through.
 */
package techne.control.description.parameter;

import java.text.ParseException;

import techne.StrLib;
import techne.control.description.DescriptionInput;
import techne.data.SqlWhereParser;
import techne.wrapper.IClientReference;

public class DropDownParameters extends ListDescriptionParameters {
   private SqlWhereParser.SelectComponents selectComponents;
  
   public DropDownParameters(DescriptionInput input, int valueType, String[] fieldNames, String sqlSelect, SqlWhereParser sqlWhere, String sqlOrder, IClientReference[] clientReferences) {
      super(input, clientReferences, valueType);
      // Built in the constructor from the input as it stands then, so getSelectComponents always
      // returns this cached result.
      this.selectComponents = this.createSelectComponents(fieldNames, sqlSelect, sqlWhere,sqlOrder);
   }
  
   public SqlWhereParser.SelectComponents getSelectComponents() {
      return this.selectComponents;
   }
  
   private SqlWhereParser.SelectComponents createSelectComponents(final String[] fieldNames, final String sqlSelect, final SqlWhereParser sqlWhere, final String sqlOrder) {
      String queryString = this.getQueryString();
      String addWhere = null;
      Object[] addValues = null;
      int[] addTypes = null;
      if (queryString != null && this.findValue()) {
         final int valueType = this.getValueType();
         Object value;
        try {
            value = StrLib.typeInvariantValue(queryString, valueType);
        } catch (ParseException e) {
           throw new RuntimeException(e);
        }
         // Only fieldNames[0] is compared, so the array must not be empty; for example, fieldNames
         // {"codigo","nome"} and query string "12" give "codigo = ?" with 12 parsed as valueType.
         addWhere = fieldNames[0] + " = ?";
         addValues = new Object[] { value };
         addTypes = new int[] { valueType };
      }
      // When no lookup value applies, addWhere, addValues and addTypes stay null and only the
      // client-parameter filter is used; getClientParameters must return a String[] at runtime for
      // the cast.
      return sqlWhere.createSelect(sqlSelect, (String[])this.getClientParameters(), addWhere, addValues, addTypes, "AND", sqlOrder);
   }
}
