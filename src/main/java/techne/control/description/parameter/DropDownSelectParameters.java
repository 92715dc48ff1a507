package techne.control.description.parameter;

import java.text.ParseException;

import techne.ArrayLib;
import techne.StrLib;
import techne.ValueList;
import techne.control.description.DescriptionInput;
import techne.wrapper.IClientReference;
import techne.wrapper.ReferenceInfo;

public class DropDownSelectParameters extends ListDescriptionParameters {
    private int[] clientReferencesTypes;  
    private String sqlParameters;
    private ReferenceInfo referenceInfo;
    
    public DropDownSelectParameters(DescriptionInput input, IClientReference[] clientReferences, int valueType, String sqlParameters, ReferenceInfo referenceInfo) {
        super(input, clientReferences, valueType);
        clientReferencesTypes = ValueList.getDataTypes(clientReferences);
        this.sqlParameters = sqlParameters;
        this.referenceInfo = referenceInfo;
    }
   
    public Object[] getParameters() {
        Object[] currentQueryParams = null;
        if(sqlParameters != null && sqlParameters.split(",").length + 1 != this.getClientParameters().length){
            final Object[] clientParams = this.getClientParameters();
            final Object[] parameters = ArrayLib.replace((String[])clientParams, "\u0001\u0002", null);
            Object[] clientValues;
            try {
               clientValues = StrLib.typeInvariantValue(parameters, this.clientReferencesTypes);
            } catch (ParseException e) {
               throw new RuntimeException(e);
            }
            currentQueryParams = ValueList.interpolate(this.referenceInfo, clientValues);
         }
        if (currentQueryParams == null) {
           currentQueryParams = new Object[0];
        }
        return currentQueryParams;
    }
}
