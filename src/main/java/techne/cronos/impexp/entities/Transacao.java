/*
 * Moves transaction page layouts between XML documents and the layout database, and renders stored
 * pages to HTML files. Importing with insert looks up an existing transaction id, trying the
 * configured application first and then the application named by its getTechneSystemName. If an id
 * is found, saveTransacao overwrites that transaction, or skips it when checkDate is on and the
 * stored stamp is not older than the XML's date; if not, ProposedSave creates it. Exporting and
 * createDocument load a TransacaoDescription and serialize it with TransacaoLayoutXmlWriter. The
 * createTransacaoHandler factories adapt insert to XmlReader callbacks, sharing one connection
 * fetched when the handler is built.
 */
package techne.cronos.impexp.entities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import techne.StrLib;
import techne.Tree;
import techne.XmlLib;
import techne.control.base.Classes;
import techne.control.base.ClassesTrees;
import techne.control.base.Componente;
import techne.control.description.TransacaoDescription;
import techne.cronos.PadTela;
import techne.cronos.impexp.ValidateData;
import techne.cronos.xml.TransacaoLayoutXmlWriter;
import techne.data.description.ApplicationDescription;
import techne.format.Formatter;
import techne.layout.ProposedSave;
import techne.layout.XmlReader;
import techne.layout.db.ILayoutConnection;
import techne.layout.db.LayoutConnection;
import techne.plugin.PluginPropriedades;

/**
 * Objetos desta classe representam a importação/exportação de objetos referentes a uma transação.
 */
public class Transacao {
	private static Logger LOGGER = LoggerFactory.getLogger(Transacao.class.getName());
	/**
	 * Marker attached to the skip and update messages logged by saveTransacao.
	 */
	private static final Marker FINE = MarkerFactory.getMarker("FINE");

	/**
	 * Application name; getTransId resolves it to an id for the first lookup, and insert passes it
	 * to ProposedSave when a new transaction is created.
	 */
	private String aplicacao;
	/**
	 * When true, an existing transaction is overwritten only if the XML's "data" attribute is
	 * later than the stored stamp.
	 */
	private boolean checkDate;
	
	public Transacao(String aplicacao, boolean checkDate) {
		this.aplicacao = aplicacao;
		this.checkDate = checkDate;
	}

	/**
	 * Obtém o nome da transação de um documento XML de transação.
	 */
	public static String getTransacaoNome(Document doc) {
		// Only a document whose root element is transacao is accepted; any other root throws a
		// RuntimeException with no message.
		Element elemTransacao = (Element) XmlLib.selectSingleNode(doc, "/transacao");
		if (elemTransacao == null)
			throw new RuntimeException();
		else
			return elemTransacao.getAttribute("nome");
	}

	/**
	 * Takes the connection from LayoutConnection.get() for the save; getTransId still fetches its
	 * own connection for the lookup.
	 */
	public UUID insert(Document doc, String modulo, String transacao, PadTela padrao, ClassesTrees classest) throws IOException, SQLException {
		ILayoutConnection cn = LayoutConnection.get();
		return insert(cn, doc, modulo, transacao, padrao, classest);
	}
	
	public UUID insert(ILayoutConnection conn, Document doc, String modulo, String transacao, PadTela padrao, ClassesTrees classest) throws IOException, SQLException {
		// A null name is read from the root's "nome" attribute; the XML handlers below always pass
		// null here.
		if (transacao == null) 
			transacao = getTransacaoNome(doc);
		
		UUID transId = getTransId(modulo, transacao);
		if (transId != null) {
			TransacaoDescription tdesc = TransacaoDescription.queryTransacaoDescription(transId, padrao, classest);
			// An id that exists but has no description for this padrao aborts with
			// IllegalStateException, and nothing is written.
			if (tdesc == null)
				throw new IllegalStateException(
						String.format(
								"Já existe uma transação com este nome em outro padrão de tela não [FÁBRICA]." +
								"%nTransação %s.%s.%s:%s não carregada.", aplicacao, modulo, transacao, padrao));
			else {
				saveTransacao(conn, doc, tdesc, padrao, classest);
			}
		} else {
			// No existing id in either application, so the transaction is created under aplicacao
			// with a pattern tree holding only padrao, and the new id is returned.
			transId = new ProposedSave(conn, doc, aplicacao, modulo, transacao, padrao,
					PadTela.createTree(Arrays.asList(padrao)), classest).create();
		}
		return transId;
	}
	
