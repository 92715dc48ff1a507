/*
 * Answers asynchronous requests for a transaction addressed by its URI. Base turns the URI into
 * application, module and transaction. The static ajaxPost then builds the security transaction
 * and stores it with the principal in Globals. It either creates or unblocks a layout, or looks up
 * the TransacaoDescription and calls its doPost. The instance doPost wraps that call, turns
 * exceptions into an HTTP status and body, and always closes the bean session and database
 * connections. The URL overload serves in-process callers, doGet takes a shorter path without
 * layout handling, and getDecodedParameterMap parses a raw parameter string.
 */
package techne.web.servlet;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import techne.DbLib;
import techne.Globals;
import techne.IBeanContainer;
import techne.StrLib;
import techne.control.base.Pagina;
import techne.control.description.DescriptionInput;
import techne.control.description.DescriptionOutput;
import techne.control.description.LayoutTransacaoDescription;
import techne.control.description.SendErrorException;
import techne.control.description.TransacaoDescription;
import techne.cronos.PadTela;
import techne.data.description.ApplicationDescription;
import techne.security.ContextSecurityConnection;
import techne.security.ISecurityConnection;
import techne.security.ITransacao;
import techne.security.SecurityConnection;
import techne.security.TechnePrincipal;

public class Ajax 
{
	public void doPost(DescriptionInput descriptionInput, DescriptionOutput descriptionOutput) throws SQLException
	{
		String contextPath = descriptionInput.getContextPath();
		String requestURI = descriptionInput.getRequestURI();
		// Resolved before the try so that the finally block can find the application again and
		// close the bean session that ajaxPost opened.
		String sistema = Base.getTransacaoRequest(contextPath, requestURI).getAplicacao();
		TechnePrincipal principal = descriptionInput.getUserPrincipal();
		
		try
		{
			ajaxPost(contextPath, requestURI, principal, descriptionInput, descriptionOutput);
		}
		catch (SendErrorException e)
		{
			// InternalServerError carries the JSON of Base.handleException; the others plain text.
			descriptionOutput.setContentType(e instanceof SendErrorException.InternalServerError ? "application/json" : "text/plain");
			descriptionOutput.setCharacterEncoding("UTF-8");
			// The status comes from the exception's own error code, so Forbidden, NotFound and the
			// others keep their distinct codes.
			descriptionOutput.setStatus(e.getError());
			descriptionOutput.print(e.getMessage());
		}
		catch (Exception e)
		{
			// Any other failure becomes a plain-text 500 carrying only the exception message.
			descriptionOutput.setContentType("text/plain");
		    descriptionOutput.setCharacterEncoding("UTF-8");
		    descriptionOutput.setStatus(500);
		    descriptionOutput.print(e.getMessage());
		}
		finally
		{
			// Runs on success and on failure alike, pairing with openCurrentSession in ajaxPost.
			ApplicationDescription applicationDescription = ApplicationDescription.getApplication(sistema);
			IBeanContainer beanContainer = applicationDescription != null ? applicationDescription.getBeanContainer() : null;
			if (beanContainer != null)
				beanContainer.closeCurrentSession();
			
			DbLib.closeAllConnections();
		}
	}

	public static void ajaxPost(String url, String contextPath, OutputStream out, String outEncoding)
	{
		String requestURI = Base.getRequestUri(url);
		Map<String, String[]> paramMap = Base.getUrlQueryString(url, "UTF-8");
		TechnePrincipal principal = Globals.getRequestPrincipal();		
		DescriptionInput descriptionInput = new DescriptionInput(paramMap);
		// try-with-resources closes the DescriptionOutput when the call ends, whether it succeeds
		// or throws.
		try (DescriptionOutput descriptionOutput = new DescriptionOutput(out, outEncoding)) {
			ajaxPost(contextPath, requestURI, principal, descriptionInput, descriptionOutput);
		} catch (SQLException | SendErrorException e) {
			throw new RuntimeException(e);
		}
	}
	
