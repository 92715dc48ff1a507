/*
 * Imports one screen-block XML document into the layout database for a screen standard (PadTela),
 * keeping the in-memory ClassesTrees in step. load checks the file name against the block name and
 * declares the block if the trees lack it. It skips the document when the stored change stamp is
 * equal or newer, and otherwise saves the layout through alteraBloco and records the document's
 * stamp. declaraBloco and alteraBloco both write through the shared connection, then replace the
 * trees' blocks with the per-pattern list they read or saved. createBlocoHandler wraps load as the
 * XML reader's per-file callback.
 */
package techne.cronos.impexp.entities;

import java.io.PrintStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import techne.StrLib;
import techne.Tree;
import techne.XmlLib;
import techne.control.base.ClasseBloco;
import techne.control.base.ClasseBlocoDatabaseReader;
import techne.control.base.ClasseControle;
import techne.control.base.ClassesTrees;
import techne.control.base.Pagina;
import techne.control.description.Descriptor;
import techne.cronos.PadTela;
import techne.layout.ClasseBlocoList;
import techne.layout.Layout;
import techne.layout.LayoutPersistence;
import techne.layout.LayoutTree;
import techne.layout.ProposedBlocksSave;
import techne.layout.XmlReader;
import techne.layout.builder.BlocoBuilder;
import techne.layout.builder.LayoutMethods;
import techne.layout.builder.LayoutReader;
import techne.layout.db.ILayoutConnection;
import techne.library.TechneCollections;

public class Bloco {
	
	private ILayoutConnection cn;
	
	public Bloco(ILayoutConnection cn) {
		this.cn = cn;
	}
	
	public void load(Document doc, String aplicacao, PadTela padrao, boolean checkDate, ClassesTrees classest, PrintStream log, String filePath) {
		// With no explicit name, the overload takes the block name from the document's nome
		// attribute.
		String bloco = null;
		ClasseBloco classeBloco;
		try{
			classeBloco = load(doc, aplicacao, bloco, padrao, checkDate, classest, log, filePath);
		}catch (SQLException e) {
			throw new RuntimeException(e);
		}
		// A null result only comes from the date check deciding to skip the block.
		if(classeBloco == null) {
			log.printf("Bloco (%s, padrão %s) '%s' ignorado: versão no banco é igual ou mais atual.%n", aplicacao,padrao,  getNome(doc));
		}
	}
	
	public ClasseBloco load(Document doc, String aplicacao, String bloco, PadTela padrao, boolean checkDate, ClassesTrees classest, PrintStream log, String filePath) throws SQLException {
		
		if (!classest.containsKey(padrao)) {
			throw new RuntimeException(String.format("As classes do padrão '%s' não foram carregadas", padrao));
		}
		
		if (bloco==null) {
			bloco = getNome(doc);
		}
		if(filePath != null)
		{
			String nomeFile;
			// Takes the text between the last separator and ".xml". Both C:\x\Tela1.xml and
			// a/b/Tela1.xml give Tela1. With no separator, lastIndexOf returns -1 and the name
			// starts at index 0.
			if(filePath.lastIndexOf("\\") == -1)
			{
				nomeFile = filePath.substring(filePath.lastIndexOf("/")+1, filePath.indexOf(".xml"));
			}
			else
			{
				nomeFile = filePath.substring(filePath.lastIndexOf("\\")+1, filePath.indexOf(".xml"));
			}
			if(!StrLib.equalsString(bloco, nomeFile))
			{
				throw new IllegalStateException(String.format("O nome do arquivo (%s) precisa ser igual ao nome do bloco no xml (%s)\n", nomeFile, bloco));
			}
		}
		
		// A document without a data attribute is stamped with the current time, so it normally
		// passes the date check below.
		Date changedDate = getDataAlteracao(doc);
		if (changedDate==null) {
			changedDate = new Date();
		}
		
		ClasseBloco classeBloco = classest.findClasseBloco(padrao,ClasseBloco.Filter.byName(bloco));
		if (classeBloco==null) {
			classeBloco = declaraBloco(aplicacao, bloco, padrao, classest);
		} else {
			Date dataAlteracao = classeBloco.getStamp();
			// The skip needs all three conditions: the block belongs to exactly this pattern,
			// checking is on, and a stamp is stored. For example, a stored stamp equal to the
			// document's date returns null.
			if ((classeBloco.getPadrao()==padrao) && checkDate && (dataAlteracao!=null)) {
				if (dataAlteracao.compareTo(changedDate) >= 0) return null;
			}
		}
		
		log.printf("Carregando bloco (%s, padrão %s) %s...%n", aplicacao,padrao,  bloco);
		alteraBloco(doc, bloco, padrao, classest);
		
		// The stamp is written only after alteraBloco returns, so a failed save does not mark the
		// block as current.
		atualizaDataAlteracao(changedDate,classeBloco.getId(),padrao);
		classeBloco.setStamp(changedDate);
		
		return classeBloco;
	}

