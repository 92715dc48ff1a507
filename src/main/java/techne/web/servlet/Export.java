/*
 * Exports the layout of a block, transaction or menu as an XML document, only for principals
 * allowed to alter layout. Base splits the request URI into application, module, transaction and
 * extension. With an application present, auth is checked and doXmlExport picks the target. A
 * module-less "classes" request returns an empty answer, and anything else is a 404. Without a
 * module the name is tried first as a block and then as a menu under module "__menu"; with a
 * module it is exported as a transaction. setOutputInfo sets the headers before the XML is
 * printed, and connections are closed whatever the outcome.
 */
package techne.web.servlet;

import java.io.IOException;
import java.sql.SQLException;

import org.w3c.dom.Document;

import techne.DbLib;
import techne.Globals;
import techne.control.base.Classes;
import techne.control.description.BlocoDescription;
import techne.control.description.DescriptionInput;
import techne.control.description.DescriptionOutput;
import techne.control.description.SendErrorException;
import techne.control.description.TransacaoDescription;
import techne.cronos.PadTela;
import techne.cronos.xml.BlocoLayoutXmlWriter;
import techne.cronos.xml.TransacaoLayoutXmlWriter;
import techne.security.ITransacao;
import techne.security.TechnePrincipal;
import techne.web.servlet.Base.ITransacaoRequest;

public class Export {

    public void doGet( DescriptionInput request, DescriptionOutput response ) throws SendErrorException, SQLException, IOException {
        
        TechnePrincipal principal = (TechnePrincipal) request.getUserPrincipal();
        
        // An unauthenticated request, with a null principal, and a user without layout permission
        // both get 403 before the URI is parsed.
        if ( principal == null || ! principal.getAlteraLayout() ) {
            
            throw new SendErrorException.Forbidden("Não autorizado");
        }
        
        ITransacaoRequest transacaoRequest = Base.getTransacaoRequest( request.getContextPath(), request.getRequestURI() );
        
        String sistema = transacaoRequest.getAplicacao();
        
        try {
            
            if ( sistema != null ) {
                
                ITransacao transacao = null;
                // No security transaction is resolved for exports, so only the principal is
                // registered for this thread.
                Globals.setRequestInfo(principal,transacao);
                
                // Verifica se sessão está autenticada
                Base.checkAuth(transacaoRequest.getAplicacao(), transacaoRequest.getTransacao());
                
                doXmlExport( principal, response, transacaoRequest, sistema, request );
                
            } else if ( transacaoRequest.getModulo() == null && "classes".equals( transacaoRequest.getTransacao() ) ) {
                
                // Requisição de classes: nada a exportar
                
            } else {
                
                // Covers a missing application with a module present, or a transaction name other
                // than "classes".
                throw new SendErrorException.NotFound("Não encontrado");
            }
            
        } finally {
            
            DbLib.closeAllConnections();
        }
    }
    
    private void doXmlExport( TechnePrincipal principal, DescriptionOutput response, ITransacaoRequest transacaoRequest, String sistema, DescriptionInput request ) throws SQLException, IOException, SendErrorException {
        
        if ( transacaoRequest.getModulo() == null ) {
                    
            String bloco = transacaoRequest.getTransacao();
            
            // A `charset` parameter overrides UTF-8, using its first value only. setOutputInfo
            // applies the same rule again once a target is found.
            String charset = ( request.getParameterMap().containsKey("charset") ? request.getParameterMap().get("charset")[0] : "UTF-8" );
            response.setCharacterEncoding(charset);
            
            // False means no block by that name exists for the screen pattern. A block declared in
            // another application throws instead, so the menu fallback is skipped.
            if ( ! exportBlocoXml( request, response, sistema, bloco, principal.getPadTela() ) ) {
                
                // Menu ou nenhum
                
                transacaoRequest = getMenuRequest(transacaoRequest);
                // The rewrapped request keeps the application and name but forces module "__menu",
                // so the transaction query finds a menu with the same name as the failed block.
                if ( ! exportTransacaoXml( request, response, transacaoRequest ) ) {
                    throw new SendErrorException.NotFound("Bloco ou Menu não cadastrado");
                }
            }
            
        } else {
            
            if ( ! exportTransacaoXml( request, response, transacaoRequest ) ) {
                throw new SendErrorException.NotFound("Transação não cadastrada");
            }
        }
    }
    
    /**
     * Queries with extension "xml" and returns false when nothing matches, which lets each caller
     * pick its own 404 message. Headers are set before the document is printed, because output may
     * commit the response.
     */
    private boolean exportTransacaoXml( DescriptionInput request, DescriptionOutput response, ITransacaoRequest transacaoRequest ) throws SQLException, IOException {
        
        TransacaoDescription transacaoDescription = Base.queryTransacaoDescription( transacaoRequest, "xml" );
        
        if ( transacaoDescription != null ) {
        
            // For example, a description named "Clientes" gives "Clientes.xml"; the name appears
            // only when an attachment is requested.
            String fileNameXML = transacaoDescription.getNome() + ".xml";
            setOutputInfo( request, response, fileNameXML );
            
            Document doc;
            if ( transacaoDescription.isMenu() ) {
                
                // Menus and ordinary transactions use different writers, but both produce a DOM
                // Document that printXml serializes.
                doc = Classes.MenuXmlWriter.createDocument( transacaoDescription );
                
            } else {
                
                doc = TransacaoLayoutXmlWriter.createDocument( transacaoDescription );
            }
            
            response.printXml( doc );
            
            return true;
        }
        
        return false;
    }
    
    private boolean exportBlocoXml( DescriptionInput request, DescriptionOutput response, String sistema, String bloco, PadTela padTela ) throws SQLException, IOException {
        
        BlocoDescription blocoDescription = Classes.BlocoDescription.create(bloco, padTela);
        
        if ( blocoDescription != null ) {
            
            // A name match alone is not enough: the block must belong to the requested
            // application, and a clash is raised as an error rather than reported as not found.
            if ( ! sistema.equals(blocoDescription.getAplicacao()) ) {
                throw new RuntimeException("O nome solicitado está sendo usado por um bloco declarado em outra aplicação");
            }
            
            String fileNameXML = blocoDescription.getNome() + ".xml";
            setOutputInfo( request, response, fileNameXML );
            
            Document doc = BlocoLayoutXmlWriter.createDocument( blocoDescription );
            
            response.printXml( doc );
            
            return true;
        }
        return false;
    }
    
    /**
     * Any `attachment` parameter, whatever its value, turns the response into a download named
     * after the description. Caching is disabled, and the charset follows the same `charset`
     * parameter rule as doXmlExport.
     */
    private void setOutputInfo( DescriptionInput request, DescriptionOutput response, String fileName ) {
        
        if ( request.getParameterMap().containsKey("attachment") ) {
            response.setHeader("Content-Disposition", "attachment;filename=" + fileName);
        }
        response.setHeader("cache-control", "no-cache");
        String charset = ( request.getParameterMap().containsKey("charset") ? request.getParameterMap().get("charset")[0] : "UTF-8" );
        response.setCharacterEncoding(charset);
        response.setContentType("text/xml");
    }
    
    /**
     * Wraps a request and replaces only the module with "__menu"; the other getters read from the
     * wrapped request on each call.
     */
    private ITransacaoRequest getMenuRequest( final ITransacaoRequest request ) {
        return new ITransacaoRequest() {
            
            public String getAplicacao() {
                return request.getAplicacao();
            }
            public String getModulo() {
                return "__menu";
            }
            public String getTransacao() {
                return request.getTransacao();
            }
            public String getExtensao() {
                return request.getExtensao();
            }
        };
    }
}
