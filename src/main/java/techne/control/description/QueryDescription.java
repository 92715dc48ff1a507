/*
 * Describes a paged SQL query over a table description filtered by a where parser. Each fill first
 * counts the filtered rows, then fetches either the requested page or, when an idField value is
 * given, the page that holds that record. It then processes image fields and inserts descriptions
 * before building the response. queryById fetches one row by the id column. The nested wrapper
 * reads row values by position and shortens CLOB text.
 */
package techne.control.description;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.LoggerFactory;

import techne.ArrayLib;
import techne.DataLib;
import techne.Globals;
import techne.ObjectWriter;
import techne.control.description.parameter.IQueryDescriptionParameters;
import techne.control.description.parameter.QueryDescriptionParameters;
import techne.control.description.response.PaginationQueryDescriptionResponse;
import techne.control.description.response.QueryDescriptionResponse;
import techne.control.impl.Manager.Field;
import techne.data.ConnectionBase;
import techne.data.SqlWhereParser;
import techne.data.SqlWhereParser.SelectComponents;
import techne.data.description.ITableDescription;
import techne.layout.ComponenteTree;
import techne.security.RequestInfo;
import techne.wrapper.IClientReference;

public class QueryDescription extends QueryDescriptionBase {

    private ITableDescription tableDescription;
    private SqlWhereParser sqlWhere;
    private String sqlOrder;
    private String orderBy;
    /**
     * Taken from sqlWhere at construction and handed to each request's parameters.
     */
    private IClientReference[] clientReferences;

    public QueryDescription(String application, ITableDescription tableDescription, SqlWhereParser sqlWhere, String sqlOrder, String sqlLockTimeout, int pageSize, Field[] fields,
            boolean allowMany, String idField, String orderBy, boolean invariantOutputFormat) {
        // Fields are wrapped so that values are read from each row array by position.
        super(application, pageSize, allowMany, new ArrayFieldsWrapper(fields, invariantOutputFormat), idField, sqlLockTimeout);
        this.tableDescription = tableDescription;
        this.sqlWhere = sqlWhere;
        this.sqlOrder = sqlOrder;
        this.orderBy = orderBy;
        // sqlWhere must be non-null, since it is dereferenced here.
        this.clientReferences = this.sqlWhere.getClientReferences();
    }

    @Override
    public QueryDescriptionParameters createRequestParameters(DescriptionInput input) {
        // Builds a fresh parameters object per request, bound to this description's where parser,
        // ordering, table and fields.
        return new QueryDescriptionParameters(input, true, orderBy, sqlOrder, sqlWhere, tableDescription, getFieldsWrapper(), clientReferences);
    }

