package techne.control.description;

import techne.control.description.parameter.ListDescriptionParameters;

/**
 * Controle (não visual) que fornece a lista para o controle visual.
 * As classes derivadas dessa classe devem definir o seu controle
 * de parâmetros e implementar (override) o método responsável
 * pelo preenchimento da lista.
 * @param P Controle de parâmetros
 * 
 */
public abstract class ListDescription<P extends ListDescriptionParameters> 
extends ListDescriptionBase<P> {
	/**
	 * The value type goes to the base, which lists use to convert values before comparing them.
	 */
	protected ListDescription(int valueType) {
		super(valueType);
	}
}
