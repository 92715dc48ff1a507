/*
 * GridPanelFieldBase subtype with no behaviour of its own; the no-argument constructor passes
 * null.
 */
package techne.control2.gridPanelField;

import techne.control2.GridPanelFieldBase;

public class ImageField extends GridPanelFieldBase {
	public ImageField(String nome) {
		super(nome);
	}
	public ImageField() {
		this(null);
	}
}
