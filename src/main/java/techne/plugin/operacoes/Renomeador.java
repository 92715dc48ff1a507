package techne.plugin.operacoes;

import java.util.Map;

import techne.IndexedList;
import techne.control.base.ClasseControle;
import techne.control.base.ClassePropriedade;
import techne.control.base.Componente;
import techne.control.base.IPropriedade;
import techne.control.base.Propriedade;

/**
 * Renomeia a propriedade de propriedades de controles desde que o novo nome de propriedade (to) ainda não exista.
 *
 */
public class Renomeador {
	private final String fromPropriedade;
	private final String toPropriedade;
	/**
	 * Defaults to true.
	 */
	private boolean replace;

	/**
	 * Cria uma nova classe.
	 * @param fromPropriedade Propriedade que deve ser renomeada.
	 * @param toPropriedade Nova propriedade.
	 */
	public Renomeador(String fromPropriedade, String toPropriedade) {
		this.fromPropriedade = fromPropriedade;
		this.toPropriedade = toPropriedade;
		this.replace = true;
	}

	/**
	 * Renomeia a propriedade removendo uma da outra.
	 * @return <code>true</code> se a propriedade antiga não existir depois da operação.
	 */
	public boolean isReplace() {
		return replace;
	}

	/**
	 * @param replace <code>true</code> se a propriedade antiga não deve existir depois da operação.
	 * @see #isReplace()
	 */
	public void setReplace(boolean replace) {
		this.replace = replace;
	}

	/**
	 * Atualiza propriedades <b>from</b> para <b>to</b>.
	 * @param propriedades Lista de propriedades.
	 */
	public void updatePropriedades(Map<String, String> propriedades) {
		// Does nothing when the source key is absent.
		if(!propriedades.containsKey(fromPropriedade)) {
			return;
		}

		// An existing target value wins and is never overwritten.
		if(!propriedades.containsKey(toPropriedade)) {
			String valor = propriedades.get(fromPropriedade);

			propriedades.put(toPropriedade, valor);
		}

		// When replacing, the source is removed even if the target already existed, so its value
		// is discarded.
		if(replace) {
			propriedades.remove(fromPropriedade);
		}
	}

	/**
	 * Atualiza propriedades <b>from</b> para <b>to</b>.
	 * @param componente Componente que possui a lista de propriedades.
	 */
	@SuppressWarnings("unchecked")
	public void updatePropriedades(Componente componente) {
		// Follows the same rules as the map version, applied to the component's property list.
		IndexedList<String, IPropriedade> propriedades = componente.getPropriedades();
		ClasseControle classeControle = componente.getClasseControle();

		IPropriedade from = propriedades.find(fromPropriedade);

		if(from == null) {
			return;
		}

		if(propriedades.find(toPropriedade) == null) {
			// The target's definition comes from the control class; the cast assumes that entry is
			// a ClassePropriedade.
			ClassePropriedade classePropriedade = (ClassePropriedade) classeControle.getPropriedades().find(toPropriedade);

			Propriedade propriedade = new Propriedade(classePropriedade, from.getValor());

			// The new property keeps only the source value; nothing else from the source is
			// carried over.
			propriedades.add(propriedade);
		}

		if(replace) {
			propriedades.remove(fromPropriedade);
		}
	}
}
