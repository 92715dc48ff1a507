/*
 * Static helpers for the servlet classes. tokensFromRequestURI and parseRequest split a request
 * URI into application, module, transaction and extension. getUrlQueryString, mapFromStr and
 * getRequestUri break an absolute URL into its path and a parameter map. getTransacaoDescription
 * and queryTransacaoDescription resolve the parsed request into a TransacaoDescription, and
 * checkAuth checks the principal stored in Globals against the application's security name.
 * handleException logs a failure and builds the JSON body that Ajax returns with status 500.
 */
package techne.web.servlet;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

import techne.Globals;
import techne.MapLib;
import techne.TechneApplicationException;
import techne.control.base.Classes;
import techne.control.description.SendErrorException;
import techne.control.description.TransacaoDescription;
import techne.cronos.PadTela;
import techne.data.description.ApplicationDescription;
import techne.security.TechnePrincipal;

public class Base 
{
	/**
	 * Autentica a transação no framework de segurança
	 * @param transacao
	 * @throws SendErrorException.Forbidden 
	 */
	public static void checkAuth(String aplicacao, String transacao) throws SendErrorException.Forbidden
	{
		// Relies on Globals.setRequestInfo having run for this request. Privileged principals skip
		// the authorization lookup.
		TechnePrincipal principal = Globals.getRequestPrincipal();
		if (principal == null) throw new SendErrorException.Forbidden("Usuário não autenticado");
		if (!principal.isPrivilegiado())
		{
			try
			{
				ApplicationDescription applicationDescription = ApplicationDescription.getApplication(aplicacao);
				if (!principal.hasAuthorization(transacao, applicationDescription.getSecurityName()))
					throw new SendErrorException.Forbidden();
			}
			catch (SQLException e) 
			{throw new RuntimeException(e);}
		}
	}	
	
	/**
	 * Recupera a descrição da transação de acordo com a requisição.
	 * 
	 * @param transacaoRequest
	 * @param padTela padrão de tela
	 * @return
	 * @throws SendErrorException 
	 */
	public static TransacaoDescription getTransacaoDescription(ITransacaoRequest transacaoRequest, 
			PadTela padTela) throws SendErrorException
	{
		TransacaoDescription transacaoDescription;     
		try 
		{
			// An unknown application becomes a 404, and database errors become unchecked. When no
			// transaction matches, null is returned and callers decide what to do.
			transacaoDescription = TransacaoDescription.getTransacaoDescription(transacaoRequest.getAplicacao(),
					transacaoRequest.getModulo(), transacaoRequest.getTransacao(), padTela);
		}
		catch (ApplicationDescription.ApplicationNotFoundException e) 
		{throw new SendErrorException.NotFound("Aplicação não cadastrada");} 
		catch (SQLException e) 
		{throw new RuntimeException(e);}
		if (transacaoDescription == null)
			return null;
		else
			return transacaoDescription;
	}
	
	public static TransacaoDescription queryTransacaoDescription(ITransacaoRequest transacaoRequest, String forceExtension) throws SQLException
	{
		// A non-null forceExtension must match the request's extension. With forceExtension "tm",
		// a request for "x.html" yields null before any query runs.
		if (forceExtension != null && !forceExtension.equals(transacaoRequest.getExtensao()))
			return null;
		UUID transId = TransacaoDescription.queryTransId(transacaoRequest.getAplicacao(),
				transacaoRequest.getModulo(), transacaoRequest.getTransacao());
		if (transId == null)
			return null;
		// The principal is read from Globals, so request info must already be set.
		TechnePrincipal principal = Globals.getRequestPrincipal();
		TransacaoDescription transacaoDescription = Classes.TransacaoDescription.queryTransacaoDescription(transId, principal.getPadTela());
		return transacaoDescription;
	}
	
