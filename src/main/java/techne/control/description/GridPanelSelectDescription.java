package techne.control.description;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

import techne.ArrayLib;
import techne.DataLib;
import techne.Globals;
import techne.ObjectWriter;
import techne.StrLib;
import techne.SystemProperties;
import techne.ValueList;
import techne.control.description.parameter.DescriptionParameters;
import techne.control.description.parameter.IQueryDescriptionParameters;
import techne.control.description.parameter.QuerySelectParameters;
import techne.control.description.response.PaginationQueryDescriptionResponse;
import techne.control.description.response.QueryDescriptionResponse;
import techne.control.impl.Manager;
import techne.data.ConnectionBase;
import techne.layout.ComponenteTree;
import techne.security.RequestInfo;
import techne.wrapper.IClientReference;
import techne.wrapper.IReference;
import techne.wrapper.ReferenceInfo;

public class GridPanelSelectDescription extends QueryDescriptionBase {
    private static final Marker FINER = MarkerFactory.getMarker("FINER");
    private static final boolean allowMany = false;
    private static final boolean allowSelectAll = true;
    private static final boolean invariantOutputFormat = true;

    private String sqlSelect;
    private String sqlParameters;
    private String orderBy;
    private boolean clientPaging;
    private ReferenceInfo referenceInfo;
    private IClientReference[] clientReferences;
    private int[] clientReferencesTypes;
    private Object[] metaData;
    private int[] paramTypes;
    private int parameterCount;

    private List<IReference> getSqlParams() {
        return referenceInfo.getReferences();
    }

    public GridPanelSelectDescription(String application, int pageSize, String sqlLockTimeout,
            String sqlSelect, String sqlParameters, String orderBy, String clientPagingS,
            ReferenceInfo referenceInfo, IClientReference[] clientReferences,
            Object[] metaData, String idField,
            int[] paramTypes, Manager.Field[] fields) {
        super(application, pageSize, allowMany, new QueryDescription.ArrayFieldsWrapper(fields, allowSelectAll), idField, sqlLockTimeout);
        this.sqlSelect = sqlSelect;
        this.sqlParameters = sqlParameters;
        this.orderBy = orderBy;
        this.clientPaging = clientPagingS != null ? clientPagingS.equals("true") : false;
        this.referenceInfo = referenceInfo;
        this.clientReferences = clientReferences;
        this.clientReferencesTypes = ValueList.getDataTypes(this.clientReferences);
        this.metaData = metaData;
        this.paramTypes = paramTypes;
        this.parameterCount = this.clientReferences != null ? this.clientReferences.length : 0;
    }

    @Override
    public IQueryDescriptionParameters createRequestParameters(DescriptionInput input) {
        return new QuerySelectParameters(input, parameterCount, true, sqlSelect, sqlParameters,
                orderBy, referenceInfo, clientReferences, getFieldsWrapper().getFields());
    }

    public Object[] queryById(Object[] requestParameters, String rowId) {
        // remove the row id if it was inserted by the framework.
        if (requestParameters.length > clientReferencesTypes.length && rowId != null) {
            List<Object> list = new ArrayList<Object>();
            for (Object param : requestParameters) {
                if (!rowId.equals(param))
                    list.add(param);
            }
            requestParameters = list.toArray();
        }

        String sqlSelect = String.format("SELECT * FROM (%s) \" aux \" WHERE %s = ?", this.sqlSelect, getIdField());
        String[] columnNames = Manager.Field.getColumnNames(getFieldsWrapper().getFields());

        int count = requestParameters.length;
        if (clientReferencesTypes.length != count)
            throw new RuntimeException("A quantidade de tipos dos parâmetros ("+clientReferencesTypes.length+") "+
                    "esperados difere da quantidade de parâmetros ("+ count +") recebidos.");

        Object[] parameters = new Object[getSqlParams().size()+1];
        for (int i = 0; i < count; i++) {
            if ("\u0001\u0002".equals(requestParameters[i]))
                throw new RuntimeException("Valor (Todos) não permitido");
            try {
                parameters[i] = StrLib.typeInvariantValue(requestParameters[i], clientReferencesTypes[i]);
            } catch (ParseException e) {
                throw new RuntimeException(e);
            }
        }
        parameters = ValueList.interpolate(referenceInfo, parameters);
        // the row id is the last parameter
        Object[] parametersWithRowId = new Object[parameters.length+1];
        System.arraycopy(parameters, 0, parametersWithRowId, 0, parameters.length);
        parametersWithRowId[parametersWithRowId.length-1] = rowId;

        int[] currentQueryParamTypes = new int[paramTypes.length+1];
        for (int i=0; i < paramTypes.length; i++)
            currentQueryParamTypes[i] = paramTypes[i];
        currentQueryParamTypes[paramTypes.length] = DataLib.toSqlType(rowId.getClass());

        Object[] row;
        try {
            java.sql.Connection cn = Globals.getRequestConnection(getApplication());
            row = ConnectionBase.queryFirstRow(cn, sqlSelect, columnNames, parametersWithRowId, currentQueryParamTypes);
        } catch(SQLException e) {
            throw new RuntimeException(e);
        }
        if (row == null)
            return null;
        Object[] result = getFieldsWrapper().queryChildDescriptions(row);
        return result;
    }

