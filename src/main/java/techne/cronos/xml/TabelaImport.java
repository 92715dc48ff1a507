/*
 * Reads a "tabelas" element in the layout that TabelaExport writes, and inserts its tables,
 * columns, foreign keys and fk components through LayoutConnection for the application id given to
 * the constructor. insertTabelas works in two passes: first all tables with their columns, then
 * all foreign keys, so an fk may reference a table that appears later in the document.
 * updateTabelas inserts tables that do not exist yet and, for existing tables, adds only the
 * columns that are missing; it does not touch foreign keys. A failure in a single table is logged
 * to the given PrintStream and the loop moves on.
 */
package techne.cronos.xml;

import java.io.PrintStream;
import java.sql.SQLException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import techne.DataLib;
import techne.XmlLib;
import techne.data.description.ApplicationDescription;
import techne.layout.db.ILayoutConnection;
import techne.layout.db.LayoutConnection;

public class TabelaImport {
	private int aplicacaoId;
	private PrintStream log;

	public TabelaImport(int aplicacaoId, PrintStream log) {
		this.aplicacaoId = aplicacaoId;
		this.log = log;
	}

	public void insertTabelas(Element elemTabelas) throws SQLException {
		// Selects only the direct "tabela" children.
		NodeList itTabela = XmlLib.selectNodeList(elemTabelas, "tabela");
		int lenTabela = itTabela.getLength();

		for (int i = 0; i < lenTabela; ++i) {
			Element elemTabela = (Element) itTabela.item(i);

			// Catching Exception means one bad table, for example with a non-numeric "ordem" that
			// throws NumberFormatException, is logged while the remaining tables are still
			// imported.
			try {
				insertTabela(elemTabela);
			} catch (Exception e) {
				log
						.printf("Erro ao importar a tabela '%s': %s%n", elemTabela.getAttribute("id"),
								e.getMessage());
			}
		}

		// Runs only after every table has been inserted. The path gathers fks from all tables, and
		// "../.." climbs from the fk through "fks" to its "tabela".
		NodeList itFk = XmlLib.selectNodeList(elemTabelas, "tabela/fks/fk");
		int lenFk = itFk.getLength();
		for (int i = 0; i < lenFk; ++i) {
			Element elemFk = (Element) itFk.item(i);
			Element elemTabela = (Element) XmlLib.selectSingleNode(elemFk, "../..");

			String tabela = elemTabela.getAttribute("id");

			// Exceptions from insertFk are not caught here, so a failing fk ends the whole import.
			insertFk(elemFk, tabela);
		}
	}

	private void insertTabela(Element elemTabela) throws SQLException {
		String tabela = elemTabela.getAttribute("id");

		log.printf("Inserindo tabela %s%n", tabela);

		String nome = elemTabela.getAttribute("nome");

		// DOM getAttribute returns "" for an absent attribute. Turning "" into null restores the
		// nulls that the export left out.
		if (nome != null && nome.length() == 0)
			nome = null;

		String caption = elemTabela.getAttribute("caption");

		if (caption != null && caption.length() == 0)
			caption = null;

		// readonly is true only when the attribute is exactly "true".
		boolean readOnly = "true".equals(elemTabela.getAttribute("readonly"));
		String description = elemTabela.getAttribute("description");

		if (description != null && description.length() == 0)
			description = null;

		ILayoutConnection cn = LayoutConnection.get();

		// The table row is inserted before its name row and its columns.
		cn.insertTabela(aplicacaoId, tabela, readOnly);

		cn.insertTabelaNome(aplicacaoId, tabela, nome, caption, description);

		NodeList itColuna = XmlLib.selectNodeList(elemTabela, "colunas/coluna");
		int len = itColuna.getLength();

		for (int i = 0; i < len; ++i) {
			Element elemColuna = (Element) itColuna.item(i);

			insertColuna(elemColuna, tabela);
		}
	}

	private void insertColuna(Element elemColuna, String tabela) throws SQLException {
		String coluna = elemColuna.getAttribute("id");
		String nome = elemColuna.getAttribute("nome");

		if (nome != null && nome.length() == 0)
			nome = null;

		String caption = elemColuna.getAttribute("caption");

		if (caption != null && caption.length() == 0)
			caption = null;

		// An absent size or sizedec stays null. A non-numeric value throws NumberFormatException,
		// which the caller's loop logs.
		Integer tamanho = null;
		String size = elemColuna.getAttribute("size");
		if (size != null && size.length() > 0)
			tamanho = Integer.parseInt(size);

		Integer tamanhoDec = null;
		String sizedec = elemColuna.getAttribute("sizedec");
		if (sizedec != null && sizedec.length() > 0)
			tamanhoDec = Integer.parseInt(sizedec);

		String description = elemColuna.getAttribute("description");
		if (description != null && description.length() == 0)
			description = null;

		ILayoutConnection cn = LayoutConnection.get();

		// "ordem" is required: when absent it is "", and parseInt throws. The "type" name is
		// turned back into the numeric cronos type.
		cn.insertColuna(aplicacaoId, tabela, coluna, Integer.parseInt(elemColuna.getAttribute("ordem")),
				"true".equals(elemColuna.getAttribute("pk")), "true".equals(elemColuna.getAttribute("notnull")),
				"true".equals(elemColuna.getAttribute("autonumber")),
				"true".equals(elemColuna.getAttribute("indexed")),
				DataLib.toCronosType(elemColuna.getAttribute("type")), tamanho, tamanhoDec);

		cn.insertColunaNome(aplicacaoId, tabela, coluna, nome, caption, description);
	}

