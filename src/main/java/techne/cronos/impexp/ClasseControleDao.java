/*
 * Writes control-class changes to the layout database through the connection from
 * LayoutConnection.get(). An insert takes the parent id from the proposed tree and resolves the
 * application id, then writes the class row and each declared property with its options. Removal
 * and update find the existing class by full name in the current tree and use its stored id, so
 * that tree must contain the class.
 */
package techne.cronos.impexp;

import java.sql.SQLException;
import java.util.UUID;

import techne.StrLib;
import techne.control.base.ClasseControle;
import techne.control.base.ClasseControleDatabaseWriter;
import techne.control.base.ClassePropriedade;
import techne.control.base.ClassePropriedadeOpcao;
import techne.control.base.ClassesTree;
import techne.cronos.PadTela;
import techne.cronos.impexp.entities.Aplicacao;
import techne.data.description.ApplicationDescription;
import techne.layout.db.ILayoutConnection;
import techne.layout.db.LayoutConnection;

public class ClasseControleDao {
	private ClassesTree newClasses;
	private ClassesTree currentClasses;
	
	public ClasseControleDao(ClassesTree newClasses, ClassesTree currentClasses){
		this.newClasses = newClasses;
		this.currentClasses = currentClasses;
	}
	
	public void insert(ClasseControle newClasseControle) throws SQLException {
		ILayoutConnection conn = LayoutConnection.get();
		String dbaccessGlobals = ClasseControleDatabaseWriter.getDbaccess();
		// Writes only when no global dbaccess is set, the class has none, or both are equal;
		// otherwise the call inserts nothing.
		if(dbaccessGlobals == null ||
			newClasseControle.getDbaccess() == null ||
			StrLib.equalsString(dbaccessGlobals, newClasseControle.getDbaccess())) {
				
				UUID pai = null;
				// A class with no parent in the proposed tree is inserted with a null parent id.
				if(newClasses.getParent(newClasseControle) != null) {
					ClasseControle classePai = newClasses.getParent(newClasseControle);
					pai = classePai.getId();
				}
				Integer aplicacaoId = null;
				String proposedClasseAplicacao = newClasseControle.getAplicacao();
				if(proposedClasseAplicacao != null) {
					// The application description is tried first; when it yields no id,
					// Aplicacao.loadAplicacao supplies one.
					aplicacaoId = ApplicationDescription.getApplication(proposedClasseAplicacao).getId();
					if(aplicacaoId == null) {
						aplicacaoId = Aplicacao.loadAplicacao(proposedClasseAplicacao);
					}
				}
				UUID id = newClasseControle.getId();
				conn.insertControleClasse(id, newClasseControle.getNome(), pai,
						newClasseControle.getClassName(), newClasseControle.getTemLayout(),
						newClasseControle.getTemFilhos(), aplicacaoId, PadTela.FABRICA,
						newClasseControle.getDbaccess(), newClasseControle.getPrefixo(),
						newClasseControle.getDescricao());
				for(ClassePropriedade prop : newClasseControle.getPropriedadesDecl()) {
					int dbId = conn.insertPropriedadeClasse(id, prop.getNome(),
										prop.isRequerido(), prop.getTipo(),
										prop.getNivelCustom().getNivelCustom(),
										prop.getValorDefault(), prop.hasMultipleLines(),
										prop.isText(), prop.isPersistInFile(), prop.getDbaccess(),
										prop.isEvent(), prop.getDescricao());
					// The generated id is stored on the property before its options are inserted,
					// matching how ClassePropriedadeDao sets the id on each option's property
					// before writing it.
					prop.setDbId(dbId);
					for(ClassePropriedadeOpcao cpi : prop.getOpcoes()) {
						conn.insertPropriedadeClasseOpcao(cpi);
					}
				}
		} 
	}
	
	public void remove(ClasseControle removedClasseControle) throws SQLException {
		// The id comes from the stored class found in the current tree, not from the passed
		// object, so the class must exist there.
		ClasseControle original = currentClasses.find(removedClasseControle.getFullName());
		UUID dbId = original.getId();
		// Deletion runs from property rows through layout props, layouts, controls and containment
		// links, and deletes the class row itself last.
		ClassePropriedadeDao propDao = new ClassePropriedadeDao();
		propDao.remove(dbId);
		ILayoutConnection conn = LayoutConnection.get();
		
		conn.deleteLayoutpropsByClasseControle(dbId);
		conn.deleteLayoutpropsBlByClasseControle(dbId);
		conn.deleteLayoutByClasseControle(dbId);
		conn.deleteLayoutBlByClasseControle(dbId);
		conn.deleteControleByClasseControle(dbId);
		conn.deleteClasseControleBl(dbId);
		conn.deleteControleContem(dbId);
		conn.deleteClasseControle(dbId);
	}
	
	public void update(ClasseControle changedClasseControle) throws SQLException {
		ILayoutConnection conn = LayoutConnection.get();
		ClasseControle original = currentClasses.find(changedClasseControle.getFullName());
		
		// Only class name, layout flag, children flag and dbaccess are passed; name, parent,
		// application, prefix and description are not.
		conn.updateClasseControle(original.getId(), changedClasseControle.getClassName(),
								changedClasseControle.getTemLayout(),
								changedClasseControle.getTemFilhos(),
								changedClasseControle.getDbaccess());
	}
}
