/*
 * Backs a search box driven by a fixed SQL select string, with optional placeholder values listed
 * in sqlParameters. The constructor parses that list into references bound to the search box
 * control. It keeps the client references with their data types and derives paramTypes for the
 * page and count queries. createRequestParameters gives the client references to
 * SearchBoxSelectParameters, whose getParameters supplies the values for getItem and getList.
 * getItem reads at most two rows so that a lookup matching several records is rejected. getList
 * reads one page and counts the whole select by wrapping it as a subquery.
 */
package techne.control.description;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import techne.DataLib;
import techne.Globals;
import techne.ValueList;
import techne.control.base.Controle;
import techne.control.description.parameter.SearchBoxSelectParameters;
import techne.data.ConnectionBase;
import techne.library.sql.structure.ExpressionTerminal;
import techne.wrapper.IClientReference;
import techne.wrapper.IReference;
import techne.wrapper.ReferenceInfo;
import techne.wrapper.WrapLib;

public class SearchBoxSelectDescription extends ListDescription<SearchBoxSelectParameters> {
  private String application;
  private String sql;
  private String sqlParameters;
  private int pageSize;
  private IClientReference[] clientReferences;
  /**
   * Holds one data type per entry of clientReferences, at the same index.
   */
  private int[] clientReferencesTypes;
  ReferenceInfo referenceInfo;
  private int[] paramTypes;

  public SearchBoxSelectDescription(Controle searchBox, String application, String sql, String sqlParameters,
                                    int pageSize, int valueType, Descriptor descriptor, ReferenceInfo referenceInfo) {
    super(valueType);

    if (application == null) {
      throw new IllegalArgumentException("aplicação não encontrada");
    }
    if (sql == null) {
      throw new IllegalArgumentException("propriedade Obrigatória");
    }
    this.sqlParameters = sqlParameters;
    this.application=application;
    this.sql=sql;
    // When sqlParameters is given, its tokens are wrapped against the search box and descriptor,
    // and only the client references among them are kept. Without it, both arrays are empty rather
    // than null, so later code sees zero parameters.
    if (this.sqlParameters!=null) {
      ExpressionTerminal[] paramTokens = ValueList.parseToEnd(this.sqlParameters);
      List<IReference> sqlParams = WrapLib.wrapAll(paramTokens, searchBox, descriptor).getReferences();
      clientReferences = ValueList.getClientReferences(sqlParams);
      clientReferencesTypes = new int[clientReferences.length];
      for (int refIndex=0; refIndex<clientReferences.length; refIndex++){
         clientReferencesTypes[refIndex] = clientReferences[refIndex].getDataType();
      }
    }else{
      clientReferences = new IClientReference[0];
      clientReferencesTypes = new int[0];
    }

    this.referenceInfo = referenceInfo;
    if (this.sqlParameters!=null) {
      // paramTypes covers every reference in referenceInfo, interpolated with the client
      // references, and not only the client ones.
      this.paramTypes = ValueList.getInterpolatedDataType(this.referenceInfo.getReferences(), clientReferences);
    }else{
      paramTypes = new int[0];
    }
    this.application = application;
    this.sql = sql;
    this.pageSize = pageSize;
    // Rejects a select containing a '?' placeholder when no sqlParameters was given, since no
    // values could then be bound to it.
    if (sql.indexOf('?') > 0 && sqlParameters == null) {
      throw new IllegalStateException("O Select informado contém placeholders para" +
                                      "parâmetros mas a propriedade sqlParameters não" +
                                      " foi informada.\n" +
                                      "A propriedade sqlParameters deve ser informada ou o" +
                                      " Select precisa ser refeito.");
    }
  }

  @Override
  public Object[] getItem(SearchBoxSelectParameters parameters) {
    Object[] parameterValues = parameters.getParameters();
    List<Object[]> records;

    try {
      Connection cn = Globals.getRequestConnection(this.application);
      // This call passes values without a type array, unlike getList; rows 1 to 2 are read so that
      // a second match can be detected.
      records = ConnectionBase.query(cn, sql,
                                     parameterValues, 1, 2);
    }
    catch (SQLException e) {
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
  public IPartialList<Object[]> getList(SearchBoxSelectParameters parameters) {
    Object[] parameterValues = parameters.getParameters();
    List<Object[]> records;
    int total;

    try {
      Connection cn = Globals.getRequestConnection(this.application);
      // The 0-based start becomes the 1-based first row, so start 0 with pageSize 10 reads rows 1
      // to 10.
      records = ConnectionBase.query(cn,
                                     sql,
                                     parameterValues,
                                     paramTypes,
                                     parameters.getStart() + 1,
                                     this.pageSize);
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
    // An empty page skips the COUNT query and reports a total of 0.
    if (records.size() > 0) {
      total = queryCount(this.sql, parameterValues, paramTypes);
    } else {
      total = 0;
    }
    return new PartialList<Object[]>(records,
                                     parameters.getStart(),
                                     total);
  }

  @Override
  public SearchBoxSelectParameters createRequestParameters(DescriptionInput input) {
    return new SearchBoxSelectParameters(input, clientReferences, getValueType());
  }

  /**
   * Wraps the whole select as a derived table, so joins or grouping inside it are counted by the
   * rows it returns. For example, "SELECT ID FROM T WHERE X = ?" becomes "SELECT COUNT(*) FROM
   * (SELECT ID FROM T WHERE X = ?)", bound with the same values and types.
   */
  private int queryCount(String select, Object[] parameterValues, int[] paramTypes) {
    Object objCount;
    String strSelect = "SELECT COUNT(*) FROM ("  + select + ")";
    try {
      Connection cn = Globals.getRequestConnection(this.application);
      objCount = ConnectionBase.execScalar(cn, strSelect, parameterValues, paramTypes);
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
    // Whatever numeric type the driver returns for the count is converted to Integer before
    // unboxing.
    return DataLib.fixType(objCount, Integer.class).intValue();
  }
}
