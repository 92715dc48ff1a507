/*
 * Implements the layout operations for one transaction held by a TransacaoDescription, plus static
 * helpers that create a transaction or menu layout and unblock a transaction. Each operation gets
 * a layout connection from LayoutConnection.get(), marks it for rollback when the persistence step
 * throws, and rethrows the failure unchecked. save accepts either an XML document or a proposed
 * parameter list and persists it. Only after success does it clear the search, description and
 * menu caches tied to the transaction, and errors go back to the client as a JSON error object.
 */
package techne.control.description;

import java.io.PrintStream;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;
import org.w3c.dom.Document;

import techne.JsonLib;
import techne.Tree;
import techne.XmlLib;
import techne.control.base.Classes;
import techne.control.description.parameter.LayoutParameters;
import techne.cronos.MenuCache;
import techne.cronos.PadTela;
import techne.cronos.xml.TransacaoLayoutXmlWriter;
import techne.layout.LayoutPersistence;
import techne.layout.TransacaoSearch;
import techne.layout.db.ILayoutConnection;
import techne.layout.db.LayoutConnection;

public class LayoutTransacaoDescription extends LayoutDescription  implements IAjaxHandler
{
	private static Logger LOGGER        = LoggerFactory.getLogger( LayoutTransacaoDescription.class.getName() );
    private static final Marker SAVE_ACTION = MarkerFactory.getMarker( "SAVE_ACTION" );
    private static final Marker XML_INPUT   = MarkerFactory.getMarker( "XML_INPUT"   );
    private TransacaoDescription transacaoDescription;
	
	public LayoutTransacaoDescription(TransacaoDescription transacaoDescription)
	{
		super(transacaoDescription);
    	this.transacaoDescription = transacaoDescription;
	}

	@Override
	protected void save(LayoutParameters requestParameters, DescriptionOutput output, PrintStream log)
	{
        // Set only after ProposedSave finishes, so the finally block clears caches on success and
        // leaves them alone when the save fails.
        boolean succeeded = false;
		try
        {
            Document doc = requestParameters.getXml();

            ILayoutConnection cn = null;

            try
            {
            	cn = LayoutConnection.get(); // Obtem conexão com o layout

            	Tree<PadTela> padroes = PadTela.createTree(Arrays.asList(transacaoDescription.getPadrao()));

        		// String.format fills only the %s parts. The literal {} survives, and the logger
        		// then replaces it with the source label, e.g. 'XML'.
        		String saveMsg = String.format("Atualizando Transação via {}: %s.%s.%s:%s",
        				transacaoDescription.getAplicacao(),
        				transacaoDescription.getModulo(),
        				transacaoDescription.getNome(),
        				transacaoDescription.getPadrao());

                if (doc != null) {
                    // Via XML
                    LOGGER.info( SAVE_ACTION, saveMsg, "'XML'" );
                }
                else {
                    // Via lista de parâmetros propostos
                    LOGGER.info( SAVE_ACTION, saveMsg, "'Proposed list of parameters'" );
                    // Without an XML body, the proposed list is converted into a document, so the
                    // save below works on one Document form either way.
                    doc = Classes.ProposedList.convertTransacao(requestParameters.getProposed(), transacaoDescription.getPadrao(), transacaoDescription.isMenu());
                }

                LOGGER.trace( XML_INPUT, "\n>>> Document enviado ao 'save':\n{}<<<\n",
                            XmlLib.toString( doc.getFirstChild(), "UTF-8" ) );
                           
                Classes.ProposedSave.newInstance(cn, doc, transacaoDescription.getAplicacao(), transacaoDescription.getModulo(), transacaoDescription.getNome(), transacaoDescription.getPadrao(), padroes).save();
				succeeded = true;
            }
            catch (SQLException | RuntimeException e)
            {
            	// cn stays null when LayoutConnection.get() itself fails, so only an obtained
            	// connection is marked for rollback. SQLException is wrapped so the outer catch
            	// handles both kinds alike.
            	if(cn != null)
            		cn.setRollback();
            	
            	throw new RuntimeException(e);
            }
        }
        catch (RuntimeException e)
        {
            e.printStackTrace();

			// Falls back to the exception class name when the message is null or empty, then
			// writes {error:...} with the message JSON-encoded. The return still runs finally,
			// which skips cache clearing because succeeded is false.
			String msg = e.getMessage();
			if (msg == null || msg.length() == 0)
				msg = e.getClass().getName();

			output.setContentType("application/json");
			output.setCharacterEncoding("UTF-8");
			output.printf("{error:%s}", JsonLib.toJson(msg));

			return;
        }
		finally
		{
			if( succeeded )
			{
				TransacaoSearch.clearCache(transacaoDescription.getPadrao());

				// Arguments go in the order aplicacao, nome, modulo, padrao.
				TransacaoDescriptionCache.remove(
								transacaoDescription.getAplicacao(),
								transacaoDescription.getNome(),
								transacaoDescription.getModulo(),
								transacaoDescription.getPadrao() );

				MenuCache      .removeAppCacheableMenuObject( transacaoDescription.getAplicacao() );
			}
		}
    }


