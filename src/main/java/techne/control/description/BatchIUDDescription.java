/*
 * Applies a client batch of delete, update and insert rows to one table within a single request.
 * handleRequest validates each row against the column descriptions, then checks the enable flags
 * and the principal's permissions for each kind of operation present. batch then runs deletes,
 * updates and inserts, in that order, under a savepoint on the request connection. Before a row is
 * updated or deleted, its current database row is re-read and compared with the values the client
 * originally read. SQL failures during the batch roll back to the savepoint and return as a
 * BatchError in the response rather than as exceptions.
 */
package techne.control.description;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import techne.Globals;
import techne.StrLib;
import techne.control.description.parameter.BatchTableParameters;
import techne.control.description.parameter.IBatchIUDParameters;
import techne.control.description.response.BatchError;
import techne.control.description.response.QueryableBatchIUDResponse;
import techne.control.impl.Manager;
import techne.data.ConnectionBase;
import techne.data.DatabaseException;
import techne.data.description.IColumnDescription;
import techne.data.description.ITableDescription;
import techne.data.description.ITypeDescription;
import techne.security.ModifyPermissions;
import techne.security.TechnePrincipal;

public class BatchIUDDescription extends ControlJsonDescription<IBatchIUDParameters>
    implements IBatchIUDDescription {
    protected String applicationName;
    /**
     * Client-supplied columns in request order; every SQL builder and key lookup on
     * tableDescription receives this same array, so statements and parameter arrays agree on
     * column positions.
     */
    private String[] valueProviderColumns;
    private ITableDescription tableDescription;
    private IQueryDescription queryDescription;
    /**
     * Descriptions of valueProviderColumns in the same order, used to parse and type every
     * incoming row.
     */
    private IColumnDescription[] columnDescriptions;
    private boolean invariantInputFormat;
    private boolean enableInsert;
    private boolean enableUpdate;
    private boolean enableDelete;

    public BatchIUDDescription(
        String applicationName,
        ITableDescription tableDescription,
        IQueryDescription queryDescription,
        Manager.Field[] fields,
        String[] valueProviderColumns,
        boolean invariantInputFormat,
        boolean invariantOutputFormat,
        boolean enableInsert,
        boolean enableUpdate,
        boolean enableDelete) {
        this.applicationName = applicationName;
        this.tableDescription = tableDescription;
        this.queryDescription = queryDescription;

        // A null column list becomes an empty array, so later length reads and table-description
        // calls never receive null.
        this.valueProviderColumns = valueProviderColumns != null ? valueProviderColumns : new String[0];
        // Computed once here, so tableDescription must be non-null at construction.
        this.columnDescriptions = tableDescription.getColumns(this.valueProviderColumns);
        this.invariantInputFormat = invariantInputFormat;
        this.enableInsert = enableInsert;
        this.enableUpdate = enableUpdate;
        this.enableDelete = enableDelete;
    }

    @Override
    public IBatchIUDParameters createRequestParameters(DescriptionInput input) {
        // The handleRequest method casts its argument back to BatchTableParameters, so requests
        // must come from this factory.
        return new BatchTableParameters(input, valueProviderColumns.length, columnDescriptions, invariantInputFormat);
    }

    /**
     * Phases run delete, update, insert, so a key freed by a delete can be reused by an insert in
     * the same batch. Each phase returns a single-entry map, keyed false with the error on failure
     * and true on success. No commit happens here; on success the changes stay pending on the
     * request connection.
     */
    private QueryableBatchIUDResponse batch(BatchTableParameters.BatchParams parameters) {
        Connection cn = null;
        Savepoint save = null;
        try {
            cn = Globals.getRequestConnection(applicationName);
            // The savepoint lets a failure in a later phase also undo earlier phases that had
            // already succeeded.
            save = cn.setSavepoint();

            if (!parameters.delete.isEmpty()) {
                Map<Boolean, BatchError> results = delete(cn, parameters);
                if (results.containsKey(false)) {
                    cn.rollback(save);
                    return new QueryableBatchIUDResponse(results.get(false));
                }
            }

            if (!parameters.update.isEmpty()) {
                Map<Boolean, BatchError> results = update(cn, parameters);
                if (results.containsKey(false)) {
                    cn.rollback(save);
                    return new QueryableBatchIUDResponse(results.get(false));
                }
            }

            if (!parameters.insert.isEmpty()) {
                Map<Boolean, BatchError> results = insert(cn, parameters.insert);
                if (results.containsKey(false)) {
                    cn.rollback(save);
                    return new QueryableBatchIUDResponse(results.get(false));
                }
            }

            return new QueryableBatchIUDResponse(true);
        } catch (SQLException e) {
            e.printStackTrace();
            // A failed rollback is only logged, so the original SQL error message still reaches
            // the response.
            try {
                cn.rollback(save);
            } catch (Exception e1) {
                System.out.println("rollback falhou: BatchIUDDescription.batch");
                e1.printStackTrace();
            }

            String message = e.getMessage() == null ? "Erro ao tentar fazer as operações no banco." : e.getMessage();
            return new QueryableBatchIUDResponse(new BatchError(message));
        }
    }

    /**
     * Each record is checked against the database before its key values are queued. A record
     * changed or removed by another session throws SQLException, which the catch below turns into
     * the error message.
     */
    private Map<Boolean, BatchError> delete(Connection cn, BatchTableParameters.BatchParams parameters) {
        List<ValidateResult> delete = parameters.delete;
        try (PreparedStatement st = cn.prepareStatement(getSqlDelete())) {
            for (ValidateResult record : delete) {
                verifyOriginal(cn, record);
                ConnectionBase.addBatch(st, getPkValues(record.getTypedValues()).toArray());
            }

            // Executes the queued batch and collects the indexes of rows that failed.
            Map<String, List<Integer>> out = checkResult(cn, st, delete);
            if (!out.isEmpty()) {
                return Collections
                    .singletonMap(false, processErrors(out, delete, "Não foi possivel remover o(s) registro(s)", "D"));
            }
        } catch (SQLException e) {
            String message = e.getMessage() == null ? "Não foi possivel remover o(s) registro(s)" : e.getMessage();

            return Collections.singletonMap(false, new BatchError(message));
        }

        return Collections.singletonMap(true, null);
    }

    /**
     * Each update row is paired by position with the original values the client read, so originals
     * must have at least as many entries as update.
     */
    private Map<Boolean, BatchError> update(Connection cn, BatchTableParameters.BatchParams parameters) {
        List<ValidateResult> update = parameters.update;
        List<ValidateResult> originals = parameters.original;

        try (PreparedStatement st = cn.prepareStatement(getSqlUpdate())) {

            Iterator<ValidateResult> iOriginal = originals.iterator();

            for (ValidateResult record : update) {
                ValidateResult original = iOriginal.next();
                verifyOriginal(cn, original);

                Object[] typedRecord = record.getTypedValues();
                List<Object> listParameters = new ArrayList<>(typedRecord.length * 2);
                listParameters.addAll(Arrays.asList(typedRecord));
                // Parameters are all new column values followed by the original row's key values.
                // The statement from getSqlUpdate must take its placeholders in that order. For
                // example, three columns and a one-column key give four parameters.
                listParameters.addAll(getPkValues(original.getTypedValues()));

                ConnectionBase.addBatch(st, listParameters.toArray());
            }

            Map<String, List<Integer>> out = checkResult(cn, st, update);
            if (!out.isEmpty()) {
                return Collections
                    .singletonMap(false, processErrors(out, update, "Não foi possivel modificar o(s) registro(s)", "U"));
            }
        } catch (SQLException e) {
            String message = e.getMessage() == null ? "Não foi possivel modificar o(s) registro(s)" : e.getMessage();

            return Collections.singletonMap(false, new BatchError(message));
        }

        return Collections.singletonMap(true, null);
    }

    private void verifyOriginal(Connection cn, ValidateResult originalRecord) throws SQLException {
        // The key's SQL types, aligned with the key values from getPkValues, type the lookup
        // parameters.
        List<ITypeDescription> types = (List<ITypeDescription>) getPkTypes();
        int[] sqlTypes = new int[types.size()];
        for (int i = 0; i < sqlTypes.length; i++)
            sqlTypes[i] = types.get(i).getType();

        Object[] original = originalRecord.getTypedValues();
        // Selects the current row by the original key, appending queryDescription's
        // getSqlForUpdate text when one is present. No row means the record was deleted elsewhere.
        Object[] currDB = ConnectionBase.queryFirstRow(cn, String.format(
            "%s %s",
            getSqlVerifySelect(), queryDescription != null ? queryDescription.getSqlForUpdate() : ""),
            getPkValues(original).toArray(),
            sqlTypes);
        if (currDB == null)
            throw new SQLException(
                "Este registro foi excluído em outra sessão. Refaça a consulta.");
        ArrayList<Object> array = new ArrayList<>();
        // Each database value is converted with the record's own column type so the Arrays.equals
        // comparison below is like-for-like. This assumes the verify select returns no more
        // columns than the record has types.
        for (int i = 0; i < currDB.length; i++) {
            try {
                array.add(StrLib.typeInvariantValue(currDB[i], originalRecord.getTypes()[i]));
            } catch (ParseException e) {
                // A ParseException becomes a RuntimeException, which is not an SQLException, so
                // the SQLException handlers in delete, update and batch do not catch it.
                throw new RuntimeException(
                    String.format("Erro ao tipar o parâmetro da coluna '%d'; valor: '%s'", i, currDB[i]),
                    e);
            }
        }
        Object[] current = array.toArray();

        // The comparison uses each element's equals, so any differing column, or a null on only
        // one side, counts as a concurrent change.
        if (!Arrays.equals(original, current)) {
            String msg = "Este registro foi alterado em outra sessão. Refaça a consulta.";
            msg += "\noriginal:\n";
            if (original != null) {
                for (Object o: original)
                    msg += (o == null ? "null" : o.toString()) + "\n";
            }
            msg += "\n\ncurrent (diferenças marcadas com *):\n";
            if (current != null) {
                // This listing only goes to standard output. A column is starred only where the
                // original value is non-null and differs; the client receives just the generic
                // message.
                for (int i = 0; i < original.length; i++) {
                    Object o = current[i];
                    String diff = "";
                    if (original[i] != null)
                        diff = original[i].equals(current[i]) ? "" : " *";
                    msg += (o == null ? "null" : o.toString()) + "\n" + diff + "\n";
                }
            }
            System.out.println(msg);

            throw new SQLException("Este registro foi alterado em outra sessão. Refaça a consulta.");
        }
    }

    /**
     * Inserts skip the original-row check and bind each record's typed values directly, in column
     * order.
     */
    private Map<Boolean, BatchError> insert(Connection cn, List<ValidateResult> insert) {
        try (PreparedStatement st = cn.prepareStatement(getSqlInsert())) {
            for (ValidateResult record : insert) {
                ConnectionBase.addBatch(st, record.getTypedValues());
            }

            Map<String, List<Integer>> out = checkResult(cn, st, insert);
            if (!out.isEmpty()) {
                return Collections
                    .singletonMap(false, processErrors(out, insert, "Não foi possivel inserir o(s) registro(s)", "I"));
            }
        } catch (SQLException e) {
            String message = e.getMessage() == null ? "Não foi possivel inserir o(s) registro(s)" : e.getMessage();

            return Collections.singletonMap(false, new BatchError(message));
        }

        return Collections.singletonMap(true, null);
    }

    /**
     * checkResult builds at most one key, so only that first key is read. An empty key, meaning
     * the driver gave no message, falls back to defaultMessage.
     */
    private static BatchError processErrors(
        Map<String, List<Integer>> errors, List<ValidateResult> records, String defaultMessage, String op) {
        if (!errors.isEmpty()) {
            String key = errors.keySet().toArray(new String[1])[0];
            String message = key.isEmpty() ? defaultMessage : key;
            BatchError error = new BatchError(message);
            // Failed indexes map back to records by position; any index beyond the list is
            // skipped. op chooses which error list of BatchError the record joins.
            for (Integer index : errors.get(key)) {
                if (index < records.size()) {
                    ValidateResult record = records.get(index);
                    if ("I".equals(op)) {
                        error.addInsertError(record.getValues(), record.getIndex());
                    } else if ("U".equals(op)) {
                        error.addUpdateError(record.getValues(), record.getIndex());
                    } else if ("D".equals(op)) {
                        error.addDeleteError(record.getValues(), record.getIndex());
                    }
                }
            }
            return error;
        } else {
            return null;
        }
    }

    /**
     * Update counts are inspected only when executeBatch throws; a normal return yields an empty
     * map, whatever the counts.
     */
    private static Map<String, List<Integer>> checkResult(Connection cn, Statement st, List<ValidateResult> records)
        throws SQLException {
        try {
            st.executeBatch();
        } catch (BatchUpdateException e) {
            st.close();

            String message = e.getMessage() == null ? "" : new DatabaseException(cn, e).getMessage();
            List<Integer> rows = new ArrayList<>();
            Map<String, List<Integer>> errors = Collections.singletonMap(message, rows);

            // A driver that stops at the first failure returns fewer counts than records. For
            // example, five records with counts [1, 1] flag record 2 at the else branch and stop.
            int[] updateCounts = e.getUpdateCounts() == null ? new int[0] : e.getUpdateCounts();
            for (int i = 0; i < records.size(); i++) {
                boolean fail = false;
                if (i < updateCounts.length) {
                    int status = updateCounts[i];
                    switch (status) {
                        case Statement.EXECUTE_FAILED:
                            rows.add(i);
                            fail = true;
                            break;
                        // SUCCESS_NO_INFO means the row ran but the driver gave no count, so it is
                        // not flagged.
                        case Statement.SUCCESS_NO_INFO:
                            break;
                        default:
                            // A count of zero means the statement matched no row, such as an
                            // update whose key no longer exists, and is flagged.
                            if (status < 1) {
                                rows.add(i);
                                fail = true;
                            }
                            break;
                    }
                } else if (!fail) {
                    // first record without an update count is the one that stopped the batch
                    rows.add(i);
                    break;
                }
            }
            return errors;
        }
        st.close();
        return Collections.emptyMap();
    }

    private ValidateResult validate(String[] values, int index) {
        // index is the row's position in the request, kept so errors can point back to it.
        return new ValidateResult(values, columnDescriptions, invariantInputFormat, index);
    }

    private String getSqlUpdate() {
        return tableDescription.getSqlUpdate(valueProviderColumns);
    }

    private String getSqlInsert() {
        return tableDescription.getSqlInsert(valueProviderColumns);
    }

    private String getSqlDelete() {
        return tableDescription.getSqlDelete(valueProviderColumns);
    }

    private String getSqlVerifySelect() {
        return tableDescription.getSqlVerifySelect(valueProviderColumns);
    }

    private Collection<?> getPkValues(final Object[] values) {
        return tableDescription.getPkValues(values, valueProviderColumns);
    }

    private Collection<?> getPkTypes() {
        return tableDescription.getPkTypes(valueProviderColumns);
    }

    /**
     * An unauthenticated request throws rather than returning a BatchError.
     */
    @Override
    public QueryableBatchIUDResponse handleRequest(IBatchIUDParameters request) {
        BatchTableParameters parameters = (BatchTableParameters) request;
        TechnePrincipal principal = Globals.getRequestPrincipal();
        if (principal == null) throw new RuntimeException("Usuário não autenticado");

        // Each op entry is a String[] whose first element is the operation code.
        Object[] opObj = parameters.getOp();
        String[] op = opObjToopString(opObj);
        List<String[]> pParam = parameters.getPValues();
        List<String[]> oParam = parameters.getOValues();
            ValidateResult orig;
            ValidateResult record;
        // Every row is validated, and its original is validated too when the row is an update. The
        // first invalid row ends the request with an error for that row alone. pParam, and oParam
        // for update rows, need an entry for each op index. These results only gate the request;
        // the batch itself uses the rows from getParameters.
        for (int i = 0; i < op.length; i++) {
            record = validate(pParam.get(i), i);
            if (record.hasErrors()) {
                BatchError error = new BatchError("Erro no registro. Refaça a consulta.");
                error.addRecordError(record.getValues(), i, op[i]);

                return new QueryableBatchIUDResponse(error);
            } else {
                if ("U".equals(op[i])) {
                    orig = validate(oParam.get(i), i);
                    if (orig.hasErrors()) {
                        BatchError error = new BatchError("Erro no registro original. Refaça a consulta.");
                        error.addUpdateError(orig.getValues(), i);

                        return new QueryableBatchIUDResponse(error);
                    }
                }
            }
        }

        BatchTableParameters.BatchParams batchParams = parameters.getParameters();

        try {
            // Permissions are looked up for the transaction and system of the current request.
            ModifyPermissions permissions = principal.getPermissions(
                    Globals.getRequestTransacao().getTransacao(),
                    Globals.getRequestTransacao().getSistema());
            // The grid's enable flags and the permission are checked only for the kinds of
            // operation actually present in the batch.
            if (!batchParams.insert.isEmpty() && (!enableInsert || !permissions.canInsert()))
                return new QueryableBatchIUDResponse(
                        new BatchError("Cadastramento não permitido"));
            if (!batchParams.update.isEmpty() && (!enableUpdate || !permissions.canUpdate()))
                return new QueryableBatchIUDResponse(new BatchError("Alteração não permitida"));
            if (!batchParams.delete.isEmpty() && (!enableDelete || !permissions.canDelete()))
                return new QueryableBatchIUDResponse(
                        new BatchError("Remoção não permitida"));
        } catch (SQLException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        return batch(batchParams);
    }

    /**
     * A non-String[] entry throws ClassCastException, and an empty entry throws
     * ArrayIndexOutOfBoundsException.
     */
    private String[] opObjToopString(Object[] opObj) {
        String[] result = new String[opObj.length];

        for (int i = 0; i < opObj.length; i++) {
            result[i] = ((String[]) opObj[i])[0];
        }

        return result;
    }
}
