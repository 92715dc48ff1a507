/*
 * Renders a transaction page on GET. For users who may alter layout it also handles the `_layout`
 * commands delete, block, reset and unblock. The URI gives application, module and transaction.
 * The security transaction comes from the context security connection when one exists, otherwise a
 * default one is built, and it is registered in Globals before auth is checked. Rendering loads
 * the screen pattern's classes on first use and resolves the description, falling back to the
 * ancestor pattern for "__menu" editors. When nothing is found, layout editors are redirected to a
 * create or unblock page. Subclasses change the message fields and cadastraTransacao.
 */
package techne.web.servlet;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Map;

import org.w3c.dom.Document;

import techne.DbLib;
import techne.Globals;
import techne.StrLib;
import techne.control.base.Classes;
import techne.control.base.Pagina;
import techne.control.description.DescriptionInput;
import techne.control.description.DescriptionOutput;
import techne.control.description.SendErrorException;
import techne.control.description.TransacaoDescription;
import techne.cronos.PadTela;
import techne.cronos.xml.TransacaoLayoutXmlWriter;
import techne.data.description.ApplicationDescription;
import techne.layout.LayoutPersistence;
import techne.layout.db.ILayoutConnection;
import techne.layout.db.LayoutConnection;
import techne.security.ContextSecurityConnection;
import techne.security.ISecurityConnection;
import techne.security.ITransacao;
import techne.security.SecurityConnection;
import techne.security.TechnePrincipal;
import techne.web.servlet.Base.ITransacaoRequest;

public class Page {

    /**
     * These messages are used as the texts of NotFound and Forbidden errors below; subclasses such
     * as Menu replace some of them in their constructors.
     */
    protected String naoCadastrada = "Transação não cadastrada";
    protected String padraoDeTelaIncompativel = "Padrão de tela e usuário incompatíveis";
    protected String removeError = "Não é permitido remover páginas de fábrica.";
    protected String resetError = "Não é posível restaurar páginas não customizadas.";

    public void doGet( DescriptionInput input, DescriptionOutput output ) throws SQLException, IOException, SendErrorException {
        
        // Stays null and is passed as is to Classes.initFromDatabase.
        String basePath = null; // TODO: Verificar necessidade de obter basePath
        
        TechnePrincipal principal = (TechnePrincipal) input.getUserPrincipal();
        
        ITransacaoRequest transacaoRequest = Base.getTransacaoRequest( input.getContextPath(), input.getRequestURI() );
        
        String aplicacao = transacaoRequest.getAplicacao();
        // A URI with no application is a 404 before any security lookup.
        if ( aplicacao == null ) {
            throw new SendErrorException.NotFound();
        }
        
        ApplicationDescription applicationDescription = ApplicationDescription.getApplication( aplicacao );
        ISecurityConnection cnSec = ContextSecurityConnection.get();
        
        String securityName = applicationDescription.getSecurityName();
        String transacaoName = transacaoRequest.getTransacao();
        
        ITransacao transacao;
        // The security lookup uses only the application's security name and the transaction name.
        // Without a context connection, a local transaction is built with both flags false.
        if ( cnSec != null ) {
            transacao = cnSec.queryTransacao( securityName, transacaoName );
             
        } else {
            transacao = new SecurityConnection.Transacao( securityName, transacaoName, false, false );
        }
        // The module is not part of the security lookup, so it is copied from the URI to complete
        // the transaction.
        transacao.setModulo( transacaoRequest.getModulo() );
        
        Globals.setRequestInfo(principal,transacao, input.getAttributesHandler());
        try {
            // Verifica se sessão está autenticada
            Base.checkAuth(transacao.getSistema(), transacao.getTransacao());
            
            Map<String, String[]> parameterMap = input.getParameterMap();

                    
            // Only the first `_layout` value counts; when it is absent the value is null, matches
            // no command and the page is rendered.
            String parametersLayout = ( parameterMap.containsKey("_layout") ? parameterMap.get("_layout")[0] : null );
            
            // Every command also requires layout permission. A user without it who sends
            // `_layout=delete` falls through to normal rendering and nothing is deleted.
            if ( "delete".equals(parametersLayout) && principal.getAlteraLayout() ) {
            	
            	deleteTransacao(transacaoRequest, output, principal.getPadTela(), false);
            	
            } else if ( "block".equals(parametersLayout) && principal.getAlteraLayout() ) {
                
                // "block" shares the delete path, passing true so the persistence layer blocks the
                // transaction instead of only removing it.
                deleteTransacao(transacaoRequest, output, principal.getPadTela(), true);
                
            } else if ("reset".equals(parametersLayout) && principal.getAlteraLayout()) {
            	
                resetTransacao(transacaoRequest, output, principal.getPadTela());
                
            } else {
                
                // Unblocking removes the excluded-transaction record and then goes on to render
                // the page in the same request.
                if ( "unblock".equals(parametersLayout) && principal.getAlteraLayout() ) {
                    ILayoutConnection cn = LayoutConnection.get();
                    cn.deleteTransacaoExcluida(
                    		transacaoRequest.getAplicacao(),
                    		transacaoRequest.getTransacao(),
                    		transacaoRequest.getModulo() );
                }
                
                PadTela padTela = principal.getPadTela();

                // Class descriptions are loaded per screen pattern, and only the first time that
                // pattern is seen.
                if ( ! Classes.contains( padTela ) ) {
                
                    Classes.initFromDatabase( basePath, padTela );
                }

                TransacaoDescription transacaoDescription = Base.getTransacaoDescription( transacaoRequest, padTela );
                
                
                // Menus do grupo de segurança/edição do menu
                if ( transacaoDescription == null &&
                     principal.getAlteraLayout() && 
                     StrLib.equalsString( transacaoRequest.getModulo(), "__menu" ) &&
                     ! PadTela.FABRICA.equals( padTela ) ) {

                        // The fallback runs only when nothing was found, the user edits layout,
                        // the module is "__menu" and the pattern is not FABRICA. A menu found this
                        // way takes the user's pattern, so menu-to-group rules are applied for
                        // that user.
                        PadTela ancestPad = Pagina.queryPadraoAncest( padTela );
                        transacaoDescription = Base.getTransacaoDescription( transacaoRequest, ancestPad );
                        if ( transacaoDescription != null ) {
                        
                            // Padão do menu deve ser ajustado para implementação correta das regras de vinculo de menu com grupo de segurança/edição do menu

                            transacaoDescription.setPadrao( principal.getPadTela() );                            
                        }
                }
                
                if ( transacaoDescription != null ) {

                    transacaoDescription.render( input, output );
                    
                } else if ( ! output.isCommitted() ) {

                    // Reached only when nothing was rendered and the response is not yet
                    // committed. The checks run in order: no permission gives 404, a wrong pattern
                    // gives 403, a blocked transaction goes to the unblock page, and anything else
                    // goes to the create page.
                    if ( ! principal.getAlteraLayout() ) {
                        
                        throw new SendErrorException.NotFound(naoCadastrada);
                    }
                    
                    if ( ! hasPermissionToCreate(aplicacao, principal.getPadTela()) ) {
                        
                        throw new SendErrorException.Forbidden(padraoDeTelaIncompativel);
                    }

                    if ( TransacaoDescription.isBlockedTransaction(
                            transacaoRequest.getAplicacao(),
                            transacaoRequest.getModulo(),
                            transacaoRequest.getTransacao() ) ) {
                        
                        desbloqueiaTransacao( output, input );
                        
                    } else {
                    
                        cadastraTransacao( output, input );
                    }
                }
            }
        } finally {
            
            DbLib.closeAllConnections();
        }
    }
    
