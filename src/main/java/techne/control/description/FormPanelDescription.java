/*
 * Handles form-panel requests that either render the form or run the action bound to a pressed
 * button. createRequestParameters reads the "_btn" request key to pick an ActionButtonInfo, and
 * handleRequest runs it after an authorization check. Execution goes either to a Java bean method
 * through execJava or to a stored procedure through execDb, and both produce a
 * FormPanelDescriptionResponse with a success or error message. ActionButtonInfo does the costly
 * resolution once, when the form is described: it finds the target Method, or the procedure and
 * its argument metadata. execDb hands procedure output values back through a static map that every
 * instance and thread shares.
 */
package techne.control.description;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import techne.ClassLib;
import techne.Globals;
import techne.IBeanContainer;
import techne.StrLib;
import techne.TechneException;
import techne.control.description.parameter.FormPanelParameters;
import techne.control.description.response.DescriptionResponse;
import techne.control.description.response.FormPanelDescriptionResponse;
import techne.control.description.response.QueryDescriptionResponse;
import techne.control.impl.ExecMethod;
import techne.control.impl.Manager;
import techne.control2.ActionButton;
import techne.data.ArgumentMetaData;
import techne.data.StoredProcedureExecuter;
import techne.data.description.ApplicationDescription;
import techne.data.description.ClassDescription;
import techne.library.Predicate;
import techne.library.TechneCollections;
import techne.security.ContextSecurityConnection;
import techne.security.ISecurityConnection;
import techne.security.TechnePrincipal;

/**
 * Classe para resolver pedidos de execução de ação com base em formulário de parâmetros.
 */
public class FormPanelDescription extends ControlJsonDescription<FormPanelParameters>
{

    /**
     * Request parameter whose presence marks a submit; its first value is the id of the pressed
     * button.
     */
    private static final String BUTTON = "_btn";

    /**
     * Button metadata keyed by button id; a pressed id with no entry yields a null
     * ActionButtonInfo in the parameters.
     */
    private Map<String, ActionButtonInfo> actionButtons;
    
    private Manager.Field[] fields;
    private String applicationName;
    private String paramParamList;
    private boolean invariantInputFormat;
    /**
     * Shared by all instances and threads. execDb writes and reads it inside a lock on
     * FormPanelDescription.class, so each call gets back the map it just stored.
     */
    private static Map<String, Object> outParamsValues;

    /**
     * The parser and securityName arguments are not stored; each button's own ActionButtonInfo
     * carries its security name and parser.
     */
    public FormPanelDescription(
	    String applicationName,
	    Manager.Field[] fields,
	    Map<String, ActionButtonInfo> actionButtonInfos, 
	    String paramParamList, 
	    String securityName, 
	    MethodSignatureParser parser, 
	    boolean invariantInputFormat
	    )
    {
	this.paramParamList = paramParamList;
	this.applicationName = applicationName;
	this.fields = fields;
	this.actionButtons = actionButtonInfos;
	this.invariantInputFormat = invariantInputFormat;
    }

    /**
     * Bundles the request with the submit flag, the pressed button's info (null when nothing was
     * pressed or the id is unknown) and the form configuration.
     */
    @Override
    public FormPanelParameters createRequestParameters(DescriptionInput input)
    {
	String buttonId = getButtonId(input);
	ActionButtonInfo actionButtonInfo = null;
	if (buttonId != null)
	{
	    actionButtonInfo = actionButtons.get(buttonId);
	}
	return new FormPanelParameters(input, isSubmit(input), actionButtonInfo, this.fields, this.paramParamList, this.invariantInputFormat);
    }

