/*
 * Runs a linked routine for a client request: either a Java method through MethodSignatureParser
 * or a stored procedure through StoredProcedureExecuter, answering with a message and result rows.
 * create fills the fields once, and createRequestParameters builds LinkMethodParameters from them.
 * handleRequest then checks authorization, logs session and user, and dispatches to execJava,
 * execDb or execEmpty, with the Java method taking precedence when both are set. In execJava each
 * entry of the parameter list is one call's arguments.
 */
package techne.control.description;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

import techne.ClassLib;
import techne.Globals;
import techne.IBeanContainer;
import techne.ObjectWriter;
import techne.RetObject;
import techne.RetVal;
import techne.ValueList;
import techne.control.description.parameter.IParametersExtractor;
import techne.control.description.parameter.LinkMethodParameters;
import techne.control.description.parameter.strategy.DefaultInvariantFormatter;
import techne.control.description.parameter.strategy.IGetClientParameter;
import techne.control.description.parameter.strategy.IInvariantFormatter;
import techne.control.description.parameter.strategy.PrefixedGetter;
import techne.control.description.response.ExecMethodResponse;
import techne.data.StoredProcedureExecuter;
import techne.data.description.ApplicationDescription;
import techne.security.ContextSecurityConnection;
import techne.security.ISecurityConnection;
import techne.security.RequestInfo;
import techne.security.TechnePrincipal;
import techne.wrapper.IClientReference;
import techne.wrapper.IReference;
import techne.wrapper.ReferenceInfo;

public class LinkMethodDescription extends ControlJsonDescription<LinkMethodParameters>
{
	private static final Marker FINER = MarkerFactory.getMarker( "FINER"   );

	private String                 application;
	private String                 securityName;
	private String                 rotinaGrupo;
	private String                 rotina;
	private ReferenceInfo          referenceInfo;
	private IClientReference[]     clientReferences;
	private int[]				   clientReferenceTypes;
	private StoredProcedureExecuter exec;
	private MethodSignatureParser  method;
	private String			  	   successMessage;
	private String 				   paramMensagem;

	@Override
	public LinkMethodParameters createRequestParameters(DescriptionInput input)
	{
		// The method parser is preferred as parameter extractor over the executer. With neither,
		// the formatter gets null extracted parameters and a warning is logged.
		IParametersExtractor extractor = null;
		if (method != null)
			extractor = method;
		else if (exec != null)
			extractor = exec;
		else
			LoggerFactory.getLogger(LinkMethodDescription.class.getName()).warn("Extractor é null");
		// Client parameters are read under the _p_ prefix for the configured client references.
		// Their data types, computed in create, go to the invariant formatter.
		IGetClientParameter getter = new PrefixedGetter("_p_", clientReferences);
		IInvariantFormatter invariantFormatter = new DefaultInvariantFormatter(getMethodArguments(), clientReferenceTypes, extractor != null ? extractor.extractParameters() : null);
		return new LinkMethodParameters(input, referenceInfo, exec, method, getter, invariantFormatter);
	}


	@Override
	protected ExecMethodResponse handleRequest(LinkMethodParameters requestParameters)
	{
		// ACL Check
		TechnePrincipal principal = Globals.getRequestPrincipal();

		try
		{
			// Access is denied when there is no principal, or when the principal is neither
			// privileged nor authorized for this rotina, unless the rotina starts with java: or
			// db:. Example: a non-privileged, unauthorized user calling db:x passes, but calling x
			// gets IllegalStateException. A null principal skips the database check.
			ISecurityConnection cnSec = ContextSecurityConnection.get();

			// Rotinas "java:" e "db:" não passam pela verificação de autorização
			if( (principal == null || !principal.isPrivilegiado() && !cnSec.isAuthorizedMethod(principal.getName(), securityName, rotinaGrupo, rotina))
			    && !rotina.startsWith("java:")
			    && !rotina.startsWith("db:" )
			  )
				throw new IllegalStateException( "Execução não autorizada" );
		}
		catch(SQLException e)
		{
			throw new RuntimeException(e);
		}

		// LinkedHashMap keeps session before userName in the logged text. userName is null when a
		// java: or db: routine runs without a principal.
		Map<String,Object> log = new LinkedHashMap<>();
		log.put( "session"     , RequestInfo    .get().getSessionId() );
		log.put( "userName"    , principal != null ? principal.getName() : null );

		LoggerFactory.getLogger( LinkMethodDescription.class.getName() ).info( FINER, ObjectWriter.toString(log) );

		List<Object[]> _parameters = requestParameters.getParameters();

		ExecMethodResponse result;

		if (method != null)
			result = execJava(_parameters);
		else if (exec != null)
			result = execDb(_parameters);
		else
			result = execEmpty();

		return result;
	}