	private void insertFk(Element elemFk, String tabela) throws SQLException {
		String fk = elemFk.getAttribute("id");
		String tabelaPk = elemFk.getAttribute("tabelapk");

		log.printf("Inserindo fk %s (%s)%n", fk, tabela);

		ApplicationDescription applicationDescriptionPk;
		String aplicacaoPk = elemFk.getAttribute("aplicacaopk");

		// No "aplicacaopk" means the pk table belongs to this same application, because the export
		// omits the attribute in that case. Otherwise the application is found by name.
		if (aplicacaoPk == null || aplicacaoPk.length() == 0) {
			applicationDescriptionPk = ApplicationDescription.getApplicationById(aplicacaoId);
		} else {
			applicationDescriptionPk = ApplicationDescription.getApplication(aplicacaoPk);
		}

		ILayoutConnection cn = LayoutConnection.get();

		// The SQLException is rethrown as a RuntimeException whose message asks whether the pk
		// application was already loaded. The original exception is not attached as the cause.
		try {
			cn.insertFk(aplicacaoId, fk, tabela, applicationDescriptionPk.getId(), tabelaPk);
		} catch (SQLException e) {
			throw new RuntimeException(String.format("Erro ao carregar a fk %s. A aplicação %s (%s) já foi carregada?",
					fk, aplicacaoPk, applicationDescriptionPk.getVersion()));
		}

		NodeList itFkComp = XmlLib.selectNodeList(elemFk, "fkcomps/fkcomp");
		int len = itFkComp.getLength();

		for (int i = 0; i < len; ++i) {
			Element elemFkComp = (Element) itFkComp.item(i);

			// Each component receives the pk application id and the pk table resolved above.
			insertFkComp(elemFkComp, fk, tabela, applicationDescriptionPk.getId(), tabelaPk);
		}
	}

	private void insertFkComp(Element elemFkComp, String fk, String tabela, Integer aplicacaoPkId, String tabelaPk)
			throws SQLException {
		ILayoutConnection cn = LayoutConnection.get();

		cn.insertFkComp(aplicacaoId, fk, elemFkComp.getAttribute("coluna"), tabela,
				Integer.parseInt(elemFkComp.getAttribute("ordem")), aplicacaoPkId, tabelaPk,
				elemFkComp.getAttribute("colunapk"));
	}

	/**
	 * Each table is checked with existsTabela, so running this again only adds what is missing.
	 * Errors are logged per table, as in insertTabelas.
	 */
	public void updateTabelas(Element elemTabelas) {
		NodeList itTabela = XmlLib.selectNodeList(elemTabelas, "tabela");
		int lenTabela = itTabela.getLength();

		for (int i = 0; i < lenTabela; ++i) {
			Element elemTabela = (Element) itTabela.item(i);
			try {
				ILayoutConnection cn = LayoutConnection.get();

				if (!cn.existsTabela(aplicacaoId, elemTabela.getAttribute("id"))) {
					insertTabela(elemTabela);
				} else {
					updateTabela(elemTabela);
				}

			} catch (Exception e) {
				log.printf("Erro ao importar a tabela '%s': %s%n", elemTabela.getAttribute("id"), e.getMessage());
			}
		}
	}

	/**
	 * Adds only the columns that do not exist yet. Existing columns, the table's own attributes
	 * and names, and fks are left unchanged.
	 */
	private void updateTabela(Element elemTabela) throws SQLException {
		String tabela = elemTabela.getAttribute("id");

		log.printf("Atualizando tabela %s%n", tabela);

		ILayoutConnection cn = LayoutConnection.get();

		NodeList itColuna = XmlLib.selectNodeList(elemTabela, "colunas/coluna");
		int len = itColuna.getLength();

		for (int i = 0; i < len; ++i) {
			Element elemColuna = (Element) itColuna.item(i);

			String coluna = elemColuna.getAttribute("id");

			if (!cn.existsColuna(aplicacaoId, tabela, coluna)) {
				insertColuna(elemColuna, tabela);
			}
		}
	}
}