	public static void ajaxPost(String contextPath, String requestURI, TechnePrincipal principal,
			DescriptionInput descriptionInput, DescriptionOutput descriptionOutput) throws SQLException, SendErrorException 
	{
		Base.ITransacaoRequest transacaoRequest = Base.getTransacaoRequest(contextPath, requestURI);

		ApplicationDescription applicationDescription = ApplicationDescription.getApplication(transacaoRequest.getAplicacao());
		String s = applicationDescription.getSecurityName();
		String t = transacaoRequest.getTransacao();
		ISecurityConnection cnSec = ContextSecurityConnection.get();
		ITransacao transacao = null;
		// Without a security connection in the context, a local Transacao is built from the
		// security and transaction names, with both boolean flags false.
		if (cnSec !=  null) {
			transacao = cnSec.queryTransacao(s, t);
		} else {
			transacao = new SecurityConnection.Transacao(s, t, false, false);
		}
		transacao.setModulo(transacaoRequest.getModulo());

		IBeanContainer beanContainer = applicationDescription != null ? applicationDescription.getBeanContainer() : null;
		if (beanContainer != null)
			beanContainer.openCurrentSession();

		if (principal == null) throw new SendErrorException.Forbidden("Usuário não autenticado");
		// Must come before Base.checkAuth, which reads the principal back through
		// Globals.getRequestPrincipal.
		Globals.setRequestInfo(principal, transacao, descriptionInput.getAttributesHandler());

		Map<String, String[]> parameterMap = descriptionInput.getParameterMap();
		// Only the first _layout value counts. For example "?_layout=create&_menu=1" sets
		// creatingLayout and createMenu, "?_layout=unblock" sets only unblockLayout, and _menu
		// alone changes nothing.
		boolean creatingLayout = parameterMap.containsKey("_layout") && "create".equals(parameterMap.get("_layout")[0]);
		boolean unblockLayout = parameterMap.containsKey("_layout") && "unblock".equals(parameterMap.get("_layout")[0]);
		boolean createMenu = creatingLayout && parameterMap.containsKey("_menu");

		// --- Lógica de alteração de layout ---
		if (creatingLayout || unblockLayout) {
			// Creating and unblocking both need layout-change permission, and the check runs
			// before any layout call.
			if (!principal.getAlteraLayout())
				throw new SendErrorException.Forbidden("Sem permissão de alteração de layout");
			boolean success = false;
			if (createMenu) {
				// The menu variant passes null as the module.
				success = LayoutTransacaoDescription.createLayoutMenu(transacaoRequest.getAplicacao(), null,
						transacaoRequest.getTransacao(), principal.getPadTela());
			} else if (creatingLayout) {
				success = LayoutTransacaoDescription.createLayout(transacaoRequest.getAplicacao(),
						transacaoRequest.getModulo(), transacaoRequest.getTransacao(), principal.getPadTela());
			} else {
				LayoutTransacaoDescription.unblockTransaction(transacaoRequest.getAplicacao(),
						transacaoRequest.getModulo(), transacaoRequest.getTransacao());
				// Unblocking always reports success, since nothing it returns is checked.
				success = true;
			}
			descriptionOutput.setContentType("application/json");
			descriptionOutput.setCharacterEncoding("UTF-8");
			// Writes {success:true} or {success:false} and returns without dispatching the
			// transaction.
			descriptionOutput.printf("{success:%s}", success);
			return;
		}

		// --- Lógica normal de transação ---
		TransacaoDescription transacaoDescription = Base.getTransacaoDescription(transacaoRequest, principal.getPadTela());
		// Caso especial: módulo __menu e usuário pode alterar layout
		if (transacaoDescription == null && principal.getAlteraLayout()
				&& StrLib.equalsString(transacaoRequest.getModulo(), "__menu")) {
			// This fallback runs only when the lookup found nothing, the user may change layouts
			// and the module is "__menu", which parseRequest sets for a ".tm" extension. For any
			// pattern other than FABRICA it retries with the ancestor pattern and, on a hit, sets
			// the user's own pattern on the description.
			if (!PadTela.FABRICA.equals(principal.getPadTela())) {
				PadTela ancestPad = Pagina.queryPadraoAncest(principal.getPadTela());
				transacaoDescription = Base.getTransacaoDescription(transacaoRequest, ancestPad);
				if (transacaoDescription != null)
					transacaoDescription.setPadrao(principal.getPadTela());
			}
		}
		if (transacaoDescription == null) {
			throw new SendErrorException.NotFound("Transação não cadastrada");
		}
		try {
			// The authorization check precedes the transaction's doPost, so unauthorized users
			// reach no transaction code.
			Base.checkAuth(transacaoDescription.getAplicacao(), transacaoDescription.getNome());
			transacaoDescription.doPost(descriptionInput, descriptionOutput);
		} catch (SendErrorException e)
		{
			// Rethrown unchanged so that its HTTP status survives.
			throw e;
		} catch (Exception e)
		{
			// With SHOW_EXCEPTIONS false, forceAlert is true and the JSON holds only a generic
			// message with the error serial, unless the cause is a TechneApplicationException.
			throw new SendErrorException.InternalServerError(Base.handleException(e, !Globals.SHOW_EXCEPTIONS));
		}
	}
	
