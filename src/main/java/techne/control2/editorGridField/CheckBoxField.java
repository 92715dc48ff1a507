/*
 * Adds nothing to EditorGridField; both constructors just pass nome upward.
 */
package techne.control2.editorGridField;

public class CheckBoxField extends EditorGridField {
	public CheckBoxField() {
		this(null);
	}
	public CheckBoxField(String nome) {
		super(nome);
	}
}
