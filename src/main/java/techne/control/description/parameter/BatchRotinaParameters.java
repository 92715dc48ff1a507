/*
 * Sorts a batch of client records into insert, update and delete groups by a per-record operation
 * code, then checks each non-empty group against both this instance's enable flags and the current
 * request principal's permissions before packaging everything in a BatchParams. pValues, oValues
 * and the op codes are read by the same position, so the op count decides how many records are
 * processed. Update records carry their old values in a parallel list, and recordIndex maps each
 * record array back to its position in the batch.
 */
package techne.control.description.parameter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import techne.Globals;
import techne.TechneException;
import techne.control.description.DescriptionInput;
import techne.security.ModifyPermissions;

public class BatchRotinaParameters extends BatchIUDParameters {
    /**
     * These flags gate each group independently of the user's permissions, so a group passes only
     * if both its flag and the matching permission allow it.
     */
    private final boolean enableInsert;
    private final boolean enableUpdate;
    private final boolean enableDelete;
    
    public BatchRotinaParameters(DescriptionInput descriptionInput, int valueProviderCount, int queryValueProviderCount, boolean enableInsert, boolean enableUpdate, boolean enableDelete) {
        super(descriptionInput, valueProviderCount, queryValueProviderCount);
        this.enableDelete = enableDelete;
        this.enableInsert = enableInsert;
        this.enableUpdate = enableUpdate;       
    }
    
    public BatchParams getParameters() {
        List<String[]> pValues = this.getPValues();
        List<String[]> oValues = this.getOValues();    
        Object[] qValues = this.getQValues();
        // Each op entry is a String[] whose first element is the single-letter code I, U or D.
        String[] op = this.opObjToopString(this.getOp());
        List<String[]> insertValues = new ArrayList<String[]>(op.length);
        List<String[]> updateValues = new ArrayList<String[]>(op.length);
        List<String[]> deleteValues = new ArrayList<String[]>(op.length);
        List<String[]> oUpdateValues = new ArrayList<String[]>(op.length);
        // Arrays do not override equals or hashCode, so this map matches by identity: lookups must
        // use the same array instance taken from pValues, and two records with equal contents
        // still get separate entries.
        Map<String[],Integer> recordIndexValues = new HashMap<String[],Integer>();
        // pValues, and oValues for updates, must hold at least op.length entries, because every op
        // position reads the record at the same index.
        for (int i = 0; i < op.length; i++) {
            String[] record = pValues.get(i);
            recordIndexValues.put(record, i);
            if ("I".equals(op[i])) {
                insertValues.add(record);
            }
            else if ("U".equals(op[i])) {
                updateValues.add(record);
                // oValues is read only for U records, so update and oUpdate stay aligned: the k-th
                // update record pairs with the k-th old-value array.
                oUpdateValues.add(oValues.get(i));
            }
            else if ("D".equals(op[i])) {
                deleteValues.add(record);  
            }
            else {
                // Any other code, including null or a lowercase letter, aborts the whole batch
                // before any permission lookup.
                throw new RuntimeException("Operação (" + op[i] + ") não permitida");
            }
        }        
        try {
            // Permissions are looked up for the request's transaction and system, and a
            // SQLException from the lookup is rethrown unchecked.
            final ModifyPermissions permissions = Globals.getRequestPrincipal().getPermissions(
                    Globals.getRequestTransacao().getTransacao(),
                    Globals.getRequestTransacao().getSistema());       
            
            // A check runs only when its group is non-empty, so a batch holding only updates
            // passes even with insert disabled; for example, ops {U,U} with enableInsert false
            // reach the update check only.
            if (!insertValues.isEmpty() && (!enableInsert || !permissions.canInsert()))
                throw new TechneException("Cadastramento não permitido");
            
            if (!updateValues.isEmpty() && (!enableUpdate || !permissions.canUpdate()))
                throw new TechneException("Alteração não permitida");
            
            if (!deleteValues.isEmpty() && (!enableDelete || !permissions.canDelete()))
                throw new TechneException("Remoção não permitida");  
        } catch (SQLException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        // The lists and map built above are handed over as they are, so BatchParams shares them
        // with no further filtering.
        return new BatchParams(pValues, qValues, insertValues, updateValues, oUpdateValues, deleteValues, recordIndexValues);        
    }    
    
    private String[] opObjToopString(Object[] opObj) {
        String[] result = new String[opObj.length];
        for (int i = 0; i < opObj.length; i++) {
            // Only element 0 of each op entry is used, and every entry must be a String[] for the
            // cast to succeed.
            result[i] = ((String[])opObj[i])[0];
        }
        return result;
    }
    
    public static class BatchParams {
        public final List<String[]> pValues;
        public final Object[] qValues;
        public final List<String[]> insert;
        public final List<String[]> update;
        public final List<String[]> oUpdate;
        public final List<String[]> delete;
        public final Map<String[],Integer> recordIndex;
        
        public BatchParams(List<String[]> pValues, Object[] qValues, List<String[]> insert, List<String[]> update, List<String[]> oUpdate, List<String[]> delete, Map<String[],Integer> recordIndex) {
            this.pValues = pValues;
            this.qValues = qValues;
            this.insert = insert;
            this.update = update;   
            this.oUpdate = oUpdate;
            this.delete = delete;
            this.recordIndex = recordIndex;          
        }
    }
}
