/*
 * Text control whose getText yields the 'text' property, substituting an empty string when it is
 * null.
 */
package techne.control;

import techne.control.base.Controle;

public class Label extends Controle {

	public Label() {
		this(null);
	}

	public Label(String nome) {
		super(nome);
	}

	public String getText() {
		String text = getPropriedade("text");
		if (text != null) {
			return text;
		}
		return "";
	}

}