	/**
	 * Resolves the request the same way as ajaxPost but has no layout handling, no "__menu"
	 * fallback and no bean session. transacao stays null when there is no security connection.
	 * Exceptions reach the caller, and only database connections are closed here.
	 */
	public void doGet(DescriptionInput descriptionInput, DescriptionOutput descriptionOutput) throws SQLException, SendErrorException
	{
		Base.ITransacaoRequest transacaoRequest = Base.getTransacaoRequest(descriptionInput.getContextPath(),
				descriptionInput.getRequestURI());
		try
		{
			ITransacao transacao;
			ISecurityConnection cnSec  = ContextSecurityConnection.get();
			if (cnSec !=  null) {
				ApplicationDescription applicationDescription = ApplicationDescription.getApplication(transacaoRequest.getAplicacao());
				transacao = cnSec.queryTransacao(applicationDescription.getSecurityName(), transacaoRequest.getTransacao());
				transacao.setModulo(transacaoRequest.getModulo());
			}
			else {
				transacao = null;
			}
			TechnePrincipal principal = descriptionInput.getUserPrincipal();
			if (principal == null) throw new SendErrorException.Forbidden("Usuário não autenticado");
			Globals.setRequestInfo(principal, transacao, descriptionInput.getAttributesHandler());
			TransacaoDescription transacaoDescription = Base.getTransacaoDescription(transacaoRequest, 
					principal.getPadTela());
			if (transacaoDescription == null)
				throw new SendErrorException.NotFound("Transação não cadastrada");
			Base.checkAuth(transacaoDescription.getAplicacao(), transacaoDescription.getNome());
			transacaoDescription.doPost(descriptionInput, descriptionOutput);
		}
		finally
		{
			DbLib.closeAllConnections();
		}
	}
	
	/**
	 * Constrói um map<String, String[]> com os parâmetros do método get/post decodificados em
	 * UTF-8.
	 * 
	 * @param oParams parâmetros do método get ou post
	 * @return map de parâmetros decodificados
	 * @throws UnsupportedEncodingException
	 */
	public static Map<String, String[]> getDecodedParameterMap(String oParams) throws UnsupportedEncodingException
	{
		String[] params = null;
		Map<String, String[]> paramMap = null;
		// A null or empty string yields null, not an empty map.
		if ( (oParams != null) && (oParams.length() > 0))
		{
			paramMap = new HashMap<String, String[]>();
	        params = oParams.split("&"); 
	        for (String param : params)
	        { 
	            // Keys are not decoded, and only the text between the first and second '=' becomes
	            // the value. "a=b=c" gives "b", while "a" and "a=" both give null, because split
	            // drops trailing empty strings.
	            String[] sParam = param.split("=");
	            String key = sParam[0];
	            String value;
	            if (sParam.length > 1) 
	            	value = URLDecoder.decode(sParam[1], "UTF-8");
	            else value = null;
            	String[] temp;
	            if (paramMap.containsKey(key))
	            {
            		// A repeated key grows its array by one, so "x=1&x=2" gives x mapped to ["1",
            		// "2"].
            		temp = Arrays.copyOf(paramMap.get(key), paramMap.get(key).length+1);
            		temp[paramMap.get(key).length] = value;
	            }
	            else
	            {
	            	temp = new String[1];
	            	temp[0] = value;
	            }
	            paramMap.put(key, temp);
	        }
		}
		return paramMap;
	}
}
