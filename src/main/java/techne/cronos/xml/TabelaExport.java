/*
 * Builds a DOM "tabelas" element that describes one application's tables, their columns and their
 * foreign keys, reading the rows through LayoutConnection. queryTabelas is the entry point. For
 * each table row it creates a "tabela" element, nests a "colunas" element under it, and nests an
 * "fks" element only when that element is non-empty; each "fk" in turn nests an "fkcomps" element.
 * Every query method gets its own connection from LayoutConnection.get() and reads positional
 * Object[] fields, converting them with DataLib.fixType. The aplicacaoId passed to the constructor
 * scopes every query.
 */
package techne.cronos.xml;

import java.io.PrintStream;
import java.sql.SQLException;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import techne.DataLib;
import techne.data.description.ApplicationDescription;
import techne.layout.db.ILayoutConnection;
import techne.layout.db.LayoutConnection;

public class TabelaExport {
	/**
	 * Scopes every query. queryFks also compares it with the application of each foreign key's
	 * primary table.
	 */
	private Integer aplicacaoId;

	public TabelaExport(Integer aplicacaoId) {
		this.aplicacaoId = aplicacaoId;
	}

	public Element queryTabelas(Document doc) throws SQLException {
		Element elemTabelas = doc.createElement("tabelas");

		ILayoutConnection cn = LayoutConnection.get();

		// Each row is positional: [0] table id, [1] nome, [2] caption, [3] readonly flag, [4]
		// description. The counter is pre-incremented, so with 3 tables the second one prints "(2
		// de 3) Lendo tabela ...".
		List<Object[]> tabelas = cn.queryTabelas(aplicacaoId);
		int count = tabelas.size();
		int i = 0;

		for (Object[] recTabela : tabelas) {
			String tabela = DataLib.fixType(recTabela[0], String.class);

			PrintStream out = System.out;
			out.printf("(%d de %d) Lendo tabela %s...%n", ++i, count, tabela);

			// readonly is true only when field 3 is exactly "S". Any other value, including null,
			// gives false.
			Element elemTabela = createTabelaElement(doc, tabela,
					DataLib.fixType(recTabela[1], String.class),
					DataLib.fixType(recTabela[2], String.class),
					"S".equals(DataLib.fixType(recTabela[3], String.class)),
					DataLib.fixType(recTabela[4], String.class));
			elemTabelas.appendChild(elemTabela);

			// "colunas" is appended even when it has no children.
			Element elemColunas = queryColunas(doc, tabela);
			elemTabela.appendChild(elemColunas);

			Element elemFks = queryFks(doc, tabela);

			// An empty "fks" element is dropped, so tables without foreign keys carry no "fks"
			// child.
			if (elemFks.hasChildNodes()) {
				elemTabela.appendChild(elemFks);
			}
		}

		return elemTabelas;
	}

	private Element queryColunas(Document doc, String tabela) throws SQLException {
		Element elemColunas = doc.createElement("colunas");

		ILayoutConnection cn = LayoutConnection.get();

		// Row fields are [0] id, [1] ordem, [2]-[5] the "S" flags for pk, notnull, autonumber and
		// indexed, [6] cronos type, [7] size, [8] sizedec, [9] nome, [10] caption, [11]
		// description.
		List<Object[]> colunas = cn.queryColunas(aplicacaoId, tabela);

		for (Object[] recColuna : colunas) {
			// Fields 1 and 6 are unboxed with intValue, so they must be non-null. Fields 7 and 8
			// stay Integer, and a null there leaves the attribute out.
			Element elemColuna = createColunaElement(doc,
					DataLib.fixType(recColuna[0], String.class),
					DataLib.fixType(recColuna[1], Integer.class).intValue(),
					"S".equals(DataLib.fixType(recColuna[2], String.class)),
					"S".equals(DataLib.fixType(recColuna[3], String.class)),
					"S".equals(DataLib.fixType(recColuna[4], String.class)),
					"S".equals(DataLib.fixType(recColuna[5], String.class)),
					DataLib.fixType(recColuna[6], Integer.class).intValue(),
					DataLib.fixType(recColuna[7], Integer.class),
					DataLib.fixType(recColuna[8], Integer.class),
					DataLib.fixType(recColuna[9], String.class),
					DataLib.fixType(recColuna[10], String.class),
					DataLib.fixType(recColuna[11], String.class));
			elemColunas.appendChild(elemColuna);
		}

		return elemColunas;
	}

