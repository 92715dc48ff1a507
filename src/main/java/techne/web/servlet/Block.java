/*
 * Serves a layout block named by the request URI. It checks that the block belongs to the
 * application in the path, then either renders it as uncached HTML or, when a layout editor sends
 * _layout=delete, deletes it and returns its XML description. When no block exists, layout editors
 * are redirected to the block registration page. Database connections are closed in every case.
 */
package techne.web.servlet;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Map;

import org.w3c.dom.Document;

import techne.DbLib;
import techne.Globals;
import techne.control.base.Classes;
import techne.control.description.BlocoDescription;
import techne.control.description.DescriptionInput;
import techne.control.description.DescriptionOutput;
import techne.control.description.SendErrorException;
import techne.cronos.xml.BlocoLayoutXmlWriter;
import techne.data.description.ApplicationDescription;
import techne.layout.LayoutPersistence;
import techne.layout.db.ILayoutConnection;
import techne.layout.db.LayoutConnection;
import techne.security.TechnePrincipal;

public class Block
{
	public void doGet(DescriptionInput descriptionInput, DescriptionOutput descriptionOutput) 
			throws IOException, SQLException, SendErrorException
	{
		TechnePrincipal principal = descriptionInput.getUserPrincipal();
		try
		{
			// Stores only the principal and a null transaction for this request.
			Globals.setRequestInfo(principal, null);
			String[] requestUriTokens = new String[0];
			String bloco;
			try
			{
				requestUriTokens = Base.tokensFromRequestURI(descriptionInput.getRequestURI(), 
						descriptionInput.getContextPath());
				
				// The second token is the block name with its extension, so "/ctx/app/menu.bl"
				// gives "menu". A token without a dot makes substring throw, which becomes a 404
				// listing the tokens.
				bloco = requestUriTokens[1].substring(0, requestUriTokens[1].indexOf('.'));
			}
			catch (StringIndexOutOfBoundsException e)
			{throw new SendErrorException.NotFound(String.format("Bloco não encontrado %s",
					Arrays.toString(requestUriTokens)));}
			BlocoDescription descriptor = Classes.BlocoDescription.create(bloco, 
					principal.getPadTela());
			if (descriptor != null)
			{
				String path = requestUriTokens[0];
				ApplicationDescription applicationDescription = ApplicationDescription.getApplicationByPath(path);
				String aplicacao = applicationDescription.getName();           		
				// A block of the same name declared by another application is rejected.
				if (!aplicacao.equals(descriptor.getAplicacao()))
					throw new SendErrorException.InternalServerError("O nome solicitado está sendo usado por um bloco " +
							"declarado em outra aplicação");
				Map<String, String[]> parameterMap = descriptionInput.getParameterMap();
        		String parametersLayout = parameterMap.containsKey("_layout") ? 
        				parameterMap.get("_layout")[0] : null;
				// Without layout permission, a delete request renders the block like any other
				// request.
				if ("delete".equals(parametersLayout) && principal.getAlteraLayout())
				{
					// Deletion is allowed only under the screen pattern that declared the block's
					// root.
					if (principal.getPadTela() != descriptor.getRoot().getPadraoDeclara())
						throw new SendErrorException.Forbidden("Não é permitido remover um bloco de fábrica.");
					deleteBloco(descriptionOutput, descriptor);
				}
				else
				{
					descriptionOutput.setHeader("cache-control", "no-cache");
					descriptionOutput.setCharacterEncoding("UTF-8");
					descriptionOutput.setContentType("text/html");
					// The cached part is rendered first and the uncached part is appended after
					// it.
					descriptionOutput.render(descriptor, descriptionInput.getContextPath(), true);
					descriptionOutput.renderNoncached(descriptor, descriptionInput.getContextPath());
				}
			}    
			else if (!descriptionOutput.isCommitted())
			{
				if (!principal.getAlteraLayout())
					throw new SendErrorException.Forbidden("Sem permissão de edição de bloco");
				descriptionOutput.sendRedirect(
						
						descriptionInput.getContextPath() + "/cadastraBloco.jsp?url=" + 
						
						descriptionInput.getRequestURI());
			}
		}
		finally
		{
			DbLib.closeAllConnections();
		}
	}

	private void deleteBloco(DescriptionOutput descriptionOutput, BlocoDescription descriptor)
			throws SendErrorException, SQLException
	{
		descriptionOutput.setContentType("text/xml");
		descriptionOutput.setCharacterEncoding("UTF-8");
		// The XML is built before deletion, so it describes the block as it was.
		Document doc = BlocoLayoutXmlWriter.createDocument(descriptor);
		ILayoutConnection cn = LayoutConnection.get();
		try
		{
		    new LayoutPersistence(cn).deleteBloco(descriptor);
		    descriptionOutput.printXml(doc);
		}
	    catch (UnsupportedOperationException e)
	    {
	        // The layout connection is marked for rollback, and the failure reaches the client as
	        // 405.
	        LayoutConnection.get().setRollback();
	        throw new SendErrorException.MethodNotAllowed(e.getMessage());
	    }
	}
}
