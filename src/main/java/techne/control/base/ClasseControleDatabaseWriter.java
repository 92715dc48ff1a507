/*
 * Writes a ClassesTree back through an ILayoutConnection. It first inserts classes recursively
 * from the root with their declared properties and options, then inserts the container links. Only
 * classes whose pattern is FABRICA are written, and a class of another pattern cuts off its whole
 * subtree. The static getDbaccess works out one db access value shared by the applications and
 * caches it. Classes and links are written only when their db access agrees with it or either side
 * is null.
 */
package techne.control.base;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import techne.DataLib;
import techne.Globals;
import techne.StrLib;
import techne.cronos.PadTela;
import techne.data.description.ApplicationDescription;
import techne.layout.db.ILayoutConnection;
import techne.layout.db.IPropriedadeLayout;
import techne.layout.db.LayoutConnection;
import techne.layout.propriedade.PropriedadeLayoutDbWrapper;

public class ClasseControleDatabaseWriter {
	private ILayoutConnection cn;
	private ClassesTree tree;
	
	public static void write(ILayoutConnection cn, ClassesTree tree) throws SQLException {
		new ClasseControleDatabaseWriter(cn, tree).write();
	}
	
	public ClasseControleDatabaseWriter(ILayoutConnection cn, ClassesTree classes) {
		this.cn = cn;
		this.tree = classes;
	}

	public void write() throws SQLException {
		// Classes are inserted before the container links that name them.
		ClasseControle root = tree.getRoot();
		insertClasse(root);
		insertControleContainer();
	}

	/**
	 * Static cache shared by every writer: "" means not yet computed, and null means no single
	 * common value, which is also kept once set.
	 */
	public static String dbaccess = "";

	/**
	 * Each application's value is folded in: the first one is taken, and a different one or a null
	 * makes the result null, which then stays null. For example "X","X" gives "X" and "X","Y"
	 * gives null. If no value was found, the "dbaccess" context parameter is used, with "" treated
	 * as null. A non-null parameter that differs from a non-null result drops the result to null.
	 */
	public static String getDbaccess() throws SQLException {
		String dbaccessGlobals = Globals.getContextParameter("dbaccess");
		if (!"".equals(dbaccess)) {
			return dbaccess;
		}
		ILayoutConnection cnDb = LayoutConnection.get();
		List<Object[]> apps = cnDb.queryAplicacoes(Globals.APPLICATIONS_PACKAGES);
		for (Object[] app : apps) {
			final String nameApp = DataLib.fixType(app[1], String.class);
			String dbaccessApp = ApplicationDescription.getApplication(nameApp).getDbaccess();
			if ("".equals(dbaccess) || dbaccessApp == null) {
				dbaccess = dbaccessApp;
			} else {
				if ((dbaccess != null) && !StrLib.equalsString(dbaccessApp, dbaccess)) {
					dbaccess = null;
				}
			}
		}
		if ("".equals(dbaccess)) {
			dbaccess = !"".equals(dbaccessGlobals) ? dbaccessGlobals : null;
		} else {
			if ((dbaccess != null) && (apps.size() > 0) && (dbaccessGlobals != null)
					&& (!StrLib.equalsString(dbaccessGlobals, dbaccess))) {
				dbaccess = null;
			}
		}
		return dbaccess;
	}
	
	private void insertClasse(ClasseControle c) throws SQLException {
		
		PadTela padrao = c.getPadrao();
		// Returning here skips the class's children as well, since the recursion happens only
		// further down.
		boolean belongsToThisModule = (padrao == PadTela.FABRICA);
		if (!belongsToThisModule) {
			return;
		}
		
		IPropriedadeLayout propLayout = new PropriedadeLayoutDbWrapper(cn);

		String aplicacao = c.getAplicacao();
		Integer aplicacaoId = null;
		if (aplicacao != null) {
			// The application name must be known to ApplicationDescription, because its id is read
			// directly.
			aplicacaoId = ApplicationDescription.getApplication(aplicacao).getId();
		}
		
		if ((getDbaccess() == null) || (c.getDbaccess() == null) ||
			 (StrLib.equalsString(getDbaccess(), c.getDbaccess()))) {
			UUID pai = null;
			if (tree.getParent(c) != null) {
				pai = tree.getParent(c).getId();
			}
			UUID id = c.getId();
			// A row that already has the same name, class name and parent aborts the write with an
			// exception.
			List<Object[]> query = cn.queryControleClasses(c.getNome(), c.getClassName(), pai);
			if (query.size() > 0) {
				throw new RuntimeException("Classe já existente");
			}
			cn.insertControleClasse(id, c.getNome(), pai, c.getClassName(), c.getTemLayout(), c.getTemFilhos(),
					aplicacaoId, PadTela.FABRICA, c.getDbaccess(), c.getPrefixo(), c.getDescricao());
			for (ClassePropriedade p : c.getPropriedadesDecl()) {
				String valorPropriedade = (p.getValorDefault());
				// getNivelCustom() must be non-null, since toString is called on it.
				int propriedade = propLayout.insertPropriedadeClasse(id, p.getNome(), p.isRequerido(), p.getTipo(),
						p.getNivelCustom().toString(), valorPropriedade, p.hasMultipleLines(), p.isText(),
						p.isPersistInFile(), p.getDbaccess(), p.isEvent(), p.getDescricao());
				// The new database key replaces dbId on the in-memory property.
				p.setDbId(propriedade);
				for (ClassePropriedadeOpcao cpi : p.getOpcoes()) {
					propLayout.insertPropriedadeClasseOpcao(cpi);
				}
			}
			// The recursion writes each parent before its children, and ClasseBloco children are
			// not written.
			for (ClasseControle ch : tree.getChildren(c)) {
				if (!(ch instanceof ClasseBloco)) {
					insertClasse(ch);
				}
			}
			
		}
	}
	
	/**
	 * For each class other than a ClasseBloco whose db access agrees, a link is inserted to each
	 * contained class unless that class has a non-null db access different from the shared one.
	 */
	private void insertControleContainer() throws SQLException {
		for (ClasseControle c: tree) {
			if (c instanceof ClasseBloco) {
				continue;
			}
			if ((c.getDbaccess() == null) || (getDbaccess() == null) || 
				(StrLib.equalsString(c.getDbaccess(), getDbaccess()))) {
				UUID controle = c.getId();
				for (ClasseControle contem: c.getPodeConter()) {
					if (!((contem.getDbaccess() != null) && (getDbaccess() != null) && 
							(!StrLib.equalsString(contem.getDbaccess(), getDbaccess())))) {
						cn.insertControleContainer(controle, contem.getId());
					}
				}
			}
		}
	}
	
}
