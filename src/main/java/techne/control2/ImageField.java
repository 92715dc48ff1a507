/*
 * View field rendered as an "imagebox". getXType walks up the container chain until it finds a
 * RecordPanelView or DataPanel, and throws if the chain ends without one.
 */
package techne.control2;

import techne.control.base.Componente;
import techne.layout.ComponenteTree;

public class ImageField
		extends ViewField {

	public ImageField() {
		this(null);
	}

	public ImageField(String nome) {
		super(nome);
	}

	@Override
	public String getXType(ComponenteTree componentes) {
		Componente container = componentes.getContainer(this);
		while (true) {
			if (container == null) {
				throw new UnsupportedOperationException("Não é possíver determinat xtype para o controle '"
						+ getNome() + "'. O container dele não é adequado!");
			}
			// RecordPanelView e DataPanel permitem 'imagebox'
			if (container instanceof RecordPanelView) {
				return "imagebox";
			}
			if (container instanceof DataPanel) {
				return "imagebox";
			}
			// Continua subindo
			container = componentes.getContainer(container);
		}
	}
}