    /**
     * An application with a Techne system name is treated as custom and may be created in any
     * pattern except FABRICA; any other application only in FABRICA. For example, a custom
     * application with the FABRICA pattern returns false, which leads to the 403 above.
     */
    private boolean hasPermissionToCreate( String sistema, PadTela padTela ) {
        
        boolean isCustom = ApplicationDescription.getApplication(sistema).getTechneSystemName() != null;
        if ( isCustom ) {
            return padTela != PadTela.FABRICA;
            
        } else {
            return padTela == PadTela.FABRICA;
        }
    }
    
    /**
     * Menu overrides this to send users to its own registration page; the current URI travels in
     * the `url` parameter.
     */
    protected void cadastraTransacao( DescriptionOutput out, DescriptionInput request ) {
        out.sendRedirect( request.getContextPath() + "/cadastra.jsp?url=" + request.getRequestURI() );
    }
    
    protected void desbloqueiaTransacao( DescriptionOutput out, DescriptionInput request ) {
        out.sendRedirect( request.getContextPath() + "/desbloq.jsp?url=" + request.getRequestURI() );
    }

    /**
     * Only the pattern that declared the root page may delete; any other pattern gets a 404 with
     * removeError. The description's XML is written before the persistence call, so the response
     * carries the layout being removed, and the block flag is passed through.
     */
    private void deleteTransacao(ITransacaoRequest transacaoRequest, DescriptionOutput descriptionOutput, PadTela padTela, boolean block) throws IOException, SQLException, SendErrorException {

        TransacaoDescription transacaoDescription = Base.queryTransacaoDescription(transacaoRequest, transacaoRequest.getExtensao());

        if (transacaoDescription == null) {
            throw new SendErrorException.NotFound();
        } else {
            if (padTela != transacaoDescription.getRoot().getPadraoDeclara()) {
            	throw new SendErrorException.NotFound(removeError);
            }
        }

        descriptionOutput.setContentType("text/xml");
        descriptionOutput.setCharacterEncoding("UTF-8");
        
        Document doc = TransacaoLayoutXmlWriter.createDocument(transacaoDescription);
        descriptionOutput.printXml(doc);
        
        ILayoutConnection cn = LayoutConnection.get();
        new LayoutPersistence(cn).deleteTransacao(transacaoDescription.getId(), padTela, block);
    }

    /**
     * Any pattern except FABRICA may reset; FABRICA gets a 404 with resetError. As in
     * deleteTransacao, the current XML is printed before the stored layout is reset to its
     * default.
     */
    private void resetTransacao(ITransacaoRequest transacaoRequest, DescriptionOutput descriptionOutput, PadTela padTela) throws IOException, SQLException, SendErrorException {

        TransacaoDescription transacaoDescription = Base.queryTransacaoDescription(transacaoRequest, transacaoRequest.getExtensao());

        if (transacaoDescription == null) {
            throw new SendErrorException.NotFound();
        } else {
            if (padTela == PadTela.FABRICA) {
                throw new SendErrorException.NotFound(resetError);
            }
        }

        descriptionOutput.setContentType("text/xml");
        descriptionOutput.setCharacterEncoding("UTF-8");
        
        Document doc = TransacaoLayoutXmlWriter.createDocument(transacaoDescription);
        descriptionOutput.printXml(doc);
        
        ILayoutConnection cn = LayoutConnection.get();
        new LayoutPersistence(cn).resetTransacaoToDefault(transacaoDescription.getId(), padTela);
    }

}