	private ExecMethodResponse execJava(List<Object[]> parametersList)
	{
		String beanName = method.getBeanName();

		List<Object[]> results      = new ArrayList<>();
		Object         obj          = null;

		if (beanName != null)
		{
			try
			{
				// A bean is created only when the signature names one; otherwise obj stays null
				// and is passed as the invocation target.
				obj = ClassLib.createBean(application, beanName);
			}
			catch(IBeanContainer.BeanNotFoundException e)
			{
				throw new RuntimeException(e);
			}
		}

		Class<?>[] parameterTypes = method.getParameterTypes();
		Method m = method.findMethod(parameterTypes);

		//! TOFIX: Rever o retorno deste metodo.
		Class<?> returnType = (m != null ? m.getReturnType() : void.class);
		// When no method is found, the return type counts as void and every row is skipped after
		// the arity check, giving a null message and no result rows.
		boolean retVoid   = returnType == void.class;
		boolean retVal    = RetVal.class.isAssignableFrom(returnType);
		boolean retObject = RetObject.class.isAssignableFrom(returnType);

		String mensagem = null;


		try
		{
			for (Object[] p : parametersList)
			{
				// Every row must match the signature's arity even when no method was found. A
				// mismatch is caught below and returned as an error message.
				if (p.length != parameterTypes.length)
					throw new RuntimeException("Número inválido de parâmetros");

				if (m == null)
					continue;

				Object result = ClassLib.invoke(m, obj, p);

				// The message is recomputed for each row, so the one sent back comes from the last
				// row that ran.
				mensagem = FormPanelDescription.getMensagem(result, paramMensagem, successMessage);

				if (retVal)
				{
					RetVal v = (RetVal)result;

					// A RetVal in error stops the loop at once and answers with its message only,
					// dropping rows gathered so far.
					if (v.isErro())
						return new ExecMethodResponse(v.getMensagem());

					// A non-empty message carried by the RetVal overrides the computed one. Only
					// RetObject types add a result row, holding their valor.
					mensagem = ( v.getMensagem() != null && !v.getMensagem().equals("") ) ? v.getMensagem() : mensagem;

					if (retObject)
						results.add(new Object[] { ( (RetObject)v ).getValor() });
				}
				else if( result == null || Map.class .isAssignableFrom(result.getClass()) ||
						                   String.class.isInstance    (result) )
				{
					// When retVoid, a null, Map or String result is not added. For other methods
					// each such result adds a one-column row.
					if (!retVoid)
						results.add(new Object[] { result });
				}
				else
				{
					// Other return values are not sent back, and the next row still runs.
					continue;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();

			// Uses the cause's message when there is a cause, falling back to the class name when
			// that message is null.
			Throwable t = ( e.getCause() != null ? e.getCause() : e );
			String msg  = t.getMessage();

			return new ExecMethodResponse( msg != null ? msg : t.getClass().getName() );
		}

		return new ExecMethodResponse(mensagem, results);
	}

	private ExecMethodResponse execDb(List<Object[]> parametersList)
	{
		String mensagem = null;
		List<Object[]> results;

		try
		{
            Connection cn = Globals.getRequestConnection( application );
            results = exec.execute( cn, parametersList );

            // The executer must return exactly one row. Any other count throws a RuntimeException,
            // which, unlike an SQLException, is not turned into an error response here.
            if( results.size() != 1 )
                throw new RuntimeException();

            Object[] result = results.get(0);

            mensagem = FormPanelDescription.getMensagem(result, paramMensagem, successMessage, exec.getParameters());
        }
		catch(SQLException e)
		{
			return new ExecMethodResponse(e.getMessage());
		}

		return new ExecMethodResponse(mensagem, results);
	}

	private static ExecMethodResponse execEmpty()
	{
		String msg = "";
		ArrayList<Object[]> values = new ArrayList<Object[]>();
		// Used when neither a method nor an executer is set: an empty message and no rows.
		return new ExecMethodResponse("", values);
	}

	public int getClientReferencesCount()
	{
		return clientReferences.length;
	}

	public static LinkMethodDescription create(String application, String rotinaGrupo, String rotina, ReferenceInfo referenceInfo, IClientReference[] clientReferences, StoredProcedureExecuter exec, MethodSignatureParser method, String successMessage, String paramMensagem)
	{
		LinkMethodDescription desc = new LinkMethodDescription();

		desc.application = application;
		desc.rotinaGrupo = rotinaGrupo;
		desc.rotina      = rotina;
		desc.referenceInfo = referenceInfo;
		desc.clientReferences = clientReferences;
		desc.clientReferenceTypes = ValueList.getDataTypes(clientReferences);
		desc.exec = exec;
		desc.method = method;
		desc.successMessage = successMessage;
		desc.paramMensagem = paramMensagem;
		// The security name for the authorization check is looked up once here from the
		// application description.
		desc.securityName = ApplicationDescription.getApplication(application).getSecurityName();

		return desc;
	}


	public String getRotinaGrupo()
	{
		return rotinaGrupo;
	}


	public String getRotina()
	{
		return rotina;
	}


	private List<IReference> getMethodArguments()
	{
		return referenceInfo.getReferences();
	}
}
