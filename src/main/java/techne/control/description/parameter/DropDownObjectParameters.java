package techne.control.description.parameter;

import java.text.ParseException;

import techne.ArrayLib;
import techne.DataLib;
import techne.StrLib;
import techne.ValueList;
import techne.control.description.DescriptionInput;
import techne.wrapper.IClientReference;
import techne.wrapper.ReferenceInfo;

public class DropDownObjectParameters extends ListDescriptionParametersBase {
    private ReferenceInfo referenceInfo;
    private int[] clientReferencesTypes;
    private Class<?>[] fillMethodParameterTypes;
    
    public DropDownObjectParameters(DescriptionInput input, IClientReference[] clientReferences, ReferenceInfo referenceInfo, Class<?>[] fillMethodParameterTypes) {
        super(input, clientReferences);
        clientReferencesTypes = ValueList.getDataTypes(clientReferences);
        this.referenceInfo = referenceInfo;
        this.fillMethodParameterTypes = fillMethodParameterTypes;
    }
    
    public Object[] getParameters() {
        final Object[] clientParams = this.getClientParameters();
        String[] parameters = ArrayLib.replace((String[])clientParams, 
            "\u0001\u0002", null);
        Object[] clientValues;
        try {
            clientValues = StrLib.typeInvariantValue(parameters, this.clientReferencesTypes);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
        Object[] typedParameters = ValueList.interpolate(this.referenceInfo, clientValues);
        typedParameters = DataLib.fixTypes(typedParameters, this.fillMethodParameterTypes);
        return typedParameters;
    }

}
