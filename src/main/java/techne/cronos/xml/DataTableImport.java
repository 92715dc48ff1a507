/*
 * Reads a datatables XML fragment with the shape DataTableExport writes and inserts its contents
 * into the layout database for one application. Each datatable element is inserted first, must
 * then contain exactly one top-level dttabela, and its dttabela nesting is walked depth-first.
 * Each table is inserted with its parent's alias, then its columns, before its children are
 * visited. Progress messages go to the PrintStream given at construction.
 */
package techne.cronos.xml;

import java.io.PrintStream;
import java.sql.SQLException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import techne.XmlLib;
import techne.layout.db.ILayoutConnection;
import techne.layout.db.LayoutConnection;

public class DataTableImport {

	private Integer aplicacaoId;
	private PrintStream log;

	public DataTableImport(Integer aplicacaoId, PrintStream log) {
		this.aplicacaoId = aplicacaoId;
		this.log = log;
	}

	public void insertDataTables(Element elemDataTables) throws SQLException {
		// Elements are selected through XmlLib with the relative path "datatable" and processed in
		// NodeList order.
		NodeList it = XmlLib.selectNodeList(elemDataTables, "datatable");
		final int len = it.getLength();
		for (int i = 0; i < len; ++i) {
			Element elemDataTable = (Element) it.item(i);

			insertDataTableElement(elemDataTable);
		}
	}

	private void insertDataTableElement(Element elemDataTable) throws SQLException {
		String dataTable = elemDataTable.getAttribute("nome");
		String tabPrincipal = elemDataTable.getAttribute("tabprincipal");
		log.printf("Inserindo datatable %s%n", dataTable);
		ILayoutConnection cn = LayoutConnection.get();
		cn.insertDataTable(aplicacaoId, dataTable, tabPrincipal);

		// Any count other than one, including zero, aborts with a RuntimeException whose message
		// is just the count. By then the datatable row has already been inserted.
		int count = countNodes(elemDataTable, "dttabela");
		if (count != 1) {
			throw new RuntimeException(String.format("%d", count));
		}

		Element elemDTTabela = (Element) XmlLib.selectSingleNode(elemDataTable, "dttabela");
		// The root table has no parent, so its parent alias is null.
		insertDTTabela(elemDTTabela, dataTable, null);
	}

	private void insertDTTabela(Element elemDTTabela, String dataTable, String chTabAlias) throws SQLException {
		Element elemDTColunas = (Element) XmlLib.selectSingleNode(elemDTTabela, "dtcolunas");

		String tabAlias = elemDTTabela.getAttribute("tabalias");
		// DOM getAttribute returns "" for a missing attribute, so an empty fk is turned into null;
		// this mirrors the export, which omits a null fk.
		String fk = elemDTTabela.getAttribute("fk");
		if (fk != null && fk.length() == 0) {
			fk = null;
		}
		// No dtcolunas element means the table takes all its columns, and no column rows are
		// inserted.
		boolean todasColunas = (elemDTColunas == null);

		ILayoutConnection cn = LayoutConnection.get();
		// The parent row is inserted before its children, so each child's chTabAlias names a row
		// that already exists.
		cn.insertDTTabela(aplicacaoId, dataTable, tabAlias, chTabAlias, fk, todasColunas);

		if (!todasColunas) {
			insertDTColunas(elemDTColunas, dataTable, tabAlias);
		}

		NodeList it = XmlLib.selectNodeList(elemDTTabela, "dttabelas/dttabela");
		final int len = it.getLength();
		for (int i = 0; i < len; ++i) {
			Element elemDTTabelaCh = (Element) it.item(i);
			insertDTTabela(elemDTTabelaCh, dataTable, tabAlias);
		}
	}

	private void insertDTColunas(Element elemDTColunas, String dataTable, String tabAlias) throws SQLException {
		NodeList it = XmlLib.selectNodeList(elemDTColunas, "dtcoluna");
		final int len = it.getLength();
		for (int i = 0; i < len; ++i) {
			Element elemDTColuna = (Element) it.item(i);
			insertDTColuna(elemDTColuna, dataTable, tabAlias);
		}
	}

	private void insertDTColuna(Element elemDTColuna, String dataTable, String tabAlias) throws SQLException {

		String colAlias = elemDTColuna.getAttribute("colalias");
		String coluna = elemDTColuna.getAttribute("coluna");
		// ordem must parse as an int; otherwise Integer.parseInt throws NumberFormatException.
		int ordem = Integer.parseInt(elemDTColuna.getAttribute("ordem"));

		ILayoutConnection cn = LayoutConnection.get();
		cn.insertDTColuna(aplicacaoId, dataTable, tabAlias, colAlias, coluna, ordem);
	}

	public static int countNodes(Node node, String path) {
		NodeList it = XmlLib.selectNodeList(node, path);
		return it.getLength();
	}

}
