/*
 * Backs a search box whose rows come from one application table. The constructor checks that the
 * table and the first listed column exist, and sets useContext from the second column's
 * indexaTexto flag. createRequestParameters hands the stored select, where parser, order and
 * column settings to SearchBoxParameters, which supplies the SQL and values for each request.
 * getItem and getList run that SQL on the application's request connection. getItem reads at most
 * two rows so that a value matching several records is rejected. getList reads one page and, only
 * when the page has rows, counts all matches with the same WHERE clause.
 */
package techne.control.description;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import techne.DataLib;
import techne.Globals;
import techne.StrLib;
import techne.control.description.parameter.SearchBoxParameters;
import techne.data.ConnectionBase;
import techne.data.SqlWhereParser;
import techne.data.description.ApplicationDescription;
import techne.data.description.IColumnDescription;
import techne.data.description.ITableDescription;
import techne.wrapper.IClientReference;

public class SearchBoxDescription extends ListDescription<SearchBoxParameters> {
  private String application;
  /**
   * Holds the select list with the FROM clause already appended; sqlFrom is kept separately for
   * the COUNT query.
   */
  private String sqlSelect;
  private String sqlFrom;
  private SqlWhereParser sqlWhere;
  private String sqlOrder;
  private int pageSize;
  private String[] columnNames;
  /**
   * Stays false unless a second column name is given, that column exists in the table, and its
   * indexaTexto returns true.
   */
  private boolean useContext;

  private int valueMaxLength;
  private int displayMaxLength;

  private IClientReference[] clientReferences;

  public SearchBoxDescription(String application, String sqlSelect, String sqlFrom,
                              SqlWhereParser sqlWhere, String sqlOrder, int pageSize,
                              String[] columnNames, int valueType, int valueMaxLength, int displayMaxLength) {
    super(valueType);
    if (application == null) {
      throw new IllegalArgumentException();
    }
    if (sqlSelect == null) {
      throw new IllegalArgumentException();
    }
    this.application = application;
    // For example, select "SELECT A, B" with from "CLIENTE" is stored as "SELECT A, B FROM
    // CLIENTE".
    this.sqlSelect = sqlSelect + " FROM " + sqlFrom;
    this.sqlFrom = sqlFrom;
    this.sqlWhere = sqlWhere;
    this.sqlOrder = sqlOrder;
    this.pageSize = pageSize;
    this.columnNames = columnNames;
    this.valueMaxLength = valueMaxLength;
    this.displayMaxLength = displayMaxLength;
    this.clientReferences = this.sqlWhere.getClientReferences();

    // The table is looked up under its StrLib.toProperCase form, and the error message reports
    // that converted name.
    String table = StrLib.toProperCase(sqlFrom);
    ITableDescription tableDescription = ApplicationDescription.getApplication(application).getTable(table);
    if (tableDescription == null) {
      throw new IllegalStateException("A tabela '" + table + "' não foi encontrada na aplicação '" + application + "'.");
    }
    // columnNames needs at least one entry; an empty array fails here with an index exception
    // instead of the message below.
    IColumnDescription columnDescription = tableDescription.getColumn(columnNames[0]);
    if (columnDescription == null) {
      throw new IllegalStateException("O datacolumn '" + columnNames[0] + "' não foi encontrado no datatable '" + table + "'.");
    }
    // With only one column name, useContext keeps its default of false.
    if (columnNames.length > 1) {
      columnDescription = tableDescription.getColumn(columnNames[1]);
      if (columnDescription == null) {
        this.useContext = false;
      } else {
        this.useContext = columnDescription.indexaTexto();
      }
    }
  }

  @Override
  public Object[] getItem(SearchBoxParameters parameters) {
    SqlWhereParser.SelectComponents select = parameters.getSelectComponents();
    List<Object[]> records;

    try {
      Connection cn = Globals.getRequestConnection(this.application);
      // Reads from row 1 for at most two rows; asking for two lets the next check detect a value
      // that matches more than one record.
      records = ConnectionBase.query(cn, select.getSqlSelect(), select.getParameterValues(), select.getParameterTypes(), 1, 2);
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
    if (records.size() > 1) {
      throw new IllegalStateException("A consulta está devolvendo mais de 1 registro. " +
                                      "O SearchBox deve devolver apenas um registro quando " +
                                      "a consulta for feita pelo valor.");
    }
    // No matching record gives null rather than an exception.
    return records.size() > 0 ? records.get(0) : null;
  }

  @Override
  public IPartialList<Object[]> getList(SearchBoxParameters parameters) {
    SqlWhereParser.SelectComponents select = parameters.getSelectComponents();
    List<Object[]> records;
    int total;

    try {
      Connection cn = Globals.getRequestConnection(this.application);
      // The 0-based start becomes the 1-based first row; for example, start 20 with pageSize 10
      // reads rows 21 to 30.
      records = ConnectionBase.query(cn, select.getSqlSelect(), select.getParameterValues(), select.getParameterTypes(),
                                   parameters.getStart() + 1, this.pageSize);
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
    // An empty page skips the COUNT query and reports a total of 0, even when start lies past the
    // end of a non-empty result.
    if (records.size() > 0) {
      total = queryCount(select);
    } else {
      total = 0;
    }
    return new PartialList<Object[]>(records, parameters.getStart(), total);
  }

  @Override
  public SearchBoxParameters createRequestParameters(DescriptionInput input) {
    return new SearchBoxParameters(input, getValueType(),
                                   columnNames, this.useContext,
                                   sqlSelect, sqlWhere, sqlOrder,
                                   valueMaxLength, displayMaxLength,
                                   clientReferences);
  }

  /**
   * Counts rows with the same WHERE text and parameter values as the page query but without its
   * select list or order; for example, from "CLIENTE" and where "NOME LIKE ?" give "SELECT
   * COUNT(*) FROM CLIENTE WHERE NOME LIKE ?".
   */
  private int queryCount(SqlWhereParser.SelectComponents select) {
    Object objCount;
    String strSelect = "SELECT COUNT(*) FROM " + this.sqlFrom;
    String strWhere = select.getSqlWhere();

    // An empty WHERE text adds no WHERE keyword, so every row of the table is counted.
    if (strWhere.length() > 0) {
      strSelect += " WHERE " + strWhere;
    }
    try {
      Connection cn = Globals.getRequestConnection(this.application);
      objCount = ConnectionBase.execScalar(cn, strSelect, select.getParameterValues(), select.getParameterTypes());
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
    // Whatever numeric type the driver returns for the count is converted to Integer before
    // unboxing.
    return DataLib.fixType(objCount, Integer.class).intValue();
  }
}