	private void saveTransacao(ILayoutConnection cn, Document doc, TransacaoDescription tdesc, PadTela padTela, ClassesTrees classest) throws SQLException {
		// The pattern tree holds only the single pattern being saved.
		Tree<PadTela> padroes = PadTela.createTree(Arrays.asList(padTela));
		if (checkDate) {
			// The root is looked for relative to the document first; failing that, a transacao
			// under the first child and then a transacao inside that one.
			Element transacaoRoot = (Element) XmlLib.selectSingleNode(doc, "transacao");
			
			if (transacaoRoot == null) {
				Node transacaoParent = XmlLib.selectSingleNode(doc.getFirstChild(), "transacao");
				transacaoRoot = (Element) XmlLib.selectSingleNode(transacaoParent, "transacao");
			}

			// The XML's change date comes from the root's "data" attribute.
			Date changedDate = StrLib.parseInvariantDate(transacaoRoot.getAttribute("data"));
			
			// Equal dates also skip: an XML dated exactly at the stored stamp is ignored. A null
			// stamp always leads to a save.
			if (tdesc.getStamp() != null && changedDate.compareTo(tdesc.getStamp()) <= 0) {
				LOGGER.info(FINE, String.format("XML de página %s.%s.%s:%s ignorado: versão no banco de dados é mais atual.", 
							tdesc.getAplicacao(), tdesc.getModulo(), tdesc.getNome(), padTela));
			}
			else {
				LOGGER.info(FINE, String.format("Atualizando página %s.%s.%s:%s no banco de dados: XML é mais atual.", 
							tdesc.getAplicacao(), tdesc.getModulo(), tdesc.getNome(), padTela));
				new ProposedSave(cn, doc, tdesc.getAplicacao(), tdesc.getModulo(),
						tdesc.getNome(), padTela, padroes, classest).save();
			}
		} else {
			// Without checkDate the XML always overwrites the stored transaction.
			new ProposedSave(cn, doc, tdesc.getAplicacao(), tdesc.getModulo(),
					tdesc.getNome(), padTela, padroes, classest).save();
		}
	}

	/**
	 * Obtém identificador único (UUID) da transação, a partir do seu nome na base de dados.
	 */
	private UUID getTransId(String modulo, String transacao) throws SQLException {
		// The first lookup uses the id of the configured application.
		Integer aplicacaoId = ApplicationDescription.getApplication(aplicacao).getId();
		UUID transId = LayoutConnection.get().queryTransId(aplicacaoId, modulo, transacao);
		if (transId == null) {
			// Fallback: when nothing is found, the same module and name are searched in the
			// application named by getTechneSystemName, if that name is non-null.
			String appCustom = ApplicationDescription.getApplication(aplicacao).getTechneSystemName();
			if (appCustom != null) {
				Integer aplicacaoIdCustom = ApplicationDescription.getApplication(appCustom).getId();
				transId = LayoutConnection.get().queryTransId(aplicacaoIdCustom, modulo, transacao);
			}
		}
		return transId;
	}
	
	/**
	 * Creates any missing parent directories, then closes the file stream in finally even when the
	 * export throws.
	 */
	public static void export(String aplicacao, String transacao, String modulo, PadTela padrao, String filePath, ClassesTrees classest) throws IOException, SQLException {
		File tFile = new File(filePath);
		// getParentFile is null for a bare file name, in which case no directory is created.
		if (tFile.getParentFile() != null)
			tFile.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(tFile);
		try {
			export(aplicacao, transacao, modulo, padrao, classest, out);
		} finally {
			out.close();
		}
	}

	public static void export(String aplicacao, String transacao, String modulo, PadTela padrao, ClassesTrees classest, OutputStream out) throws IOException, SQLException {
		// The id is looked up by application name here rather than through getTransId, so there is
		// no fallback application.
		UUID transId = TransacaoDescription.queryTransId(aplicacao, modulo, transacao);
		TransacaoDescription transacaoDescription = TransacaoDescription.queryTransacaoDescription(transId, padrao, classest);
		
		// Component properties are refreshed through the plugin before serialization, so the XML
		// carries the updated values.
		PluginPropriedades plugin = new PluginPropriedades();
		for (Componente c : transacaoDescription.getComponentes())
			plugin.updatePropriedades(c);
		
		Document doc = TransacaoLayoutXmlWriter.createDocument(transacaoDescription);
		XmlLib.printUTF8(doc, out);
	}
	
	/**
	 * Builds the same XML as export but returns it without running the plugin property update.
	 */
	public static Document createDocument(String aplicacao, String transacao, String modulo, PadTela padrao, ClassesTrees classest) throws IOException, SQLException {
		UUID transId = TransacaoDescription.queryTransId(aplicacao, modulo, transacao);
		TransacaoDescription transacaoDescription = TransacaoDescription.queryTransacaoDescription(transId, padrao, classest);
		return TransacaoLayoutXmlWriter.createDocument(transacaoDescription);
	}

