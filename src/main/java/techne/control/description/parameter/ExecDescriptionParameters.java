/*
 * Gathers client parameters for execution through two strategies: the getter reads values from the
 * request map, ValueList.interpolate combines them with the reference info, and the invariant
 * formatter converts the result. That result is computed on first request and cached as a
 * one-element list. The arguments map and the parameter descriptions are filled only by
 * argumentsMap and getParametersTypes, so getArguments and getParametersDesc return null until
 * those have been called.
 */
package techne.control.description.parameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import techne.ValueList;
import techne.control.description.DescriptionInput;
import techne.control.description.parameter.strategy.IGetClientParameter;
import techne.control.description.parameter.strategy.IInvariantFormatter;
import techne.data.ReportParameterData;
import techne.wrapper.ReferenceInfo;

public abstract class ExecDescriptionParameters extends DescriptionParameters {
    private ReferenceInfo referenceInfo;
    private List<Object[]> parameters = null;
    private IGetClientParameter getter;
    private IInvariantFormatter invariantFormatter;
    private HashMap<String,Object> argumentsMap;
    private List<ReportParameterData> parametersTypes;
    
    public ExecDescriptionParameters(DescriptionInput input, ReferenceInfo referenceInfo, IGetClientParameter getter, IInvariantFormatter invariantFormatter) {
        super(input);
        this.referenceInfo = referenceInfo;
        this.getter = getter;
        this.invariantFormatter = invariantFormatter;
        
    }

    /**
     * Null until argumentsMap has been called.
     */
    public HashMap<String,Object> getArguments() {
        return argumentsMap;
    }
    
    public List<ReportParameterData> getParametersDesc() { 
        return parametersTypes;
    }
    
    public List<Object[]> getParametersList() {
        // Computed once; later calls return the same list and array, so changes to the parameter
        // map after the first call are not seen.
        if (this.parameters == null) {
            this.parameters = new ArrayList<Object[]>();
            final Object[] clientMethodParameters = this.getter.getClientParameters(parameterMap);
            final Object[] parameters = 
                    ValueList.interpolate(this.referenceInfo, clientMethodParameters);
            final Object[] parametersValues = 
                    this.invariantFormatter.changeToInvariant(parameters);        
            this.parameters.add(parametersValues);
        }
        return this.parameters;
    }
    
    /**
     * Replaces any previous descriptions with a new list copying the entries of data, stores it
     * for getParametersDesc, and returns it.
     */
    public List<ReportParameterData> getParametersTypes(List<ReportParameterData> data) {
        this.parametersTypes = new ArrayList<ReportParameterData>();
        for (ReportParameterData reportParameterData : data) {
            this.parametersTypes.add(reportParameterData);   
        }
        return this.parametersTypes;
    }
    
    /**
     * Names and values are paired by index, so parametersValues must be at least as long as
     * parametersNames, and a repeated name keeps its last value; for example, names {"a","b"} with
     * values {1,2} give {a=1, b=2}.
     */
    public HashMap<String,Object> argumentsMap(Object[] parametersNames, Object[] parametersValues) {
        this.argumentsMap = new HashMap<String,Object>();
        String nome = "";
        Object valor = "";
        for (int i = 0; i < parametersNames.length; i++) {
            nome = parametersNames[i].toString();
            valor = parametersValues[i];
            argumentsMap.put(nome, valor);
            
        }    
        return argumentsMap;
    }
}
