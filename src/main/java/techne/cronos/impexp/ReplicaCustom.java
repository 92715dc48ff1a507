/*
 * Rebuilds one transaction page for each given padrao and loads it through TechneReplica. The
 * class trees are queried once from basePath and shared by every document. An IOException while
 * building a document is rethrown unchecked and stops the remaining padroes; an empty list only
 * runs the query.
 */
package techne.cronos.impexp;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import org.w3c.dom.Document;

import techne.control.base.Classes;
import techne.control.base.ClassesTrees;
import techne.cronos.PadTela;
import techne.cronos.impexp.entities.Transacao;

public class ReplicaCustom {

	public static void replicaPaginaFromIO(
			String aplicacao, String transacao, String modulo,
			List<PadTela> listaPadroes, String basePath) throws SQLException {
		
		ClassesTrees classTrees = Classes.query(basePath);
		
		for (PadTela padrao : listaPadroes) {
			
			Document doc;
			try {
				doc = Transacao.createDocument(aplicacao, transacao, modulo, padrao, classTrees);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			
			TechneReplica loader = new TechneReplica(basePath);
			loader.load(modulo, padrao, transacao, aplicacao, doc);
		}	
	}
}
