/*
 * View field whose client widget type is always "hidden", regardless of the component tree.
 */
package techne.control2;

import techne.layout.ComponenteTree;

public class HiddenViewField
		extends ViewField {

	public HiddenViewField() {
		this(null);
	}

	public HiddenViewField(String nome) {
		super(nome);
	}

	@Override
	public String getXType(ComponenteTree componentes) {
		return "hidden";
	}
}
