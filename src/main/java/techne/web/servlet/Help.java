/*
 * Serves the help HTML of the transaction named in the request URI. The description is resolved
 * for the user's screen pattern, and the root page's "helpHtml" property is written as text/html.
 * A missing description and a missing property both lead to a fixed page saying no help exists for
 * the transaction.
 */
package techne.web.servlet;

import java.io.IOException;

import techne.control.base.Pagina;
import techne.control.description.DescriptionInput;
import techne.control.description.DescriptionOutput;
import techne.control.description.SendErrorException;
import techne.control.description.TransacaoDescription;
import techne.security.TechnePrincipal;
import techne.web.servlet.Base.ITransacaoRequest;

public class Help {
    
    public void doGet( DescriptionInput request, DescriptionOutput response ) throws SendErrorException, IOException {
        
        TechnePrincipal principal = (TechnePrincipal) request.getUserPrincipal();
        
        ITransacaoRequest transacaoRequest = Base.getTransacaoRequest( request.getContextPath(), request.getRequestURI() );
        
        // The lookup depends on the principal's screen pattern, so the same URI can give different
        // help, or none, for different users.
        TransacaoDescription transacaoDescription = Base.getTransacaoDescription( transacaoRequest, principal.getPadTela() );
        
        if ( transacaoDescription == null ) {
            printNoHelp( response );
            return;
        }
        
        Pagina pagina = transacaoDescription.getRoot();
        
        String helpHtml = pagina.getPropriedade("helpHtml");
        
        if ( helpHtml == null ) {
            
            printNoHelp( response );
            
        } else {
            
            response.setContentType("text/html");
            // The stored HTML is written as it is; only the content type is set on this path.
            response.print(helpHtml);
        }
    }
    
    /**
     * Writes a complete fixed HTML page and declares UTF-8 both in the response header and in a
     * meta tag.
     */
    private void printNoHelp( DescriptionOutput response ) throws IOException {
        
        response.setContentType("text/html");
        response.setCharacterEncoding("UTF-8");
        response.println("<html>");
        response.println("<head>");
        response.printf("<meta http-equiv='Content-Type' content='text/html;charset=%s'>", "UTF-8");
        response.println("</head>");
        response.println("<body>");
        response.println("<p>Não existe help para esta transação</p>");
        response.println("</body>");
        response.println("</html>");
    }
}