    /**
     * A non-submit request returns an empty response. A submit runs the check below, then
     * dispatches on the kind of routine the parameters report.
     */
    @Override
    protected DescriptionResponse handleRequest(FormPanelParameters parameters)
    {
	FormPanelParameters params = (FormPanelParameters)parameters;
	if (params.isSubmit())
	{
	    ActionButtonInfo actionButtonInfo = parameters.getActionButtonInfo();
            TechnePrincipal principal = Globals.getRequestPrincipal();
	    try
	    {
		ISecurityConnection cnSec = ContextSecurityConnection.get();
		// Given the operator precedence, the check passes if a principal exists and is privileged
		// or authorized for the button's group and routine. It also passes whenever rotina begins
		// with "java:" or "db:", with or without a principal.
		if 
		(
		    principal != null && (principal.isPrivilegiado() || 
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
		    throw new IllegalStateException("Execução não autorizada");
		}
	    }
	    catch (SQLException e)
	    {
		throw new RuntimeException(e);
	    }
	    
	    
	    if (parameters.isJava())
	    {
		return execJava(params.getArguments(), actionButtonInfo.actionRotina, actionButtonInfo.parser, this.applicationName, actionButtonInfo.paramMensagem, actionButtonInfo.successMessage);
	    }
	    else
	    if (parameters.isRotina())
	    {
		// In the stored-procedure case the arguments arrive as rows of values, one Object[] per
		// row, which is what StoredProcedureExecuter.execute takes.
		return execDb((List<Object[]>)params.getArguments(), this.applicationName, actionButtonInfo.procedure, actionButtonInfo.procedureParams, actionButtonInfo.paramMensagem, actionButtonInfo.successMessage);
		
	    }
	    else
	    {
		throw new UnsupportedOperationException();
	    }
	}
	else
	{
	    return new FormPanelDescriptionResponse();
	}
    }
    
    
    /**
     * A fresh bean is created on each call from the parser's bean name, and actionRotina is
     * invoked on it. A TechneException during invocation becomes an error response carrying its
     * message, while a missing bean is rethrown unchecked.
     */
    public static QueryDescriptionResponse execJava(Object parameters, Method actionRotina, MethodSignatureParser parser, String applicationName, String paramMensagem, String successMessage)
    {
	Object bean;
	try
	{
	    bean = ClassLib.createBean(applicationName, parser.getBeanName());
	}
	catch (IBeanContainer.BeanNotFoundException e)
	{
	    throw new RuntimeException(e);
	}
	Object result;
	try
	{
	    result = ClassLib.invoke(actionRotina, bean, parameters);
	}
	catch (TechneException e)
	{
	    return new FormPanelDescriptionResponse(e.getMessage());
	}
	// A Java call has no output parameters, so the response always carries an empty out-values
	// map.
	return new FormPanelDescriptionResponse(true, getMensagem(result, paramMensagem, successMessage), new HashMap<String, Object>());
    }
    
    /**
     * Executa a rotina e retorna o resultado como uma resposta de query.
     */
    public static QueryDescriptionResponse execDb(
	    List<Object[]> arguments, 
	    String applicationName, 
	    StoredProcedureExecuter procedure, 
	    ArgumentMetaData[] procedureParams,
	    String paramMensagem,
	    String successMessage)
    {
	try
	{
	    Connection cn = Globals.getRequestConnection(applicationName);
	    // Only the first returned row is used; it holds the values of the out arguments in
	    // declaration order.
	    List<Object[]> listResult = procedure.execute(cn, arguments);
	    Map<String, Object> outValues;
	    synchronized (FormPanelDescription.class)
	    {
		putOutParamsValues(listResult.get(0), procedureParams);
		outValues = outParamsValues;
	    }
	    
	    return new FormPanelDescriptionResponse(true, getMensagem(listResult.get(0), paramMensagem, successMessage, procedureParams), outValues);
	}
	catch (SQLException e)
	{
	    // SQL failures do not propagate; they become an error response whose text adds the
	    // driver's message after a fixed prefix.
	    return new FormPanelDescriptionResponse("A rotina não pode ser executada:" + e.getMessage());
	}
    }
    
    /**
     * Maps each out argument's name to the result slot for its position among out arguments only.
     * Inputs are skipped without advancing the index: for arguments (in a, out b, out c) and
     * result {5, "x"}, the map is b→5, c→"x".
     */
    private static void putOutParamsValues(Object[] result, ArgumentMetaData[] arguments)
    {
	Map<String, Object> resultMap = new HashMap<>();
	int i = 0;
	for (ArgumentMetaData argument : arguments)
	{
	    if (argument.isOut())
	    {
		resultMap.put(argument.getArgumentName(), result[i]);
		i++;
	    }
	}
	outParamsValues = resultMap;
    }

    /**
     * Returns the first button whose nome equals buttonId, as TechneCollections.find chooses it.
     */
    public static ActionButton getActionButton(final String buttonId, List<ActionButton> actionButtons)
    {
	return TechneCollections.find(actionButtons, new Predicate<ActionButton>()
		{
		    @Override
		    public boolean apply(ActionButton actionButton)
		    {
			return buttonId.equals(actionButton.getNome());
		    }
		});
    }

    /**
     * paramMensagem selects the message inside the result. It is a key for a Map and an EL
     * expression for other objects, and it is ignored when the result is itself a String. A blank
     * selector, a null result, or a null or blank message all fall back to successMessage: a map
     * {"msg":"Done"} with "msg" gives "Done", and {"msg":" "} gives successMessage.
     */
    public static String getMensagem(Object result, String paramMensagem, String successMessage)
    {
	if (paramMensagem == null || "".equals(paramMensagem.trim()) || result == null)
	    return successMessage;
	String message;
	if (result instanceof Map<?, ?>)
	{
	    message = (String)((Map<String, Object>)result).get(paramMensagem);
	}
	else if (result instanceof String)
	{
	    message = (String)result;
	}
	else 
	{
	    // Any other object is read through TechneEL with paramMensagem as the property expression;
	    // a non-String value makes the cast fail.
	    message = (String)new ClassLib.TechneEL().getValor(result, paramMensagem);
	}
	return (message == null || message.trim().isEmpty()) ? successMessage : message;
    }

    /**
     * Looks up the message among procedure outputs, matching the out argument name without regard
     * to case. The index advances only on out arguments, as in putOutParamsValues, so (in a, out
     * b, out MSG) with "msg" reads result[1]. A null value there, or no matching name, gives
     * successMessage.
     */
    public static String getMensagem(Object[] result, String paramMensagem, String successMessage, ArgumentMetaData[] arguments)
    {
	if (paramMensagem == null || "".equals(paramMensagem.trim()) || result == null)
	    return successMessage;
	int i = 0;
	for (ArgumentMetaData argument : arguments)
	{
	    if (argument.isOut())
	    {
		if (argument.getArgumentName().equalsIgnoreCase(paramMensagem))
		{
		    return result[i] != null ? (String)result[i] : successMessage;
		}
		i++;
	    }
	}
	return successMessage;
    }
    
    /**
     * Only the presence of the key counts, so a "_btn" with an empty value still counts as a
     * submit.
     */
    private boolean isSubmit(DescriptionInput input)
    {
	return input.getParameterMap().keySet().contains(FormPanelDescription.BUTTON);
    }

    private String getButtonId(DescriptionInput input)
    {
	return isSubmit(input) ? ((String[])input.getParameterMap().get(FormPanelDescription.BUTTON))[0] : null;
    }
    
    /**
     * Resolves once, at description time, everything needed to authorize and run one button's
     * action. Either actionRotina is set, or procedure and procedureParams are, or neither.
     */
    public static class ActionButtonInfo
    {
        
        public String id;
        public String rotinaApplication;
        public String rotina;
        public String rotinaGrupo;
        public String paramMensagem;
        public String successMessage;
        public MethodSignatureParser parser;
        public ApplicationDescription appDescription;
        public String securityName;
        public ClassDescription classDescription;
        public Method actionRotina;
        public ArgumentMetaData[] procedureParams;
        public StoredProcedureExecuter procedure;
        public String formPanelApplication;
        
        public ActionButtonInfo(ActionButton actionButton, String formPanelApplication, ExecMethod execMethod, Descriptor descriptor)
        {
            id = actionButton.getNome();
            
            // An explicit rotinaApplication property takes precedence over the application the
            // descriptor assigns to the button.
            rotinaApplication = actionButton.getPropriedade("rotinaApplication")!= null?actionButton.getPropriedade("rotinaApplication"):actionButton.getApplication(descriptor);
            rotinaGrupo = actionButton.getPropriedade("rotinaGrupo");
            rotina = actionButton.getPropriedade("rotina");
            paramMensagem = actionButton.getPropriedade("paramMensagem");
            successMessage = actionButton.getPropriedade("successMessage");

            parser = execMethod.getMethod();

            appDescription = actionButton.getApplicationDescription(descriptor);
            securityName = appDescription.getSecurityName();
            
            this.formPanelApplication = formPanelApplication;

            // With pojoClassName set, the method is looked up on that class's POJO; otherwise the
            // parser alone decides, and with no parser no Java method is resolved.
            String pojoClassName = actionButton.getPropriedade("pojoClassName");
            if (pojoClassName != null)
            {
        	classDescription = (ClassDescription)appDescription.getTable(pojoClassName);
        	actionRotina = getActionRotina(classDescription.getPojoClass(), parser);
            }
            else if (parser != null)
            {
        	actionRotina = getActionRotina(null, parser);
            }
            // The stored-procedure path is tried only when no Java method was found and a routine
            // name exists. The signature comes from the security database, but the executer is
            // built against formPanelApplication, not rotinaApplication.
            if (actionRotina == null)
            {
                if (rotina != null)
                {
            	try
            	{
			ISecurityConnection cnSec;
			cnSec = ContextSecurityConnection.get();
			String methodSignature = cnSec.queryMethodFile(rotinaApplication, rotinaGrupo, rotina);
			procedureParams = StoredProcedureExecuter.getParameters(formPanelApplication, methodSignature);
			procedure = StoredProcedureExecuter.create(formPanelApplication, methodSignature);
		    }
                    catch (SQLException e)
                    {
                	throw new RuntimeException(e);
		    }
                }
            }
        }
        
	/**
	 * Without a POJO class a fill method is preferred, and the parser's map-style method is the
	 * fallback; either may still be null.
	 */
	private static Method getActionRotina(Class<?> pojoClass, MethodSignatureParser parser)
	{
	    Method actionRotina;
	    if (pojoClass == null)
	    {
		actionRotina = QueryObjectDescription.findFillMethod(parser);
		if (actionRotina == null)
		{
		    actionRotina = parser.findMapMethod();
		}
	    }
	    else
	    {
		actionRotina = parser.findMethod(pojoClass);
	    }
	    return actionRotina;
	}
        
        public static class Converter
        {
            /**
             * Lets StrLib conversions turn a collection of button infos into their ids.
             */
            public static StrLib.ItemConverter<ActionButtonInfo, String> toId()
            {
                return new StrLib.ItemConverter<FormPanelDescription.ActionButtonInfo, String>()
                {
                    @Override
                    public String convert(ActionButtonInfo actionButtonInfo)
                    {
                        return actionButtonInfo.id;
                    }
                };
            }
        }
        
    }

    /**
     * Returns the stored array itself, so changes made by callers show in later requests.
     */
    public Manager.Field[] getFields()
    {
        return this.fields;
    }
    
}
