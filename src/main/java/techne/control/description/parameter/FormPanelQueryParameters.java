/*
 * Form panel parameters for a panel backed by a query object. When not submitting, it reads client
 * parameters the way its parent does. On submit, it reads one "_p_" parameter per form field.
 * getArguments trims those strings against the fields and passes them to the static helpers of
 * FormPanelParameters. It takes the Java path when the button has a parser, the stored-routine
 * path when it has a routine name, and throws IllegalStateException otherwise.
 */
package techne.control.description.parameter;

import java.lang.reflect.Method;

import techne.StrLib;
import techne.control.description.DescriptionInput;
import techne.control.description.FieldsWrapper;
import techne.control.description.FormPanelDescription;
import techne.control.description.MethodSignatureParser;
import techne.control.impl.Manager;
import techne.wrapper.IClientReference;
import techne.wrapper.ReferenceInfo;

public class FormPanelQueryParameters extends QueryObjectDescriptionParameters {
	private boolean isSubmit;
	private FormPanelDescription.ActionButtonInfo actionButtonInfo;
	private Manager.Field[] fields;
	private String paramParamList;
	private boolean invariantInput;

	public FormPanelQueryParameters(DescriptionInput input, boolean isSubmit, Method method, MethodSignatureParser fillMethod,
		ReferenceInfo referenceInfo, IClientReference[] clientReferences, FieldsWrapper fieldsWrapper, int pageSize,
		FormPanelDescription.ActionButtonInfo actionButtonInfo, Manager.Field[] fields, String paramParamList, boolean invariantInput)
	{
		super(input, method, fillMethod, referenceInfo, clientReferences, fieldsWrapper, pageSize, true);
		this.isSubmit = isSubmit;
		this.actionButtonInfo = actionButtonInfo;
		this.fields = fields;
		this.paramParamList = paramParamList;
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

	/**
	 * The answer is fixed, so this panel never queries by row id.
	 */
	public boolean isQueryById() {
		return false;
	}

	public FormPanelDescription.ActionButtonInfo getActionButtonInfo() {
		return actionButtonInfo;
	}

	public Object[] getClientParameters() {
		if (!isSubmit)
			return super.getClientParameters();

		// On submit, fields.length values are read under the "_p_" prefix, giving one string per
		// form field for truncValues and the helpers to index against fields.
		return getClientParameters("_p_", fields.length, false);
	}

	public Object getArguments() {
		// Uses the overridden getClientParameters, so outside a submit the parent's values are
		// still trimmed against fields.
		String[] clientParameters = StrLib.convertToStringArray(getClientParameters());
		clientParameters = truncValues(fields, clientParameters);
		if (isJava()) {
			return FormPanelParameters.getJavaParams(clientParameters, actionButtonInfo.actionRotina, fields, actionButtonInfo.classDescription, actionButtonInfo.appDescription, invariantInput);
		} else if (isRotina()) {
			return FormPanelParameters.getRotinaParams(clientParameters, actionButtonInfo.procedureParams, fields, paramParamList, actionButtonInfo.formPanelApplication);
		} else
			throw new IllegalStateException();
	}

}
