/*
 * Loads a prepared page document into an application through TechneUpdate and runs two lookups
 * over the layout database connection. load initializes Classes for the application before each
 * page load, using the base path given at construction. The static queries wrap SQLException in
 * RuntimeException, so callers see only unchecked failures.
 */
package techne.cronos.impexp;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

import techne.control.base.Classes;
import techne.cronos.PadTela;
import techne.layout.db.ILayoutConnection;
import techne.layout.db.LayoutConnection;

public class TechneReplica {

	/**
	 * Base path passed to every loadAnyPage call this instance makes.
	 */
	private String basePath;
	
	public TechneReplica(String basePath) {
		this.basePath = basePath;
	}
	
	public void load(String modulo, PadTela padrao, String transacao,
			String aplicacao, Document doc) {
		
		Classes.init(aplicacao);
		
		TechneUpdate.loadAnyPage(basePath, aplicacao,
				modulo, padrao, transacao,
				doc);
		
	}
		
	public static List<String> queryPadroes(String aplicacao) {
		try {

			ILayoutConnection conn = LayoutConnection.get();

			List<String> padroes = conn
					.queryPadroesToApp(aplicacao);

			return padroes;
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
	
	public static List<Map<String, Object>> queryTransacoesCustom(String padrao, String aplicacao) {
		try {

			ILayoutConnection conn = LayoutConnection.get();


			List<Map<String, Object>> transacoes = 
					conn.queryPageFromPadrao(padrao, aplicacao);

			return transacoes;
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
