/*
 * Checks each submitted record against the column descriptions and sorts the resulting
 * ValidateResult objects into insert, update and delete lists by operation code. For an update it
 * also checks the old values at the same position and keeps them only when they have no errors, so
 * original can be shorter than update and is not aligned with it by index. Only an authenticated
 * request principal is required; no insert, update or delete permission is checked here.
 */
package techne.control.description.parameter;

import java.util.ArrayList;
import java.util.List;

import techne.Globals;
import techne.control.description.DescriptionInput;
import techne.control.description.ValidateResult;
import techne.data.description.IColumnDescription;
import techne.security.TechnePrincipal;

public class BatchTableParameters extends BatchIUDParameters {
    private IColumnDescription[] columnDescriptions;
    private boolean invariantInputFormat;
    
    public BatchTableParameters(DescriptionInput descriptionInput, int valueProviderCount, IColumnDescription[] columnDescriptions, boolean invariantInputFormat) {
        super(descriptionInput, valueProviderCount);
        this.columnDescriptions = columnDescriptions;
        this.invariantInputFormat = invariantInputFormat;
    }
    
    /**
     * The batch position is passed on so each ValidateResult can be tied back to the record it
     * came from.
     */
    private ValidateResult validate(String[] values, int index) {
        return new ValidateResult(values, columnDescriptions, invariantInputFormat, index);
    }
    
    public BatchParams getParameters() {
        TechnePrincipal principal = Globals.getRequestPrincipal();
        // Rejects the request before any parameter is read when no principal is bound to it.
        if (principal == null)
            throw new RuntimeException("Usuário não autenticado");
        Object[] opObj = this.getOp();
        String[] op = this.opObjToopString(opObj);
        List<String[]> pParam = this.getPValues();
        List<String[]> oParam = this.getOValues();
        List<ValidateResult> original = new ArrayList<ValidateResult>(op.length);
        List<ValidateResult> insert = new ArrayList<ValidateResult>(op.length);
        List<ValidateResult> update = new ArrayList<ValidateResult>(op.length);
        List<ValidateResult> delete = new ArrayList<ValidateResult>(op.length);
        for (int i = 0; i < op.length; i++) {
            // The record is checked before its op code, so an unknown code still throws, but only
            // after its values have been checked.
            ValidateResult record = this.validate(pParam.get(i), i);
            if ("I".equals(op[i])) {
                insert.add(record);
            }
            else if ("U".equals(op[i])) {
                update.add(record);
                ValidateResult orig = this.validate(oParam.get(i), i);
                // Example: updates at positions 0 and 2 where the old values at 0 have errors
                // leave two entries in update but only the one from position 2 in original.
                if (!orig.hasErrors())
                    original.add(orig);
            }
            else if ("D".equals(op[i])) {
                delete.add(record);  
            }
            else {
                throw new RuntimeException("Operação (" + op[i] + ") não permitida");
            }
        }
        return new BatchParams(insert, update, delete, original);        
    }    
    
    private String[] opObjToopString(Object[] opObj) {
        String[] result = new String[opObj.length];
        for (int i = 0; i < opObj.length; i++) {
            result[i] = ((String[])opObj[i])[0];
        }
        return result;
    }
    
    /**
     * Fields are public and non-final, so callers may replace the lists after construction.
     */
    public static class BatchParams {
        public List<ValidateResult> original;
        public List<ValidateResult> insert;
        public List<ValidateResult> update;
        public List<ValidateResult> delete;
        
        public BatchParams(List<ValidateResult> insert, List<ValidateResult> update, List<ValidateResult> delete, List<ValidateResult> original) {
            this.insert = insert;
            this.update = update;
            this.delete = delete;
            this.original = original;
        }
    }
}
