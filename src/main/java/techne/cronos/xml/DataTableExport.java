/*
 * Exports the datatables of one application from the layout database into a DOM subtree. queryAll
 * lists the datatables and, for each one, fetches its table rows, builds a parent/child tree from
 * them with the nested DTTabela, and then recursively emits one dttabela element per node with its
 * columns and its sorted children. Every query goes through LayoutConnection.get() with the
 * aplicacaoId fixed at construction. Elements are created only from the Document passed to
 * queryAll, so the returned element belongs to that document.
 */
package techne.cronos.xml;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import techne.DataLib;
import techne.layout.db.ILayoutConnection;
import techne.layout.db.LayoutConnection;
import techne.library.IKeyed;
import techne.library.TreeList;

public class DataTableExport {

	/**
	 * Application whose datatables are read; it is passed to every query this instance makes.
	 */
	private Integer aplicacaoId;

	public DataTableExport(Integer aplicacaoId) {
		this.aplicacaoId = aplicacaoId;
	}

	/**
	 * Returns a "datatables" element that is not attached to doc; the caller appends it. An empty
	 * query result yields an empty element. Progress goes to standard output, e.g. "(2 de 5) Lendo
	 * datatable X...".
	 */
	public Element queryAll(Document doc) throws SQLException {

		Element elemDatatables = doc.createElement("datatables");

		ILayoutConnection cn = LayoutConnection.get();

		List<Object[]> dataTables = cn.queryDataTables(aplicacaoId);
		final int count = dataTables.size();
		int i = 0;
		// Each record holds the datatable name at index 0, the main table at 1 and the sql at 2.
		// The name is cast directly, while the other two go through DataLib.fixType.
		for (Object[] recDatatable : dataTables) {
			String dataTable = (String) recDatatable[0];
			System.out.printf("(%d de %d) Lendo datatable %s...%n", ++i, count, dataTable);

			List<Object[]> recsDTTabela = cn.queryDTTabela(aplicacaoId, dataTable);
			final String tabPrincipal = DataLib.fixType(recDatatable[1], String.class);
			final String sql = DataLib.fixType(recDatatable[2], String.class);
			Element elemDatatable = createDataTable(doc, dataTable, tabPrincipal, sql, recsDTTabela);

			elemDatatables.appendChild(elemDatatable);
		}

		return elemDatatables;
	}

	/**
	 * The datatable element always gets exactly one dttabela subtree, rooted at the node that
	 * findRoot picks from the tree built from the table rows.
	 */
	private Element createDataTable(Document doc, String dataTable, String tabPrincipal, String sql, List<Object[]> recDTTabelas)
			throws SQLException {

		Element elemDataTable = createElementDataTable(doc, dataTable, tabPrincipal, sql);

		TreeList<String, DTTabela> listDttabela = DTTabela.createTree(recDTTabelas);
		elemDataTable.appendChild(createDTTabela(doc, dataTable, listDttabela, listDttabela.findRoot(), null));

		return elemDataTable;
	}

	private Element createDTTabela(Document doc, String dataTable, TreeList<String, DTTabela> tree, DTTabela dtTabela, DTTabela parent)
			throws SQLException {

		Element elemDTTabela = createElementDTTabela(doc, dataTable, dtTabela);

		Element elemDTColunas = queryDTColunas(doc, dataTable, dtTabela);
		// dtcolunas is attached only when the table has at least one column; DataTableImport reads
		// a missing dtcolunas as "all columns".
		if (elemDTColunas.hasChildNodes()) {
			elemDTTabela.appendChild(elemDTColunas);
		}

		// Children are looked up by the node's key, its table alias.
		List<DTTabela> children = tree.findChildren(dtTabela.getKey());
		if (children.size() > 0) {

			// Ordena pelo alias e pela fk
			Collections.sort(children, new Comparator<DTTabela>() {
				@Override
				public int compare(DTTabela dtTabela1, DTTabela dtTabela2) {
					// Orders by alias, then by fk as a tiebreak; e.g. aliases "a" and "b" give a
					// before b, and two "c" rows with fk "x" and "y" give x first.
					int c = dtTabela1.getTabAlias().compareTo(dtTabela2.getTabAlias());
					if (c != 0) {
						return c;
					}

					return dtTabela1.getFk().compareTo(dtTabela2.getFk());
				}
			});

			Element elemDttabelas = doc.createElement("dttabelas");
			elemDTTabela.appendChild(elemDttabelas);
			for (DTTabela dtTabelaCh : children) {
				Element elemDttabelaCh = createDTTabela(doc, dataTable, tree, dtTabelaCh, dtTabela);
				elemDttabelas.appendChild(elemDttabelaCh);
			}
		}

		return elemDTTabela;
	}