	private Element queryFks(Document doc, String tabela) throws SQLException {
		Element elemFks = doc.createElement("fks");

		ILayoutConnection cn = LayoutConnection.get();

		List<Object[]> fks = cn.queryFks(aplicacaoId, tabela);

		for (Object[] recFk : fks) {
			Integer aplicacaoIdPk = DataLib.fixType(recFk[0], Integer.class);
			String aplicacaoPk;

			// A pk table in the same application gets a null aplicacaoPk, which makes
			// createFkElement omit "aplicacaopk". Otherwise the application name is looked up by
			// its id.
			if (aplicacaoIdPk.equals(aplicacaoId)) {
				// mesma aplicação
				aplicacaoPk = null;
			} else {
				aplicacaoPk = ApplicationDescription.getApplicationById(aplicacaoIdPk).getName();
			}

			// Field [2] is the fk name; it is used both as the element id and as the key for
			// queryFkComps. Field [1] is the pk table.
			String fk = DataLib.fixType(recFk[2], String.class);

			Element elemFk = createFkElement(doc, aplicacaoPk, DataLib.fixType(recFk[1], String.class), fk);
			elemFks.appendChild(elemFk);

			Element elemFkComps = queryFkComps(doc, fk);
			elemFk.appendChild(elemFkComps);
		}

		return elemFks;
	}

	private Element queryFkComps(Document doc, String fk) throws SQLException {
		Element elemFkComps = doc.createElement("fkcomps");

		ILayoutConnection cn = LayoutConnection.get();

		// Row fields are [0] ordem, [1] local column, [2] referenced pk column.
		List<Object[]> fkComps = cn.queryFkComps(aplicacaoId, fk);

		for (Object[] recFkComp : fkComps) {
			Element elemFkComp = createFkCompElement(doc,
					DataLib.fixType(recFkComp[0], Integer.class).intValue(),
					DataLib.fixType(recFkComp[1], String.class),
					DataLib.fixType(recFkComp[2], String.class));
			elemFkComps.appendChild(elemFkComp);
		}

		return elemFkComps;
	}

	/**
	 * "id" is always written. nome, caption and description are written only when non-null, and
	 * readonly only when true. TabelaImport reads each missing attribute back as null or false.
	 */
	private Element createTabelaElement(Document doc, String tabela, String nome, String caption, boolean readOnly,
			String description) {
		Element elemTabela = doc.createElement("tabela");
		elemTabela.setAttribute("id", tabela);

		if (nome != null) {
			elemTabela.setAttribute("nome", nome);
		}

		if (caption != null) {
			elemTabela.setAttribute("caption", caption);
		}

		if (readOnly) {
			elemTabela.setAttribute("readonly", "true");
		}

		if (description != null) {
			elemTabela.setAttribute("description", description);
		}

		return elemTabela;
	}

	private Element createColunaElement(Document doc, String coluna, int ordem, boolean chavePrimaria,
			boolean obrigatoria, boolean autoNumber, boolean indexaTexto, int cronosType, Integer tamanho,
			Integer tamanhoDec, String nome, String caption, String description) {
		// The numeric cronos type is stored as an SQL type name. TabelaImport turns it back with
		// DataLib.toCronosType.
		String sqlTypeName = DataLib.fromCronosType(cronosType);
		Element elemColuna = doc.createElement("coluna");
		elemColuna.setAttribute("id", coluna);
		elemColuna.setAttribute("ordem", Integer.toString(ordem));
		elemColuna.setAttribute("type", sqlTypeName);

		if (chavePrimaria) {
			elemColuna.setAttribute("pk", "true");
		}

		if (obrigatoria) {
			elemColuna.setAttribute("notnull", "true");
		}

		if (autoNumber) {
			elemColuna.setAttribute("autonumber", "true");
		}

		if (indexaTexto) {
			elemColuna.setAttribute("indexed", "true");
		}

		if (tamanho != null) {
			elemColuna.setAttribute("size", Integer.toString(tamanho.intValue()));
		}

		if (tamanhoDec != null) {
			elemColuna.setAttribute("sizedec", Integer.toString(tamanhoDec.intValue()));
		}

		if (nome != null) {
			elemColuna.setAttribute("nome", nome);
		}

		if (caption != null) {
			elemColuna.setAttribute("caption", caption);
		}

		if (description != null) {
			elemColuna.setAttribute("description", description);
		}

		return elemColuna;
	}

	/**
	 * "tabelapk" is always written. "aplicacaopk" appears only for a pk table in another
	 * application.
	 */
	private Element createFkElement(Document doc, String aplicacaoPk, String tabelaPk, String fk) {
		Element elemFk = doc.createElement("fk");
		elemFk.setAttribute("id", fk);
		elemFk.setAttribute("tabelapk", tabelaPk);

		if (aplicacaoPk != null) {
			elemFk.setAttribute("aplicacaopk", aplicacaoPk);
		}

		return elemFk;
	}

	private Element createFkCompElement(Document doc, int ordem, String coluna, String colunaPk) {
		Element elemFkComp = doc.createElement("fkcomp");
		elemFkComp.setAttribute("ordem", Integer.toString(ordem));
		elemFkComp.setAttribute("coluna", coluna);
		elemFkComp.setAttribute("colunapk", colunaPk);
		return elemFkComp;
	}
}
