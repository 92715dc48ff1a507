/*
 * Loads ClasseBloco objects from the layout database. load resolves the padrão tree and the list
 * of padrões to search, queries the block control ids, and fetches each one's record set through
 * BlocoBuilder. Each record set has its class replaced from the shared classes trees and is turned
 * into blocks by read; null results are dropped. getPadTelaSet collects the distinct padrões named
 * across a record set.
 */
package techne.control.base;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import techne.DataLib;
import techne.Tree;
import techne.cronos.PadTela;
import techne.layout.ClasseBlocoList;
import techne.layout.builder.BlocoBuilder;
import techne.layout.db.ILayoutConnection;
import techne.library.TechneCollections;

public class ClasseBlocoDatabaseReader {
    private ClassesTrees classesTrees;
    
    public ClasseBlocoDatabaseReader(ClassesTrees classesTrees) {
	this.classesTrees = classesTrees;
    }
    
    public ClasseBlocoList read(BlocoBuilder.Records dbRecs, Tree<PadTela> padroes) {
	// Each call builds a new BlocoBuilder over the records and the shared classes trees.
	return new BlocoBuilder(dbRecs, classesTrees).create(padroes);
    }
    
    public static Set<PadTela> getPadTelaSet(BlocoBuilder.Records records) {
	HashSet<PadTela> padTelas = new HashSet<PadTela>();
	// The class record holds a single padrão as a string, while every other record list
	// contributes one padrão per row.
	String padrao = (String)records.classe.get("padrao");
	padTelas.add(PadTela.Converter.FROM_STRING.convert(padrao));
	padTelas.addAll(TechneCollections.convert(records.propl, PadTela.Converter.FROM_DATAMAP));
	padTelas.addAll(TechneCollections.convert(records.controle, PadTela.Converter.FROM_DATAMAP));
	padTelas.addAll(TechneCollections.convert(records.propc, PadTela.Converter.FROM_DATAMAP));
	padTelas.addAll(TechneCollections.convert(records.layout, PadTela.Converter.FROM_DATAMAP));
	padTelas.addAll(TechneCollections.convert(records.data, PadTela.Converter.FROM_DATAMAP));
	return padTelas;
    }
    
    public List<ClasseBloco> load(ILayoutConnection cn, PadTela padrao) {
	ArrayList<ClasseBloco> list = new ArrayList<ClasseBloco>();
	try {
	    Tree<PadTela> treePadroes = PadTela.createTree(cn.queryPadroes(), padrao);
	    // Normally the padrões searched are the hierarchy of the requested padrão; for FABRICA,
	    // every padrão known to the connection is searched instead.
	    List<PadTela> padroes = Pagina.queryPadraoHierarq(padrao, true);
	    if(padrao.equals(PadTela.FABRICA)) {
		padroes = cn.queryPadroes();
	    }
	    for(Object[] record : cn.queryClasseBlocoControles(padroes)) {
		UUID id = DataLib.fixType(record[0], UUID.class);
		BlocoBuilder.Records dbRecs = BlocoBuilder.query(cn, id);
		// The class is replaced before read so that the builder resolves it against classesTrees.
		dbRecs.replaceClasse(classesTrees);
		ClasseBlocoList classeBlocoList = read(dbRecs, treePadroes);
		for(ClasseBloco classeBloco : classeBlocoList) {
		    // Null entries in the built list are skipped, so the result holds only real blocks.
		    if(classeBloco != null) {
			list.add(classeBloco);
		    }
		}
	    }
	    return list;
	} catch(SQLException e) {
	    // A SQLException anywhere aborts the whole load and is rethrown unchecked; blocks already
	    // collected are not returned.
	    throw new RuntimeException(e);
	}
    }
}