	/**
	 * Output layout: path/modulo/transacao.htm for the FABRICA pattern and
	 * path/modulo/padrao/transacao.htm for every other pattern.
	 */
	public static void renderAll(String aplicacao, String versao, String path) throws SQLException {
		ILayoutConnection cn = LayoutConnection.get();
		Integer aplicacaoId = ApplicationDescription.getApplication(aplicacao).getId();

		for (Object[] recModulo : cn.queryModulos(aplicacaoId)) {
			// Column 0 of each module record is the module name.
			String modulo = (String) recModulo[0];
			String moduloPath = String.format("%s%s%s", path, File.separator, modulo);
			new File(moduloPath).mkdirs();

			for (Object[] recTransId : cn.queryTransIds(aplicacaoId, modulo)) {
				// Column 1 of each transaction record is the transaction name.
				String transacao = (String) recTransId[1];
				System.out.printf("Renderizando %s%s%s...%n", modulo, File.separator, transacao);
				for (PadTela padrao : cn.queryTransacaoPadroes(aplicacaoId, modulo, transacao)) {
					String transacaoPath;
					if (padrao == PadTela.FABRICA) {
						transacaoPath = String.format("%s%s%s.htm", moduloPath, File.separator, transacao);
					} else {
						String padraoPath = String.format("%s%s%s", moduloPath, File.separator, padrao);
						// A single mkdir is enough because moduloPath was already created with
						// mkdirs.
						new File(padraoPath).mkdir();
						transacaoPath = String.format("%s%s%s.htm", padraoPath, File.separator, transacao);
					}
					// Any Throwable from one page is printed and the loop moves on, so one bad
					// page does not stop the remaining renders.
					try {
						render(aplicacao, transacao, modulo, padrao, transacaoPath);
					} catch (Throwable t) {
						System.err.printf("ERRO na renderização da página '%s.%s:%s'%n", modulo, transacao, padrao);
						t.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Does not create parent directories; renderAll creates them before calling this.
	 */
	public static void render(String aplicacao, String transacao, String modulo, PadTela padrao, String filePath) throws IOException, SQLException {
		FileOutputStream out = new FileOutputStream(filePath);
		try {
			render(aplicacao, transacao, modulo, padrao, out);
		} finally {
			out.close();
		}
	}
	
	public static void render(String aplicacao, String transacao, String modulo, PadTela padrao, OutputStream out) throws IOException, SQLException {
		UUID transId = TransacaoDescription.queryTransId(aplicacao, modulo, transacao);
		// Loads the description through Classes.TransacaoDescription, without a ClassesTrees
		// argument.
		TransacaoDescription transacaoDescription = Classes.TransacaoDescription.queryTransacaoDescription(transId, padrao);
		// The formatter comes from the application recorded in the description, not from the
		// aplicacao parameter.
		ApplicationDescription applicationDescription = ApplicationDescription.getApplication(transacaoDescription.getAplicacao());
		Formatter formatter = applicationDescription.createFormatter();
		// The whole page is rendered to UTF-8 bytes before anything is written to out.
		byte[] bytes = transacaoDescription.render(formatter, "UTF-8");
		out.write(bytes);
	}
	
    /**
     * The connection is fetched once here and shared by every handle call; a failure to get it
     * surfaces as an unchecked RuntimeException.
     */
    public static XmlReader.ITransacaoHandler createTransacaoHandler(
                final Transacao transacao, 
                final ClassesTrees classest,
                final PrintStream log,
                final boolean toLog) {
		
		final ILayoutConnection cn;
		try {
			cn = LayoutConnection.get();
		} 
		catch (SQLException e1) {
			throw new RuntimeException(e1); 
		}
		
		return new XmlReader.ITransacaoHandler() {
			@Override
			public boolean handle(String modulo, PadTela padrao, Document doc, String filePath, boolean toLog) {
				log.printf("Carregando transação - %s%n", filePath);
				try {
					transacao.insert(cn, doc, modulo, null, padrao, classest);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					if (toLog)
						ValidateData.appendToFile(e, filePath);
					return false;
				}	
			}

			@Override
			public boolean handle(String modulo, PadTela padrao, Document doc, String filePath) {
				log.printf("Carregando transação - %s%n", filePath);
				try {
					transacao.insert(cn, doc, modulo, null, padrao, classest);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}	
			}
		};
	}

	/**
	 * Builds a handler identical to the one above, without the toLog parameter.
	 */
	public static XmlReader.ITransacaoHandler createTransacaoHandler(
            final Transacao transacao, 
            final ClassesTrees classest,
            final PrintStream log) {

	final ILayoutConnection cn;
	try {
		cn = LayoutConnection.get();
	} 
	catch (SQLException e1) {
		throw new RuntimeException(e1); 
	}

	return new XmlReader.ITransacaoHandler() {
		@Override
		public boolean handle(String modulo, PadTela padrao, Document doc, String filePath, boolean toLog) {
			log.printf("Carregando transação - %s%n", filePath);
			try {
				transacao.insert(cn, doc, modulo, null, padrao, classest);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				if (toLog)
					ValidateData.appendToFile(e, filePath);
				return false;
			}	
		}

		@Override
		public boolean handle(String modulo, PadTela padrao, Document doc, String filePath) {
			log.printf("Carregando transação - %s%n", filePath);
			try {
				transacao.insert(cn, doc, modulo, null, padrao, classest);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}	
		}
	};
}
}