	@Override
	protected void remove()
	{
		try
		{
			// Both SQL and runtime failures mark the connection for rollback before rethrowing.
			// SQL failures, including one from getting the connection, leave as RuntimeException.
			ILayoutConnection cn = LayoutConnection.get();
		
			try
			{
				new LayoutPersistence(cn).deleteLayout(transacaoDescription);
			}
			catch(SQLException e)
			{
				cn.setRollback();
				throw e;
			}
			catch(RuntimeException e)
			{
				cn.setRollback();
				throw e;
			}
		}
		catch(SQLException e)
		{
			throw  new RuntimeException(e);
		}
	}

	@Override
	protected void reset() 
	{
		try
		{
			ILayoutConnection cn = LayoutConnection.get();

			try
			{
				// Only an SQLException marks the connection for rollback here; a RuntimeException
				// from the reset passes out unchanged.
				new LayoutPersistence(cn).resetTransacaoToDefault(transacaoDescription.getId(), transacaoDescription.getPadrao());
			}
			catch(SQLException e)
			{
				cn.setRollback();
				throw e;
			}
		}
		catch(SQLException e1)
		{
			throw new RuntimeException(e1);
		}
	}
	
    public static boolean createLayout(String aplicacao,
    								   String modulo,
    								   String transacao,
    								   PadTela padTela)
    {
    	try
		{
			ILayoutConnection cn = LayoutConnection.get();
			Tree<PadTela> padroes = PadTela.createTree(Arrays.asList(new PadTela[] { padTela }));
			
			try
			{
				UUID transId = Classes.ProposedSave.create(cn, aplicacao, modulo, transacao, padTela, padroes);
				// Success means ProposedSave.create returned a non-null id for the one-padrao
				// tree.
				return transId != null; 
			}
			catch(SQLException e)
			{
				cn.setRollback();
				throw e;
			}
			catch(RuntimeException e)
			{
				cn.setRollback();
				throw e;
			}
		}
		catch(SQLException e)
		{
			throw new RuntimeException(e);
		}
    }

    public static boolean createLayoutMenu(String aplicacao,
						       			   String modulo,
						       			   String menu,
						       			   PadTela padTela)
	{
    	Boolean hasMenu = false;
    	try
		{
			ILayoutConnection cn = LayoutConnection.get();
			
			try
			{
				Tree<PadTela> padroes = PadTela.createTree(Arrays.asList(new PadTela[] { padTela }));
				// The result of createMenu is returned as is; failures mark rollback and throw
				// rather than return false.
				hasMenu = new LayoutPersistence(cn).createMenu(aplicacao, menu, padTela, padroes);
			}
			catch(SQLException e)
			{
				cn.setRollback();
				throw e;
			}
			catch(RuntimeException e)
			{
				cn.setRollback();
				throw e;
			}
		}
		catch(SQLException e)
		{
			throw new RuntimeException(e);
		}
    	
    	return hasMenu;
	}

	@Override
	protected void export(DescriptionOutput descriptionOutput) 
	{
		// Writes the transaction layout as an XML document rather than JSON.
		descriptionOutput.setContentType("text/xml");
    	descriptionOutput.setCharacterEncoding("UTF-8");
		Document doc = TransacaoLayoutXmlWriter.createDocument(transacaoDescription);
		descriptionOutput.printXml(doc);
	}
	
	public static void unblockTransaction(String aplicacao, String modulo, String transacao)
	{
		try
		{
			ILayoutConnection cn = LayoutConnection.get();
			try
			{
				// Calls deleteTransacaoExcluida with arguments in the order aplicacao, transacao,
				// modulo, then commits explicitly, which no other operation here does.
				cn.deleteTransacaoExcluida(aplicacao, transacao, modulo);
				
				cn.commit();
			}
			catch(SQLException e)
			{
				e.printStackTrace();
				cn.setRollback();
				throw new RuntimeException(e);
			}
		}
		catch(SQLException e)
		{
			throw new RuntimeException(e);
		}
	}
}