	/**
	 * Runs one query per table node, filtered by alias; each record holds colalias at 0, coluna at
	 * 1 and ordem at 2.
	 */
	private Element queryDTColunas(Document doc, String dataTable, DTTabela dtTabela) throws SQLException {
		ILayoutConnection cn = LayoutConnection.get();

		List<Object[]> recsDtcoluna = cn.queryDTColuna(aplicacaoId, dataTable, dtTabela.getTabAlias());

		Element elemDTColunas = doc.createElement("dtcolunas");

		for (Object[] recDtcoluna : recsDtcoluna) {
			final String colAlias = DataLib.fixType(recDtcoluna[0], String.class);
			final String coluna = DataLib.fixType(recDtcoluna[1], String.class);
			final int ordem = DataLib.fixType(recDtcoluna[2], Integer.class);
			Element elemDtcoluna = createElementDTColuna(doc, colAlias, coluna, ordem);

			elemDTColunas.appendChild(elemDtcoluna);
		}

		return elemDTColunas;
	}

	private Element createElementDataTable(Document doc, String dataTable, String tabPrincipal, String sql) {

		Element elemDatatable = doc.createElement("datatable");
		elemDatatable.setAttribute("nome", dataTable);
		elemDatatable.setAttribute("tabprincipal", tabPrincipal);
		// sql is omitted when null, while tabprincipal is always written.
		if (sql != null) {
			elemDatatable.setAttribute("sql", sql);
		}

		return elemDatatable;
	}

	private Element createElementDTTabela(Document doc, String dataTable, DTTabela dtTabela) {

		Element elemDttabela = doc.createElement("dttabela");
		elemDttabela.setAttribute("tabalias", dtTabela.getTabAlias());
		String fk = dtTabela.getFk();
		// fk is omitted when null; on import, a missing or empty fk becomes null again.
		if (fk != null) {
			elemDttabela.setAttribute("fk", fk);
		}

		return elemDttabela;
	}

	private Element createElementDTColuna(Document doc, String colAlias, String coluna, int ordem) {

		Element elemDtcoluna = doc.createElement("dtcoluna");
		elemDtcoluna.setAttribute("colalias", colAlias);
		elemDtcoluna.setAttribute("coluna", coluna);
		elemDtcoluna.setAttribute("ordem", Integer.toString(ordem));

		return elemDtcoluna;
	}

	/**
	 * One table row of a datatable, keyed by its alias so that TreeList can link it to its
	 * parent's alias. Record layout: alias at 0, parent alias at 1, fk at 2.
	 */
	private static class DTTabela implements IKeyed<String> {
		private String tabalias;
		private String fk;

		public String getTabAlias() {
			return tabalias;
		}

		public String getFk() {
			return fk;
		}

		public DTTabela(Object[] rec) {
			this.tabalias = DataLib.fixType(rec[0], String.class);
			this.fk = DataLib.fixType(rec[2], String.class);
		}

		@Override
		public String getKey() {
			return tabalias;
		}

		/**
		 * Adds each row and then links it to the alias at index 1; the root is found later through
		 * findRoot.
		 */
		public static TreeList<String, DTTabela> createTree(List<Object[]> recsDttabela) {
			TreeList<String, DTTabela> list = new TreeList<String, DTTabela>();
			for (Object[] rec : recsDttabela) {
				DTTabela dtTabela = new DTTabela(rec);
				final String chtabalias = DataLib.fixType(rec[1], String.class);
				list.add(dtTabela);
				list.setParent(dtTabela, chtabalias);
			}

			return list;
		}
	}

}