    @Override
    public Object[] query(java.sql.Connection cn, Object[] parameters, String rowId, Manager.Field[] fields) throws SQLException {
        parameters = getParameters(parameters);
        for (int i = 0; i < parameters.length; i++)
            if ("\u0001\u0002".equals(parameters[i]))
                throw new RuntimeException("Valor (Todos) não permitido");
        return query(cn, sqlSelect, fields, parameters, paramTypes, rowId);
    }

    private Object[] getParameters(Object[] parameters) {
        List<IReference> sqlParams = referenceInfo.getReferences();
        Object[] currentQueryParams = DescriptionParameters.truncValues(clientReferences, parameters);
        if (sqlParameters != null && sqlParameters.split(",").length+1 != currentQueryParams.length)
        {
            Object[] clientValues = null;
            try {
                clientValues = StrLib.typeInvariantValue(currentQueryParams, clientReferencesTypes);
            } catch (ParseException e) {
                throw new RuntimeException(e);
            }
            currentQueryParams = ValueList.interpolate(referenceInfo, clientValues);
            if (currentQueryParams == null)
                throw new IllegalStateException("GridPanelSelect: Aguardado "+sqlParams.size()+" parametro"+(sqlParams.size() > 1 ? "s" : "")+" e nenhum foi recebido.");
        }
        // in the case that client sends an explicit list for clientReferences, verify selection of (All)
        for (int i = 0; i < currentQueryParams.length; i++)
            if (currentQueryParams[i] instanceof Object[]) {
                Object[] param = (Object[])currentQueryParams[i];
                currentQueryParams[i] = ArrayLib.replace(param, "\u0001\u0002", null);
            }
            else if (currentQueryParams[i] != null && currentQueryParams[i].equals("\u0001\u0002"))
                currentQueryParams[i] = null;
        return currentQueryParams;
    }

    private IPartialList<Object[]> fixResults(IPartialList<Object[]> list) {
        FieldsWrapper fldWrapper = getFieldsWrapper();
        Manager.Field[] nonStaticFields = fldWrapper.getNonStaticFields();
        List<Object[]> retorno = new ArrayList<Object[]>();
        List<String> columnNames = Arrays.asList((String[]) metaData[0]);
        for (Object[] row : list) {
            Object[] rec = new Object[nonStaticFields.length];
            for (int i=0; i < nonStaticFields.length; i++) {
                if (columnNames.indexOf(nonStaticFields[i].getFieldName().toLowerCase()) < 0)
                    throw new IllegalStateException("Coluna "+nonStaticFields[i].getFieldName()+" não encontrada na consulta realizada.");
                rec[i] = row[ columnNames.indexOf(nonStaticFields[i].getFieldName().toLowerCase()) ];
            }
            retorno.add(rec);
        }
        return new PartialList<Object[]>(retorno, list.getFirstRowIndex(), list.getTotal());
    }

    @Override
    public int getParameterCount(ComponenteTree components) {
        return parameterCount;
    }

    @Override
    public QueryDescriptionResponse fill(IQueryDescriptionParameters p) {
        QuerySelectParameters requestParameters = (QuerySelectParameters)p;
        Map<String, Object> log = new LinkedHashMap<String, Object>();
        log.put("session", RequestInfo.get().getSessionId());
        log.put("inicio", requestParameters.getStart());
        log.put("sortControl", requestParameters.getSortControl());
        log.put("dir", requestParameters.getSortDir());
        Logger logger = LoggerFactory.getLogger(QueryDescription.class.getName());
        logger.info(FINER, ObjectWriter.toString(log));
        IPartialList<Object[]> records = query(requestParameters);
        IPartialList<Object[]> fixedRecords = fixResults(records);
        List<Object[]> detailRecords = getFieldsWrapper().insertDescriptions(fixedRecords);

        if (isOraclePagingScenario(requestParameters)) {
            int selectedpage = 1;
            int selectedLine = 1;

            if (!records.isEmpty()) {
                Object[] firstRow = records.get(0);

                // the page and the line of the selected row are the last two columns
                if (firstRow != null) {
                    selectedpage = ((BigDecimal) firstRow[firstRow.length - 2]).intValue();
                    selectedLine = ((BigDecimal) firstRow[firstRow.length - 1]).intValue();
                }

            }

            return new PaginationQueryDescriptionResponse(
                fixedRecords.getTotal(),
                detailRecords,
                getFieldsWrapper().isInvariantOutputFormat(),
                selectedpage,
                selectedLine);
        } else
            return new QueryDescriptionResponse(
                fixedRecords.getTotal(),
                detailRecords,
                getFieldsWrapper().isInvariantOutputFormat());
    }

