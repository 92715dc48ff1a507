/*
 * Answers authenticated GETs with the JSON menu of the application named in the request URI. The
 * one-day cache, UTF-8 and JSON headers are set before a query description built for that
 * application and principal handles the request. Failures become a 500 whose message comes from
 * Base.handleException, and connections are closed afterwards.
 */
package techne.web.servlet;

import java.sql.SQLException;

import techne.DbLib;
import techne.Globals;
import techne.control.base.Classes;
import techne.control.description.DescriptionInput;
import techne.control.description.DescriptionOutput;
import techne.control.description.QueryMenuDescription;
import techne.control.description.SendErrorException;
import techne.security.TechnePrincipal;

public class MenuAjax {

    public void doGet( DescriptionInput request, DescriptionOutput response ) throws SendErrorException, SQLException {
                
        TechnePrincipal principal = (TechnePrincipal) request.getUserPrincipal();
        
        if ( principal == null ) {
            
            throw new SendErrorException.Forbidden("Usuário não autenticado");
        }
        
        String contextPath = request.getContextPath();
        String requestURI = request.getRequestURI();
        
        Base.ITransacaoRequest tRequest = Base.getTransacaoRequest( contextPath, requestURI );
        
        String sistema = tRequest.getAplicacao();

        // 86400 seconds is 24 hours, so browsers may reuse a menu response for a day.
        response.setHeader("Cache-Control", "max-age=86400"); //to cache 24 hrs
        response.setCharacterEncoding("UTF-8");        

        response.setContentType("application/json");
        
        // Built outside the try, so a failure here is not turned into a 500 by the catch and does
        // not reach the finally.
        QueryMenuDescription description = Classes.QueryMenuDescription.create( sistema, principal );
        
        try {
            
            description.handleRequest( request, response );
            
        } catch ( Exception e ) {
            
            // Catching Exception also catches a SendErrorException thrown by the description, so
            // every failure in handleRequest reaches the client as a 500.
            String mensagem = Base.handleException(e, ! Globals.SHOW_EXCEPTIONS );
            throw new SendErrorException.InternalServerError(mensagem);
            
        } finally {
            
            DbLib.closeAllConnections();
        }
    }
    
    
}
