/*
 * Server reference for panel.text, returning the text of the TextPanelDescription bound to the
 * current thread with setDescription.
 */
package techne.wrapper;

import techne.control.description.TextPanelDescription;

public class TextPanelIdentifierWrapper extends ReservedVariableIdentifierWrapper implements IServerReference {

	private static ThreadLocal<TextPanelDescription> controleHandlerAccess = new ThreadLocal<TextPanelDescription>();

	public static void setDescription(TextPanelDescription desc) {
		controleHandlerAccess.set(desc);
	}

	private String variable;

	public TextPanelIdentifierWrapper(String variavel) {
		super("panel", variavel);

		this.variable = variavel;
	}

	@Override
	public Object getValue() {
		TextPanelDescription textPanel = controleHandlerAccess.get();
		if (textPanel == null) {
			throw new IllegalStateException();
		}
		// Only "text", matched case-insensitively, is accepted; any other word fails when the
		// value is read, not at construction.
		if (variable.equalsIgnoreCase("text")) {
			return textPanel.getText();
		} else {
			throw new IllegalStateException("A segunda palavra de ser 'text'");
		}
	}
}
