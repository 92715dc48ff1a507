/*
 * Edit field whose client widget type is always "hidden", regardless of the component tree.
 */
package techne.control2;

import techne.layout.ComponenteTree;

public class HiddenEditField
		extends EditField {

	public HiddenEditField() {
		this(null);
	}

	public HiddenEditField(String nome) {
		super(nome);
	}

	@Override
	public String getXType(ComponenteTree componentes) {
		return "hidden";
	}
}
