package techne.control.description.parameter;

import java.text.ParseException;
import java.util.List;

import techne.ArrayLib;
import techne.StrLib;
import techne.ValueList;
import techne.control.description.DescriptionInput;
import techne.control.description.FormPanelDescription;
import techne.control.impl.Manager;
import techne.wrapper.IClientReference;
import techne.wrapper.IReference;
import techne.wrapper.ReferenceInfo;

public class FormPanelSelectParameters extends QueryParametersBase {

	// FormPanelDatagrid fields
	private boolean isSubmit;
	private IClientReference[] clientReferences;
    private FormPanelDescription.ActionButtonInfo actionButtonInfo;
    private Manager.Field[] fields;
    private String paramParamList;

	// FormPanelSelect fields
    private String sqlParameters;
    private int[] paramTypes;
    private ReferenceInfo referenceInfo;
    private boolean invariantInput;

    public FormPanelSelectParameters(DescriptionInput input, IClientReference[] clientReferences, boolean isSubmit,
    	boolean allowSelectAll, FormPanelDescription.ActionButtonInfo actionButtonInfo, Manager.Field[] fields, String paramParamList,
    	String sqlParameters, int[] paramTypes, ReferenceInfo referenceInfo, boolean invariantInput) {
		super(input, clientReferences.length, allowSelectAll);
		this.isSubmit = isSubmit;
    	this.clientReferences = clientReferences;
	    this.actionButtonInfo = actionButtonInfo;
	    this.fields = fields;
	    this.paramParamList = paramParamList;
    	this.sqlParameters = sqlParameters;
    	this.paramTypes = paramTypes;
    	this.referenceInfo = referenceInfo;
    	this.invariantInput = invariantInput;
    }

	public boolean isSubmit() {
		return isSubmit;
	}

	public boolean isJava() {
		return actionButtonInfo.parser != null;
	}

	public boolean isRotina() {
		return actionButtonInfo.rotina != null;
	}

	public Object[] getClientParameters() {
		if (!isSubmit)
			return super.getClientParameters();
		return getClientParameters("_p_", fields.length, false);
	}

	@Override
	public boolean isQueryById() {
		return false;
	}

	public FormPanelDescription.ActionButtonInfo getActionButtonInfo() {
		return actionButtonInfo;
	}

	public Object getArguments() {
		if (!isSubmit())
			return getParameters();
		String[] clientParameters = StrLib.convertToStringArray(getClientParameters());
		clientParameters = truncValues(fields, clientParameters);
		if (isJava())
			return FormPanelParameters.getJavaParams(clientParameters, actionButtonInfo.actionRotina, fields, actionButtonInfo.classDescription, actionButtonInfo.appDescription, invariantInput);
		else if (isRotina())
			return FormPanelParameters.getRotinaParams(clientParameters, actionButtonInfo.procedureParams, fields, paramParamList, actionButtonInfo.formPanelApplication);
		else
			throw new IllegalStateException();
	}

	private Object[] getParameters() {
        Object[] currentQueryParams = new Object[0];
        String[] clientParameters = StrLib.convertToStringArray(getClientParameters());
        clientParameters = truncValues(clientReferences, clientParameters);
        if (sqlParameters != null && (sqlParameters.split(",").length + 1) != clientParameters.length) {
            Object[] clientValues;
			try {
				clientValues = StrLib.typeInvariantValue(clientParameters, paramTypes);
			} catch (ParseException e) {
				throw new RuntimeException(e);
			}
			currentQueryParams = ValueList.interpolate(referenceInfo, clientValues);
            if (currentQueryParams == null) {
                List<IReference> sqlParams = referenceInfo.getReferences();
                throw new IllegalStateException("GridPanelSelect: Aguardado " + sqlParams.size() + " parametro" + (sqlParams.size() > 1 ? "s" : "") + " e nenhum foi recebido.");
            }
        }
        currentQueryParams = ArrayLib.replace(currentQueryParams, "\u0001\u0002", null);
        return currentQueryParams;
	}

}