    // true when the database is Oracle, a selected id must be kept and the paging procedure is available
    private boolean isOraclePagingScenario(QuerySelectParameters requestParameters, java.sql.Connection cn) {
        String idFieldValue = requestParameters.getParameter("idField");
        boolean keepSelection = null != idFieldValue && !"".equals(idFieldValue);

        if (cn == null)
            try {
                cn = Globals.getRequestConnection(getApplication());
            }  catch (SQLException e) { throw new RuntimeException(e); }

        boolean isOracle = false;
        try {
            isOracle = ConnectionBase.isOracle(cn);
        }  catch (SQLException e) { throw new RuntimeException(e); }

        return isOracle && keepSelection && Boolean.parseBoolean(SystemProperties.get("existsHadesPagingProcedure"));
    }

    private boolean isOraclePagingScenario(QuerySelectParameters requestParameters) {
        return isOraclePagingScenario(requestParameters, (java.sql.Connection) null);
    }

    private IPartialList<Object[]> query(QuerySelectParameters requestParameters) {
        String sqlSelect = requestParameters.getSqlSelect();
        if (sqlSelect == null || sqlSelect.trim().length() == 0)
            throw new IllegalStateException("A propriedade sqlSelect deve ser informada");
        if (sqlSelect.indexOf('?') > 0 && sqlParameters == null)
            throw new IllegalStateException(
                "O Select informado contém placeholders para" +
                "parâmetros mas a propriedade sqlParameters não foi informada.\n");

        if (sqlSelect.toUpperCase().trim().indexOf("SELECT") < 0)
            throw new RuntimeException();

        Object[] currentQueryParams = requestParameters.getParameters();
        List<Object[]> result;
        Integer count;
        try {
            java.sql.Connection cn = Globals.getRequestConnection(getApplication());

            if (clientPaging) {
                result = ConnectionBase.query(cn, sqlSelect, currentQueryParams, paramTypes);
                count = result.size();
            } else {
                String sqlCount = "SELECT COUNT(*) FROM ("+sqlSelect+")";
                Object recCount = ConnectionBase.execScalar(cn, sqlCount, currentQueryParams, paramTypes);
                count = (Integer)DataLib.fixType(recCount, Integer.class);

                if (isOraclePagingScenario(requestParameters, cn)) {
                    String idFieldValue = requestParameters.getParameter("idField");
                    String[] columnNames = Manager.Field.getColumnNames(getFieldsWrapper().getFields());

                    result = keepSelectionQuery(cn,
                        sqlSelect, columnNames, currentQueryParams,
                        paramTypes, getIdField(), idFieldValue, true);
                } else {
                    int pageSize = getPageSize();
                    String ignorePageSize = requestParameters.getParameter("_ignorePageSize");
                    if (ignorePageSize != null && ignorePageSize.equals("true")) pageSize = 0;

                    result = ConnectionBase.query(cn, sqlSelect, currentQueryParams, paramTypes, requestParameters.getStart() + 1, pageSize);
                }
            }
        } catch(SQLException e) {
            throw new RuntimeException(e);
        }
        return new PartialList<Object[]>(result, 0, count);
    }

    @Override
    protected QueryDescriptionResponse handleRequest(IQueryDescriptionParameters parameters) {
        if (parameters.isQueryById()) {
            String rowId = parameters.getRowId();
            int parametersCount = parameters.getClientParameters().length;
            boolean mustInsertRowId = true;
            for (int i=0; i < parametersCount; i++) {
                if (parameters.getClientParameters()[i].equals(rowId))
                    mustInsertRowId = false;
            }
            Object[] requestParameters = null;
            if (mustInsertRowId) {
                requestParameters = new Object[parametersCount+1];
                System.arraycopy(parameters.getClientParameters(), 0, requestParameters, 0, parametersCount);
                requestParameters[parametersCount] = rowId;
            } else
                requestParameters = StrLib.convertToStringArray(parameters.getClientParameters());
            List<Object[]> record = new ArrayList<Object[]>();
            record.add( queryById(requestParameters , rowId) );
            return new QueryDescriptionResponse(1, record, true);
        }
        return super.handleRequest(parameters);
    }

    @Override
    public Object[] queryById(String[] requestParameters, String rowid) {
        return queryById((Object[])Arrays.asList(requestParameters).toArray(), rowid);
    }
}
