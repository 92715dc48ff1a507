/*
 * Serves a form panel that is also a paged query over a class: a plain request runs the inherited
 * query, and a button submit runs the button's action. The constructor takes application, exec
 * method and fields from the FormPanel through the descriptor, and passes them both to the
 * QueryObjectDescription superclass and to its own fields. Submits use the same authorization rule
 * as FormPanelDescription, then reuse its static execJava and execDb, so both classes share the
 * out-parameter map and the message rules. Construction also checks that the panel's "parameters"
 * property parses.
 */
package techne.control.description;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import techne.Globals;
import techne.TechneException;
import techne.ValueList;
import techne.control.description.FormPanelDescription.ActionButtonInfo;
import techne.control.description.parameter.FormPanelQueryParameters;
import techne.control.description.parameter.IQueryDescriptionParameters;
import techne.control.description.response.QueryDescriptionResponse;
import techne.control.impl.Manager;
import techne.control2.FormPanel;
import techne.data.description.ClassDescription;
import techne.library.sql.structure.ExpressionTerminal;
import techne.security.ContextSecurityConnection;
import techne.security.ISecurityConnection;
import techne.security.TechnePrincipal;
import techne.wrapper.IClientReference;
import techne.wrapper.ReferenceInfo;

public class FormPanelQueryDescription extends QueryObjectDescription
{
    /**
     * Same submit key as FormPanelDescription; both classes must agree on it.
     */
    private static final String BUTTON = "_btn";
    private final boolean invariantInputFormat;
    private Map<String, ActionButtonInfo> actionButtons;
    private Manager.Field[] fields;
    private String applicationName;
    private String paramParamList;
    /**
     * Lista de parâmetros definida no FormPanel
     */
    private String parameters;
    
    /**
     * loadClientReferences runs before invariantInputFormat is assigned and reads only the
     * parameters field, which is set just above it.
     */
    public FormPanelQueryDescription
    (
	    FormPanel formPanel, 
	    Map<String, ActionButtonInfo> actionButtonInfos, 
	    ClassDescription classDescription, 
	    ReferenceInfo referenceInfo, 
	    IClientReference[] clientReferences, 
	    int pageSize, 
	    boolean allowMany, 
	    boolean invariantInputFormat, 
	    boolean invariantOutputFormat,
	    Descriptor descriptor
    )
    {
	super(
		formPanel.getApplication(descriptor), 
		classDescription, 
		formPanel.getExecMethod(descriptor).getMethod(), 
		referenceInfo, 
		clientReferences, 
		pageSize, 
		formPanel.getFields(descriptor), 
		allowMany, 
		invariantOutputFormat
	);
	// paramParamList is handed to FormPanelQueryParameters on each request; parameters is only
	// parsed as a check.
	this.paramParamList = formPanel.getPropriedade("paramParamList");
	this.parameters = formPanel.getPropriedade("parameters");
	this.applicationName = formPanel.getApplication(descriptor);
	this.fields = formPanel.getFields(descriptor);
	this.actionButtons = actionButtonInfos;
	loadClientReferences(formPanel);
	this.invariantInputFormat = invariantInputFormat;
    }

    /**
     * The query settings come from the superclass and the submit settings from this class, so one
     * parameters object serves both paths.
     */
    @Override
    public FormPanelQueryParameters createRequestParameters(DescriptionInput input)
    {
	String buttonId = getButtonId(input);
	ActionButtonInfo actionButtonInfo = null;
	if (buttonId != null)
	{
	    actionButtonInfo = actionButtons.get(buttonId);
	}
	return new FormPanelQueryParameters(input, isSubmit(input), getMethod(), getFillMethod(), getReferenceInfo(), this.clientReferences, getFieldsWrapper(), getPageSize(), actionButtonInfo, this.fields, this.paramParamList, this.invariantInputFormat);
    }

    @Override
    protected QueryDescriptionResponse handleRequest(IQueryDescriptionParameters parameters)
    {
	FormPanelQueryParameters params = (FormPanelQueryParameters)parameters;
	if (params.isSubmit())
	{
	    ActionButtonInfo actionButtonInfo = params.getActionButtonInfo();
            TechnePrincipal principal = Globals.getRequestPrincipal();
	    try
	    {
		ISecurityConnection cnSec = ContextSecurityConnection.get();
		// Same condition as in FormPanelDescription: a privileged or authorized principal, or any
		// rotina prefixed "java:" or "db:", passes.
		if 
		(    
		    principal != null && 
		    (principal.isPrivilegiado() || 
		    cnSec.isAuthorizedMethod
        	    (
        		 principal.getName(), 
        		 actionButtonInfo.securityName, 
        		 actionButtonInfo.rotinaGrupo, 
        		 actionButtonInfo.rotina
        	     )) || actionButtonInfo.rotina.startsWith("java:") || 
        	     actionButtonInfo.rotina.startsWith("db:")
		)
		{
		    
		}
		else
		{
		    // An unauthorized submit fails with a plain RuntimeException; in FormPanelDescription
		    // it is an IllegalStateException.
		    throw new RuntimeException("Execução não autorizada");
		}
	    }
	    catch (SQLException e)
	    {
		throw new RuntimeException(e);
	    }
	    
	    if (params.isJava())
	    {
		return FormPanelDescription.execJava(params.getArguments(), actionButtonInfo.actionRotina, actionButtonInfo.parser, this.applicationName, actionButtonInfo.paramMensagem, actionButtonInfo.successMessage);
	    }
	    else
	    if (params.isRotina())
	    {
		return FormPanelDescription.execDb((List<Object[]>)params.getArguments(), this.applicationName, actionButtonInfo.procedure, actionButtonInfo.procedureParams, actionButtonInfo.paramMensagem, actionButtonInfo.successMessage);
	    }
	    else
	    {
	        throw new UnsupportedOperationException();
	    }
	}
	else
	{
	    // Without a pressed button this is an ordinary query request, paged and wrapped by the
	    // superclass.
	    return super.handleRequest(parameters);
	}
    }
    
    /**
     * Checks only for the presence of the key, as in FormPanelDescription.
     */
    private boolean isSubmit(DescriptionInput input)
    {
	return input.getParameterMap().keySet().contains(FormPanelQueryDescription.BUTTON);
    }

    private String getButtonId(DescriptionInput input)
    {
	return isSubmit(input) ? ((String[])input.getParameterMap().get(FormPanelQueryDescription.BUTTON))[0] : null;
    }
        
    /**
     * Checks the panel's parameter list at construction, so a malformed list fails when the form
     * is described rather than when a request comes in. A missing property counts as an empty
     * list.
     */
    private void loadClientReferences(FormPanel formPanel)
    {
        if (parameters == null)
            parameters = "";
        
        // Parseando a String parameters
        ExpressionTerminal[] paramTokens = ValueList.parseToEnd(parameters);
        
        // A null result from ValueList.parseToEnd is taken as a parse failure and reported as a
        // TechneException.
        if (paramTokens == null)
        {
            throw new TechneException("Houve um erro na passagem de parâmetros.");
        }
    }
}
