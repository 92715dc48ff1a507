/*
 * Read-only display field that reports the client type "textdisplay".
 */
package techne.control2;

import techne.layout.ComponenteTree;

public class TextField extends ViewField {

	public TextField() {
		this(null);
	}

	public TextField(String nome) {
		super(nome);
	}

	@Override
	public String getXType(ComponenteTree componentes) {
		return "textdisplay";
	}

}
