/*
 * Deletes, inserts and updates control-class property rows and their options in the layout
 * database, each method taking its connection from LayoutConnection.get(). Removal works either
 * for every property of one class or for a single property id, and in both cases deletes dependent
 * tables before the property-class row. Inserts go through a PropriedadeLayoutDbWrapper over the
 * connection, and the generated property id is attached to each option before that option is
 * written.
 */
package techne.cronos.impexp;

import java.sql.SQLException;
import java.util.UUID;

import techne.control.base.ClassePropriedade;
import techne.control.base.ClassePropriedadeOpcao;
import techne.layout.db.ILayoutConnection;
import techne.layout.db.IPropriedadeLayout;
import techne.layout.db.LayoutConnection;
import techne.layout.propriedade.PropriedadeLayoutDbWrapper;

public class ClassePropriedadeDao {
	
	/**
	 * Deletes every property row of one class, then the options and the class-level property rows
	 * last. Plain and Padrao variants are deleted together.
	 */
	public void remove(UUID classeControleId) throws SQLException {
		ILayoutConnection conn = LayoutConnection.get();
		conn.deletePropriedadeByClasseControle(classeControleId);
		conn.deletePropriedadePadraoByClasseControle(classeControleId);

		conn.deletePropriedadeBlByClasseControle(classeControleId);
		conn.deletePropriedadeBlPadraoByClasseControle(classeControleId);

		conn.deletePropriedadeClasseBlByClasseControle(classeControleId);
		conn.deletePropriedadeClasseBlPadraoByClasseControle(classeControleId);
		conn.deletePropriedadeOpcaoByClasseControle(classeControleId);
		conn.deletePropriedadeClasseByClasseControle(classeControleId);
	}

	/**
	 * Same table order as remove, but keyed by one property id instead of a class id, with the
	 * property-class row deleted last.
	 */
	public void removeClassePropriedade(int classePropriedadeId) throws SQLException {
		ILayoutConnection conn = LayoutConnection.get();
		conn.deletePropriedadeById(classePropriedadeId);
		conn.deletePropriedadePadraoById(classePropriedadeId);
		conn.deletePropriedadeBlById(classePropriedadeId);
		conn.deletePropriedadeBlPadraoById(classePropriedadeId);
		conn.deletePropriedadeClasseBlById(classePropriedadeId);
		conn.deletePropriedadeClasseBlPadraoById(classePropriedadeId);
		conn.deletePropriedadeOpcaoById(classePropriedadeId);
		conn.deletePropriedadeClasseById(classePropriedadeId);
	}

	public void insertClassePropriedade(ClassePropriedade newClassePropriedade)	throws SQLException {
		ILayoutConnection cn = LayoutConnection.get();
		IPropriedadeLayout db = new PropriedadeLayoutDbWrapper(cn);
		int idPropriedade = db.insertPropriedadeClasse(newClassePropriedade.getClasse(), 
								newClassePropriedade.getNome(), newClassePropriedade.isRequerido(),
								newClassePropriedade.getTipo(), newClassePropriedade.getNivelCustom().getNivelCustom(),
								newClassePropriedade.getValorDefault(), newClassePropriedade.hasMultipleLines(),
								newClassePropriedade.isText(), newClassePropriedade.isPersistInFile(),
								newClassePropriedade.getDbaccess(), newClassePropriedade.isEvent(),
								newClassePropriedade.getDescricao());
		// A null or empty option list inserts only the property row.
		if(newClassePropriedade.getOpcoes() != null && newClassePropriedade.getOpcoes().size() > 0) {
			for(ClassePropriedadeOpcao opcao : newClassePropriedade.getOpcoes()) {
				// Each option's owning property receives the new id before the insert, so the
				// option row refers to the property row just created.
				opcao.getClassePropriedade().setDbId(idPropriedade);
				db.insertPropriedadeClasseOpcao(opcao);
			}
		}
	}

	public void updateClassePropriedade(int idOriginal, ClassePropriedade newClassePropriedade)	throws SQLException {
		ILayoutConnection cn = LayoutConnection.get();
		// Updates the existing row identified by idOriginal; the description is not among the
		// values passed.
		cn.updatePropriedadeClasse(idOriginal, 
				newClassePropriedade.getNome(), newClassePropriedade.isRequerido(),
				newClassePropriedade.getTipo(), newClassePropriedade.getNivelCustom().getNivelCustom(),
				newClassePropriedade.getValorDefault(), newClassePropriedade.hasMultipleLines(),
				newClassePropriedade.isText(), newClassePropriedade.isPersistInFile(),
				newClassePropriedade.getDbaccess(), newClassePropriedade.isEvent());
	}

	public boolean checkPropriedadeClasse(ClassePropriedade newClassePropriedade) throws SQLException {
		ILayoutConnection cn = LayoutConnection.get();
		// Only the property's id is sent to the connection; the boolean comes straight from
		// selectPropriedadeContem.
		return cn.selectPropriedadeContem(newClassePropriedade.getId());
	}
	
	public UUID buscaId(String nome) throws SQLException {
		ILayoutConnection cn = LayoutConnection.get();
		return cn.buscaId(nome);
	}
}