	/**
	 * Devolve os tokens de uma requisição http sem o context path.
	 * 
	 * @param requestURI
	 * @param contextPath
	 * @return
	 */
	public static String[] tokensFromRequestURI(String requestURI, String contextPath)
	{
		try 
		{
			// Decoding comes before splitting, so an encoded "%2F" also splits a token.
			requestURI = URLDecoder.decode(requestURI, "UTF-8");
		} 
		catch (UnsupportedEncodingException e) 
		{throw new RuntimeException(e);}
		if (requestURI.startsWith(contextPath))
		{
			// The +1 also drops the slash after the context path. "/ctx/app/mod/t.ajax" with
			// context "/ctx" becomes "app/mod/t.ajax" and splits into ["app", "mod", "t.ajax"].
			// With an empty context path, startsWith holds and only the leading slash goes.
			requestURI = requestURI.substring(contextPath.length()+1);
		}
		return requestURI.split("/");
	}
	
	public static ITransacaoRequest getTransacaoRequest(String contextPath, String requestURI)
	{
		String[] tokens = tokensFromRequestURI(requestURI, contextPath);
		return parseRequest(tokens);
	}
	
	private static ITransacaoRequest parseRequest(String[] tokens)
	{
		// One token carries only the transaction. Two tokens are the application path and the
		// transaction. Three or more are application path, module and transaction, and tokens past
		// the third are ignored. An unknown path leaves the application null.
		String sistemaPath = tokens.length > 1 ? tokens[0] : null;
		ApplicationDescription applicationDescription = sistemaPath != null ? ApplicationDescription.getApplicationByPath(sistemaPath) : null;  
		String sistema = applicationDescription != null ? applicationDescription.getName() : null;
		String moduloCandidate = tokens.length > 2 ? tokens[1] : null;
		String transacaoExtensao = tokens.length > 2 ? tokens[2] : tokens.length == 2 ? tokens[1] : tokens.length == 1 ? tokens[0] : null;
		String transacao;
		String extensao;
		if (transacaoExtensao != null)
		{
			// The last dot separates the extension, so "a.b.c" gives transaction "a.b" and
			// extension "c", and a name without a dot has a null extension.
			int p = transacaoExtensao.lastIndexOf('.');
			if (p >= 0)
			{
				extensao = transacaoExtensao.substring(p+1);
				transacao = transacaoExtensao.substring(0, p);
			}
			else 
			{
				transacao = transacaoExtensao;
				extensao = null;
			}
		}
		else 
		{
			transacao = null;
			extensao = null;
		}
		// A "tm" extension forces module "__menu" even when a module token was given.
		String modulo = "tm".equals(extensao) ? "__menu" : moduloCandidate;
		return new ITransacaoRequest() 
		{

			@Override
			public String getAplicacao() 
			{return sistema;}

			@Override
			public String getModulo() 
			{return modulo;}

			@Override
			public String getTransacao() 
			{return transacao;}

			@Override
			public String getExtensao() 
			{return extensao;}
		};
	}
	
	public static Map<String, String[]> getUrlQueryString(String url, String encoding)
	{
		int p = url.indexOf('?');
		// Everything after the first '?' is parsed, and a URL without '?' gives an empty map.
		String queryString = p >= 0 ? url.substring(p+1) : "";
		Map<String, String[]> map = mapFromStr(queryString, "&", "=", encoding);
		return map;
	}
	
	private static Map<String, String[]> mapFromStr(String str, String listSeparator, 
			String pairSeparator, String encoding)
	{
		Map<String, List<String>> map = new LinkedHashMap<String, List<String>>();
		if(str.length() > 0)
		{
			String[] pairstr = str.split(listSeparator);
			for (int i = 0; i < pairstr.length; i++)
			{
				// The limit of 2 keeps later '=' in the value, so "a=b=c" gives key "a" and value
				// "b=c", and a pair without '=' gets the value "".
				String[] pair = pairstr[i].split(pairSeparator, 2);
				String key;
				try {
					key = URLDecoder.decode(pair[0], encoding);
				} catch (UnsupportedEncodingException e) {
					throw new RuntimeException(e);
				}
				List<String> list;
				// Repeated keys gather their values in order of appearance, and the LinkedHashMap
				// keeps keys in first-seen order.
				if (map.containsKey(key))
					list = map.get(key);
				else 
				{
					list = new ArrayList<String>();
					map.put(key, list);
				}
				String value;
				if (pair.length == 2)
					value = pair[1];
				else if (pair.length == 1) 
					value = "";
				else 
					throw new RuntimeException();
				try {
					value = URLDecoder.decode(value, encoding);
				} catch (UnsupportedEncodingException e) {
					throw new RuntimeException(e);
				}
				list.add(value);
			}
		}
		return MapLib.convert(map, String.class);
	}
	
