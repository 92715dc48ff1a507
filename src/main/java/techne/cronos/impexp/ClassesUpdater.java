/*
 * Compares the control classes described in an XML document for one application with those stored
 * in the database and applies the differences. getChanges reads the stored tree, builds the
 * proposed tree from the document and asks ClasseControleAnalyzer for add, remove and update
 * commands, caching them in a field. update executes those commands in dependency order, then
 * re-reads the database and reconciles container relations with ControleContainerAnalyzer. With no
 * document the change list is empty and both trees stay null.
 */
package techne.cronos.impexp;

import java.io.PrintStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

import techne.StrLib;
import techne.control.base.ClasseControle;
import techne.control.base.ClasseControleDatabaseReader;
import techne.control.base.ClasseControleDatabaseWriter;
import techne.control.base.ClassesTree;
import techne.cronos.impexp.analyzer.ClasseControleAnalyzer;
import techne.cronos.impexp.analyzer.ControleContainerAnalyzer;
import techne.cronos.impexp.analyzer.classecontrole.AddClasseControleCommand;
import techne.cronos.impexp.analyzer.classecontrole.IClasseControleCommand;
import techne.cronos.impexp.analyzer.classecontrole.RemoveClasseControleCommand;
import techne.cronos.impexp.analyzer.classecontrole.UpdateClasseControleCommand;
import techne.cronos.xml.ClasseControleXmlReader;
import techne.library.Predicate;
import techne.library.TechneCollections;

public class ClassesUpdater {

	private String aplicacao;
	private Document doc;
	private List<IClasseControleCommand> changesClasseControle;
	private ClassesTree currentClasses = null;
	private ClassesTree classes = null;
	/**
	 * Containment entries: stored entries for classes of other applications, overlaid with the
	 * entries read from the document.
	 */
	private Map<String, List<String>> proposedContidoEm = null;

	public ClassesUpdater(String aplicacao, Document doc) {
		this.changesClasseControle = null;
		this.aplicacao = aplicacao;
		this.doc = doc;
	}

	public List<IClasseControleCommand> getChanges() {
		if (this.changesClasseControle == null) {
			if (this.doc == null) {
				this.changesClasseControle = new ArrayList<IClasseControleCommand>();
			} else {
				this.currentClasses = ClasseControleDatabaseReader.read();
				// The predicate keeps classes whose application differs from this one, so the
				// document supplies all containment for its own application.
				this.proposedContidoEm = this.currentClasses.createContidoEmMap(new Predicate<ClasseControle>() {
					public boolean apply(ClasseControle c) {
						return !StrLib.equalsString(ClassesUpdater.this.aplicacao, c.getAplicacao());
					}
				});
				ClassesTree classes = new ClassesTree();
				ClasseControleXmlReader reader = new ClasseControleXmlReader(classes);
				reader.read(this.doc, this.aplicacao);
				// putAll lets the document's entry replace any stored entry with the same key.
				this.proposedContidoEm.putAll(reader.getContidoEm());
				this.classes = classes;
				this.changesClasseControle = new ClasseControleAnalyzer().getChanges(this.currentClasses, classes, this.aplicacao);
			}
		}
		// Runs on every call, cached or not: keeps commands whose dbaccess is unset or equals the
		// writer's global dbaccess, and the filtered list replaces the cache.
		List<IClasseControleCommand> changesAnalize = new ArrayList<IClasseControleCommand>();
		for (IClasseControleCommand classeChange : this.changesClasseControle) {
			String dbAccessControle = classeChange.getDbaccessControle();
			try {
				if (ClasseControleDatabaseWriter.getDbaccess() == null ||
					dbAccessControle == null ||
					StrLib.equalsString(ClasseControleDatabaseWriter.getDbaccess(), dbAccessControle))
					
					changesAnalize.add(classeChange);
			} catch (SQLException e) {
				// getDbaccess throws SQLException, which getChanges does not declare, so it is
				// rethrown unchecked.
				throw new RuntimeException(e);
			}
		}
		this.changesClasseControle = changesAnalize;
		return this.changesClasseControle;
	}

	public void update(PrintStream log) {
		try {
			List<IClasseControleCommand> changes = getChanges();
			// The DAO needs the proposed tree for parent lookups on insert and the stored tree for
			// id lookups on remove and update.
			ClasseControleDao dao = new ClasseControleDao(this.classes, this.currentClasses);
			
			saveChanges(changes, dao, log);
		
			// Clearing the cache makes a later getChanges recompute against the updated database.
			this.changesClasseControle = null;
			// Re-read so container analysis sees the classes just added or removed.
			ClassesTree currentClasses = ClasseControleDatabaseReader.read();
			List<ControleContainerAnalyzer.ICommand> changes1 = new ControleContainerAnalyzer(currentClasses)
					.getChanges(this.proposedContidoEm);

			ControleContainerAnalyzer.Dao dao1 = new ControleContainerAnalyzer.Dao();

			for (ControleContainerAnalyzer.ICommand c : changes1) {
				c.execute(dao1);
			}
			
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Removes run first, then adds, then updates; updates keep their order from the change list.
	 */
	private static void saveChanges(List<IClasseControleCommand> changes, ClasseControleDao dao, PrintStream log) throws SQLException {
		List<RemoveClasseControleCommand> deletes = TechneCollections.filter(changes, new Predicate<IClasseControleCommand>(){
			public boolean apply(IClasseControleCommand c){
				return c instanceof RemoveClasseControleCommand;
		}});
		// deepest classes are removed first
		java.util.Collections.sort(deletes, new Comparator<RemoveClasseControleCommand>() {
			public int compare(RemoveClasseControleCommand r1, RemoveClasseControleCommand r2) {
				return r2.getRootDistance() - r1.getRootDistance();
			}
		});
		List<AddClasseControleCommand> adds = TechneCollections.filter(changes, new Predicate<IClasseControleCommand>(){
			public boolean apply(IClasseControleCommand c){
				return c instanceof AddClasseControleCommand;
		}});
		// parents are added before their children
		java.util.Collections.sort(adds, new Comparator<AddClasseControleCommand>() {
			public int compare(AddClasseControleCommand a1, AddClasseControleCommand a2) {
				// Ascending root distance, for example distances 2, 0, 1 execute in the order 0,
				// 1, 2.
				return a1.getRootDistance() - a2.getRootDistance();
			}
		});
		List<UpdateClasseControleCommand> updates = TechneCollections.filter(changes, new Predicate<IClasseControleCommand>(){
			public boolean apply(IClasseControleCommand c){
				return c instanceof UpdateClasseControleCommand;
		}});
		
		for(RemoveClasseControleCommand d : deletes) d.execute(dao, log);
		for(AddClasseControleCommand a : adds) a.execute(dao, log);
		for(UpdateClasseControleCommand u : updates) u.execute(dao, log);
	}

}