    private IPartialList<Object[]> query(QueryDescriptionParameters qparameters) {
        // Monta uma consulta para obter os dados, com a paginação informada
        SelectComponents s = qparameters.getSelectComponents();
        String sqlSelect = s.getSqlSelect();
        int count = 0;
        int firstRowIndex = 0;
        List<Object[]> result;
        try {
            Connection cn = Globals.getRequestConnection(getApplication());

            // Executa uma consulta para obter a contagem de registros, para monta a lista parcial
            String sqlCount = "SELECT COUNT(*) FROM (" + sqlSelect + ") t";
            Object[] pcount = s.getParameterValues();
            Object tcount = ConnectionBase.execScalar(cn, sqlCount, pcount);
            count = DataLib.fixType(tcount, Integer.class);
            // The one-row limit is checked on the count, before any row is fetched.
            if (count > 1 && !allowMany())
                throw new IllegalStateException("Mais de um registro obtido");

            String idFieldValue = qparameters.getParameter("idField");
            // An empty or missing idField means plain paging; any other value asks for the page
            // that holds that record.
            boolean keepSelection = null != idFieldValue && !"".equals(idFieldValue);

            String[] columnNames = Field.getColumnNames(getFieldsWrapper().getFields());
            if (!keepSelection) {
                firstRowIndex = qparameters.getStart();
                int pageSize = getPageSize();
                String ignorePageSize = qparameters.getParameter("_ignorePageSize");
                if (ignorePageSize != null && ignorePageSize.equals("true"))
                    pageSize = 0;
                // start is passed plus one, so start 20 is sent as 21. With _ignorePageSize=true
                // the page size sent is 0.
                result = ConnectionBase.query(cn, sqlSelect, columnNames, s.getParameterValues(), s.getParameterTypes(), firstRowIndex + 1,
                        pageSize);
            } else {
                // Two extra column names are appended for the page and line the keep-selection
                // query returns. With three fields the array grows to five, and positions 3 and 4
                // hold RP_PAGINA_REG and RP_LINHA_REG.
                String[] tempColumnNames = Arrays.copyOf(columnNames, columnNames.length + 2);
                tempColumnNames[columnNames.length] = "RP_PAGINA_REG";
                tempColumnNames[columnNames.length + 1] = "RP_LINHA_REG";
                result = keepSelectionQuery(cn, sqlSelect, tempColumnNames, s.getParameterValues(), s.getParameterTypes(), getIdField(), idFieldValue, false);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

        // In the keep-selection branch firstRowIndex stays 0.
        return new PartialList<Object[]>(result, firstRowIndex, count);
    }

    @Override
    public int getParameterCount(ComponenteTree componentes) {
        // Returns the number of client references the where parser holds, read afresh on each
        // call.
        return sqlWhere.getClientReferences().length;
    }

    @Override
    public final QueryDescriptionResponse fill(IQueryDescriptionParameters parameters) {
        Map<String, Object> log = new LinkedHashMap<>();
        log.put("session", RequestInfo.get().getSessionId());
        log.put("inicio", parameters.getStart());
        log.put("sortControl", parameters.getSortControl());
        log.put("dir", parameters.getSortDir());
        // Logs session, start, sort control and direction at debug level, once per fill.
        LoggerFactory.getLogger(QueryDescription.class.getName()).debug(ObjectWriter.toString(log));
        IPartialList<Object[]> records = query((QueryDescriptionParameters) parameters);
        // Applies the same keep-selection rule as query, evaluated again on the same parameters.
        String idFieldValue = ((QueryDescriptionParameters) parameters).getParameter("idField");
        boolean keepSelection = null != idFieldValue && !"".equals(idFieldValue);
        Field[] fields = getFieldsWrapper().getFields();
        records = (IPartialList<Object[]>) processImageFields(records, fields);
        // Descriptions are inserted after image processing, so they work on the processed rows.
        List<Object[]> detailRecords = getFieldsWrapper().insertDescriptions(records);
        if (!keepSelection)
            return new QueryDescriptionResponse(records.getTotal(), detailRecords, getFieldsWrapper().isInvariantOutputFormat());
        else {
            int selectedpage = 1;
            int selectedLine = 1;
            if (!records.isEmpty()) {
                Object[] firstRow = records.get(0);
                if (firstRow != null) {
                    // Relies on the two appended columns being last and coming back as BigDecimal.
                    // The first row decides the page and line, which stay 1 when no row came back.
                    selectedpage = ((BigDecimal) firstRow[firstRow.length - 2]).intValue(); // Os últimos dois campos são inseridos
                    selectedLine = ((BigDecimal) firstRow[firstRow.length - 1]).intValue();
                }
            }
            return new PaginationQueryDescriptionResponse(records.getTotal(), detailRecords, getFieldsWrapper().isInvariantOutputFormat(), selectedpage, selectedLine);
        }
    }

    private Object[] processImageFields(Object[] record, Field[] fields) {
        List<Object[]> rec = new ArrayList<Object[]>();
        // Wrapping one record in a one-row partial list lets the list overload do the work; the
        // first element of its result is the processed record.
        rec.add(record);
        IPartialList<Object[]> result = new PartialList<Object[]>(rec, 0, 1);	// don't care this two values
        result = (IPartialList<Object[]>) processImageFields(result, fields);
        return result.get(0);
    }

    @Override
    public Object[] queryById(String[] requestParameters, String rowId) {
        String idField = this.getIdField();
        // The id column is required because it is formatted directly into the SQL text as a column
        // name.
        if (idField == null || idField.isEmpty())
            throw new RuntimeException("Propriedade 'idField' não informada");
        // The table's base select becomes a derived table filtered on the id column, with rowId
        // bound as a single VARCHAR parameter.
        String sqlSelect = String.format("SELECT * FROM (%s) t WHERE %s = ?", tableDescription.getSqlSelect(), idField);
        String[] columnNames = Field.getColumnNames(getFieldsWrapper().getFields());
        Object[] parameters = new Object[] { rowId };
        int[] paramTypes = new int[] { Types.VARCHAR };
        Object[] row;
        try {
            Connection cn = Globals.getRequestConnection(getApplication());
            row = ConnectionBase.queryFirstRow(cn, sqlSelect, columnNames, parameters, paramTypes);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

        // No matching row gives null rather than an exception.
        if (row == null)
            return null;

        // Child descriptions are added before image fields are processed.
        Object[] result = getFieldsWrapper().queryChildDescriptions(row);
        return processImageFields(result, getFieldsWrapper().getFields());
    }

    @Override
    public Object[] query(Connection cn, Object[] parameters, String rowId, Field[] fields) throws SQLException {
        // Runs the inherited query over the table's base select with no bound values, passing
        // rowId and the given fields.
        return query(cn, tableDescription.getSqlSelect(), fields, new Object[0], new int[0], rowId);
    }

    /**
     * Field wrapper for rows held as Object arrays, whose slots follow the order of the non-static
     * fields.
     */
    protected static class ArrayFieldsWrapper extends FieldsWrapper {

        public ArrayFieldsWrapper(Field[] fields, boolean invariantOutputFormat) {
            super(new ArrayField(fields), invariantOutputFormat);
        }

        @Override
        protected Object getValue(Field field, Object rec) {
            // Static fields have no slot in the row and read as an empty string.
            if (field.isStaticField())
                return "";
            else {
                // The slot is the field's index among non-static fields: with fields [S static, A,
                // B], B reads slot 1.
                int i = ArrayLib.indexOf(getNonStaticFields(), field);
                Object value = Array.get(rec, i);
                // CLOB values are turned into text here, so callers receive a String instead of
                // the Clob.
                if (value instanceof Clob)
                    value = getTrimmedClobContent((Clob) value);
                return value;
            }
        }

        private Object getTrimmedClobContent(Clob clob) {
            try (Reader clobReader = clob.getCharacterStream()) {
                // Keeps at most the first 512000 chars; if a further read still
                // returns data, "..." is appended and the rest is dropped. An empty CLOB gives "".
                char[] buffer = new char[512000];
                int read = 0;
                int bufflen = buffer.length;
                String part = "";
                int total = 0;
                // read may return fewer chars than asked, so the loop keeps filling from offset
                // total. It stops when the buffer is full or the reader reports no more data (-1).
                while (total < bufflen && (read = clobReader.read(buffer, total, bufflen - total)) > 0)
                    total += read;
                if (total > 0)
                    part = new String(buffer, 0, total);
                if ((read = clobReader.read(buffer, 0, bufflen)) > 0)
                    part = part + "...";
                return part;
            } catch (IOException | SQLException e) {
                // Failures are printed and rethrown unchecked, so the read of that row fails.
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
    }
}
