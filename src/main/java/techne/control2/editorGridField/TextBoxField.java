/*
 * Plain EditorGridField subtype; its constructors only forward nome to the base class.
 */
package techne.control2.editorGridField;

public class TextBoxField extends EditorGridField {
	public TextBoxField() {
		this(null);
	}
	public TextBoxField(String nome) {
		super(nome);
	}
}