	public ClasseBloco declaraBloco(String aplicacao, String bloco, PadTela padrao, ClassesTrees classest) throws SQLException {
		if (!classest.containsKey(padrao)) classest.getClasses();

		ClasseBloco classeBloco = classest.findClasseBloco(padrao,ClasseBloco.Filter.byName(bloco));
		// Declaring a name the pattern already has is rejected rather than overwritten.
		if (classeBloco!=null) {
			throw new RuntimeException(String.format("O padrão '%s' já declara um bloco com o mesmo nome", classeBloco.getPadrao()));
		}

		// Cria novo bloco
		String dbaccess=null;
 
		ClasseControle root = classest.getClasses().getRoot();
		UUID dbId = root.getId();
		// The root's id is passed to createBloco, so the class tree must already be stored in the
		// database.
		if (dbId==null) {
			throw new RuntimeException("A árvore de classes ainda não foi persistida no banco");
		}

		UUID blocoId = new LayoutPersistence(cn)
				.createBloco(aplicacao, bloco, padrao, dbaccess, dbId);

		// Atualiza classe bloco
		BlocoBuilder.Records dbRecs = BlocoBuilder.query(cn, blocoId);
		
		// Filtra os padrões a carregar
		Tree<PadTela> padroes = analisePadTelaToLoad(dbRecs, PadTela.createTree(cn.queryPadroes(), padrao), padrao);

		// Builds blocks from the freshly queried records for the filtered patterns only. These
		// then replace the trees' existing entries.
		ClasseBlocoList classeBlocoList = new ClasseBlocoDatabaseReader(classest)
				.read(dbRecs, padroes);

		classest.replaceBlocos(classeBlocoList);

		// Only the requested pattern's entry is returned. The other entries just refresh the
		// trees.
		return TechneCollections.find(classeBlocoList, Descriptor.Filter.byPadTela(padrao));
	}

	/**
	 * Removes from the tree each pattern with no stored layout for this block. The requested
	 * pattern and its ancestor are kept, and so is every pattern when the request is FABRICA. A
	 * reversed copy is iterated so the tree can change inside the loop, and without layout records
	 * the tree is returned unchanged.
	 */
	private Tree<PadTela> analisePadTelaToLoad(BlocoBuilder.Records dbRecs, Tree<PadTela> padroes, PadTela padTela) {
		if (dbRecs!=null && dbRecs.layout.size() > 0) {
			LayoutReader<Layout, LayoutTree> layoutReader = new LayoutReader<>(dbRecs.layout, dbRecs.propl, new LayoutMethods());
			List<PadTela> padTelaList = new ArrayList<>();
			for(PadTela p: padroes) { padTelaList.add(p); }
			Collections.reverse(padTelaList);
			for(PadTela p: padTelaList) {
				LayoutTree layouts = layoutReader.read(p);
				if (layouts == null) {
					if (!p.equals(padTela)
						&& !padTela.equals(PadTela.FABRICA)
						&& !p.equals(Pagina.queryPadraoAncest(padTela))) {
						padroes.remove(p);
					}
				}
			}
		}
		return padroes;
	}

	public ClasseBloco alteraBloco(Document doc, String bloco, PadTela padrao, ClassesTrees classest) throws SQLException {
		if (!classest.containsKey(padrao)) {
			throw new RuntimeException(String.format("As classes do padrão '%s' não foram carregadas", padrao));
		}

		ClasseBloco classeBloco = classest.findClasseBloco(padrao,ClasseBloco.Filter.byName(bloco));
		if (classeBloco==null) {
			throw new RuntimeException(String.format("O bloco ainda não foi declarado"));
		}

		// Hierarquia de padrões; o padrão fábrica usa todos
		List<PadTela> padroes = Pagina.queryPadraoHierarq(padrao, false);
		if (PadTela.FABRICA.equals(padrao)) {
			padroes = cn.queryPadroes();
		}

		// Cria proposta de ids
		Tree<PadTela> padroesTree = PadTela.createTree(padroes);

		// Saves the document as blocks proposed for every pattern in the tree, under the block's
		// own application.
		ClasseBlocoList classeBlocoList = new ProposedBlocksSave(cn, padroesTree, classest)
				.save(doc, classeBloco.getAplicacao(), padrao);

		classest.replaceBlocos(classeBlocoList);

		return TechneCollections.find(classeBlocoList, Descriptor.Filter.byPadTela(padrao));
	}
	
	public static String getNome(Document doc) {
		// The name comes from the root bloco element, and load compares it against the file name.
		Element elemBloco = (Element) XmlLib.selectSingleNode(doc, "/bloco");
		return elemBloco.getAttribute("nome");
	}
	private static Date getDataAlteracao(Document doc) {
		Element elemBloco = (Element) XmlLib.selectSingleNode(doc, "bloco");
		// getAttribute gives an empty string when data is absent, so an absent or empty value
		// returns null and load substitutes the current time.
		String data = elemBloco.getAttribute("data");
		if (StrLib.isEmpty(data)) return null;
		return StrLib.parseInvariantDate(data);
	}

	/**
	 * Upserts the change stamp, keyed by block id together with pattern.
	 */
	public void atualizaDataAlteracao(Date changedDate, UUID blockId, PadTela padBloco) throws SQLException {
		if(cn.queryBlocoAlteracao(blockId, padBloco) != null) {
			cn.updateBlocoAlteracao(blockId, padBloco, changedDate);
		}else {
			cn.insertBlocoAlteracao(blockId, padBloco, changedDate);
		}
	}
	
	public XmlReader.IBlocoHandler createBlocoHandler(String aplicacao, boolean checkDate, ClassesTrees classest, PrintStream log) {
		return new XmlReader.IBlocoHandler() {
			@Override
			public boolean handle(PadTela padTela, Document doc, String filePath) throws IllegalStateException {
				Bloco.this.load(doc, aplicacao, padTela, checkDate, classest, log, filePath);
				return true;
			}
		};
	}
}