	public static String getRequestUri(String url)
	{
		final String HTTP = "http://";
		if (!url.startsWith(HTTP))
			throw new IllegalArgumentException(String.format("A url não se inicia por '%s'", HTTP));
		int p = url.indexOf("/", HTTP.length());
		if (p < 0)
			return "";
		int q = url.indexOf("?", p);
		if (q < 0)
			return url.substring(p);
		else
			return url.substring(p, q);
	}
	
	public static String handleException(Exception e, boolean forceAlert)
	{
		// The current time in milliseconds is the error serial, shown both in the log and in the
		// message the user sees.
		long errorSN = new Date().getTime();
        StringBuffer log = new StringBuffer();
        log.append("Error serial number: ");
        log.append(errorSN);
        log.append("\n");
        log.append(e.getMessage());
        LoggerFactory.getLogger(Base.class.getName()).error(log.toString(), e);
        JSONObject resp = new JSONObject();
        try {
            List<Throwable> causes = new ArrayList<Throwable>();
            // Inspection starts at the direct cause, or at e itself when it has none.
            Throwable cause = e.getCause() == null ? e : e.getCause();
            int maxCauses = Globals.MAX_CAUSES, totalCauses = 0;
            if (cause instanceof TechneApplicationException) {
                resp.put("msg", (cause.getMessage() != null ? cause.getMessage() :
                	cause.toString() + " mensagem não informada.\n\nErro: " + errorSN));
                resp.put("showAlert", true);
                resp.put("stacktrace", JSONObject.NULL);
                resp.put("causes", JSONObject.NULL);
            } else if (!forceAlert) {
                resp.put("showAlert", false);
                StringBuffer msg = new StringBuffer();
                // The walk collects at most MAX_CAUSES+1 throwables. For e→c1→c2 it gives causes
                // [c1, c2] and msg "e.message, blank line, c2.message". For e with no cause it
                // gives causes [e], an empty msg, and falls back to e's own message.
                while (cause != null && totalCauses <= maxCauses) {
                    causes.add(cause);
                    cause = cause.getCause();
                    if (cause != null) {
                        if (msg.length() == 0) { msg.append(e.getMessage()); msg.append("\n\n");}
                        if (cause.getMessage() != null) {
                            msg.append(cause.getMessage());
                            if (cause.getCause() != null && totalCauses <= maxCauses) msg.append("\n\n");
                        }
                    }
                    
                    totalCauses += 1;
                }
                resp.put("stacktrace", new JSONArray(e.getStackTrace()));
                
                if (causes.size() > 0) resp.put("causes", new JSONArray(causes));
                if (msg.length() > 0) 
                	resp.put("msg", msg + "\n\nErro:" + errorSN);
                else 
                	resp.put("msg", (e.getMessage() != null ? e.getMessage() :
                		e.toString() + " mensagem não informada.\n\nErro: " + errorSN));
            } else {
                // With forceAlert, only the generic text and serial are sent, without stacktrace
                // or causes keys.
                resp.put("msg", "Ocorreu um erro interno.\n\nErro: " + errorSN);
                resp.put("showAlert", true);
            }
            
            e.printStackTrace();
            return resp.toString();
        } 
        catch (JSONException jse) 
        {
            System.err.println("\n*** ERRO DO OBJETO JSON:\n\n");
            jse.printStackTrace();
            System.err.println("\n*** ERRO ORIGINAL:\n\n");
            e.printStackTrace();
            // If building the JSON fails, a fixed JSON body with a generic message is returned
            // instead.
            return "{\"msg\": \"Não foi possível recuperar informações do erro.\"," +
            		"\"stacktrace\": null, \"causes\": null}";
        }
	}
	
	/**
	 * The parts of a request as parseRequest splits them, any of which may be null.
	 */
	public interface ITransacaoRequest
	{
		public String getAplicacao();
		public String getModulo();
		public String getTransacao();
		public String getExtensao();
	}
}
