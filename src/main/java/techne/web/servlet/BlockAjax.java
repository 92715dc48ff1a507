/*
 * Handles AJAX POSTs for blocks, choosing the work from the request parameters. With `_layout`,
 * the first URI token picks the application and the second names the block. `_layout=create`
 * declares a new block in the layout store for the user's screen pattern; any other value hands
 * the post to the block's own description. With `_menu` instead, a MenuDescription answers, and
 * with neither parameter nothing is written. The principal is stored in the thread's request info
 * before branching, and the `_layout` branch always closes DbLib connections when it ends.
 */
package techne.web.servlet;

import java.sql.SQLException;
import java.util.Date;
import java.util.Map;

import techne.DbLib;
import techne.Globals;
import techne.control.base.ClasseBloco;
import techne.control.base.Classes;
import techne.control.description.BlocoDescription;
import techne.control.description.DescriptionInput;
import techne.control.description.DescriptionOutput;
import techne.control.description.MenuDescription;
import techne.control.description.SendErrorException;
import techne.cronos.impexp.entities.Bloco;
import techne.data.description.ApplicationDescription;
import techne.layout.db.ILayoutConnection;
import techne.layout.db.LayoutConnection;
import techne.security.TechnePrincipal;

public class BlockAjax {
    
    public void doPost( DescriptionInput request, DescriptionOutput response ) throws SendErrorException, SQLException {
        
        final TechnePrincipal principal = (TechnePrincipal) request.getUserPrincipal();
        
        //Atualiza permissão e informação do usuário na thread
        Globals.setRequestInfo(principal,null);
        
        Map<String, String[]> parameterMap = request.getParameterMap();
        
        // Index 0 is the application path and index 1 the block name, as both are read below.
        String[] requestUriTokens = Base.tokensFromRequestURI(request.getRequestURI(), request.getContextPath());
        
        // `_layout` is checked first, so a request carrying both `_layout` and `_menu` takes this
        // branch; only the first `_layout` value is used.
        if ( parameterMap.get("_layout") != null ) {
            
            String layout = parameterMap.get("_layout")[0];
            
            String path = requestUriTokens[0];
            ApplicationDescription applicationDescription = ApplicationDescription.getApplicationByPath(path);
            
            String aplicacao = applicationDescription.getName();
            String bloco = requestUriTokens[1];
            
            // Drops the 7-character ".tbajax" suffix, so "pedido.tbajax" becomes "pedido"; names
            // without the suffix are kept as they are.
            if ( bloco.endsWith(".tbajax") ) {
                bloco = bloco.substring(0, bloco.length()-7);
            }
            
            try {
                
                if ( "create".equals(layout) ) {
                    
                    // Creating needs layout-edit permission. The Forbidden exception passes
                    // unchanged through the SendErrorException catch below, so the client gets a
                    // 403 and not a 500.
                    if ( ! principal.getAlteraLayout() ) {
                        throw new SendErrorException.Forbidden("Sem permissão de edição de bloco");
                    }
                    bloco = requestUriTokens[1];
                    if ( bloco.endsWith(".tbajax") ) {
                        bloco = bloco.substring(0, bloco.length()-7);
                    }
                    
                    try {
                        
                        ILayoutConnection cn = LayoutConnection.get();
                        
                        Bloco novoBloco = new Bloco(cn);
                        // The block is declared under the application's name rather than its path.
                        // The class id this returns is needed to stamp the modification date on
                        // the next line.
                        ClasseBloco classeBloco = Classes.Bloco.declaraBloco(novoBloco, aplicacao, bloco, principal.getPadTela());
                        
                        novoBloco.atualizaDataAlteracao( new Date(), classeBloco.getId(), principal.getPadTela() );
                        response.print("{success:true}");
                        
                    } catch ( SQLException e ) {
                        
                        // Wrapping turns a persistence failure into a plain exception, so the
                        // generic catch below answers it as a 500 with this message.
                        throw new RuntimeException("Problemas na persistência do bloco", e);
                    }
                    
                } else {
                    
                    
                    // Every value other than "create" is looked up by block name and screen
                    // pattern, and an unknown block yields a 404.
                    BlocoDescription bloco_ = Classes.BlocoDescription.create(bloco, principal.getPadTela());
                    
                    if ( bloco_ == null ) {
                        throw new SendErrorException.NotFound("Bloco não cadastrado");
                    }
                    bloco_.doPost(request, response);
                }
                
            } catch ( SendErrorException e ) {
                // Rethrowing keeps each SendErrorException's own status. Any other exception
                // becomes a 500 whose body is its message.
                throw e;
            } catch ( Exception e ) {
                response.setContentType("application/json");
                response.setCharacterEncoding("UTF-8");
                response.setStatus(500);
                response.print(e.getMessage());
            } finally {
                
                // Runs on success and on failure, so connections opened by creation or by the
                // block's handler are released.
                DbLib.closeAllConnections();
            }
            
        } else if ( parameterMap.get("_menu") != null ) {
            
            // This branch is outside the try/finally above, so DbLib.closeAllConnections is not
            // called on this path.
            MenuDescription menuDescription = new MenuDescription();
            menuDescription.handleRequest(request, response);
        }
    }
}
