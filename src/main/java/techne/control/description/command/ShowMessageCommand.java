package techne.control.description.command;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import techne.control.util.JavaScriptCommandLineHelper;

/**
 * Esta classe utiliza a API do ext.js para a exibição da mensagem.
 * <p>
 * As propriedades de window.MessageBox do ext.js
 * podem ser configuradas através do método setExtProperty.
 *
 */
public class ShowMessageCommand extends Command {
	/**
	 * These are the values used by MessageIcon. setIcon(String) can take them directly.
	 */
	public final static String INFO_ICON = "INFO";
	public final static String ERROR_ICON = "ERROR";
	public final static String WARNING_ICON = "WARNING";

	private static final String EXT_MESSAGE_PROPERTY = "msg";

	private static final String EXT_ICON_PROPERTY = "icon";

	private static final String EXT_TITLE_PROPERTY = "title";

	private static final String EXT_CSS_PROPERTY = "cls";

	private static final String EXT_BUTTONS_PROPERTY = "buttons";

	private static final String EXT_WIDTH_PROPERTY = "width";

	private static final String EXT_CLOSABLE_PROPERTY = "closable";

	/**
	 * Keys are ext.js MessageBox property names. Each setter overwrites any earlier value under
	 * the same key.
	 */
	private Map<String, Object> messageMap;

	/**
	 * Construtor que recebe um Map<String, Object> composto de todas as propriedades do json que será enviado como parâmetro para a função jsCode showMessage()
	 * @param messageMap
	 */
	public ShowMessageCommand(Map<String, Object> messageMap) {
		// The map is stored as given, not copied, so the setters below write into the caller's
		// map. A null map makes the setters throw NullPointerException.
		this.messageMap = messageMap;
	}

	/**
	 * Construtor que recebe a mensagem a ser exibida.
	 * @param message
	 */
	public ShowMessageCommand(String message) {
		this.messageMap = new HashMap<String, Object>();
		this.messageMap.put(EXT_MESSAGE_PROPERTY, message);
	}

	/**
	 * Construtor que recebe a mensagem a ser exibida e o ícone desta mensagem.
	 * @param message
	 * @param icon
	 */
	public ShowMessageCommand(String message, MessageIcon icon) {
		this.messageMap = new HashMap<String, Object>();
		this.messageMap.put(EXT_MESSAGE_PROPERTY, message);
		// icon must not be null. The constructor reads its ext.js name immediately.
		this.messageMap.put(EXT_ICON_PROPERTY, icon.getExtIconName());
	}

	/**
	 * Define o título dentro da mensagem
	 * @param title
	 */
	public void setTitle(String title) {
		this.messageMap.put(EXT_TITLE_PROPERTY, title);
	}

	/**
	 * Define uma classe css que deve ser aplicada dentro da mensagem.
	 * @param cssClass
	 */
	public void setCssClass(String cssClass) {
		this.messageMap.put(EXT_CSS_PROPERTY, cssClass);
	}

	/**
	 * Define os botões que serão exibidos na mensagem.
	 * 
	 * Exemplos válidos:
	 * "OK" - Cria um único botão com o rótulo 'OK'.
	 * "OKCANCEL" - Cria 2 botões respectivamente rotulados como 'OK' e 'Cancelar'.
	 * "YESNOCANCEL" - Cria 3 botões respectivamente rotulados como 'Sim', 'Não' e 'Cancelar'.
	 * "YESNO" - Cria 2 botões respectivamente rotulados como 'Sim' e 'Não'.
	 * @param buttons
	 */
	public void setButtons(String buttons) {
		this.messageMap.put(EXT_BUTTONS_PROPERTY, buttons);
	}

	/**
	 * Define a largura da mensagem
	 * @param width
	 */
	public void setWidth(int width) {
		// The width is stored as an int, so it reaches the client as a JSON number.
		this.messageMap.put(EXT_WIDTH_PROPERTY, width);
	}

	public void setIcon(String icon) {
		this.messageMap.put(EXT_ICON_PROPERTY, icon);
	}

	public void setClosable(boolean closable) {
		this.messageMap.put(EXT_CLOSABLE_PROPERTY, closable);
	}

	/**
	 * Any key can be set here, including "msg" and "icon", and this overwrites the values set by
	 * the constructors and setters.
	 */
	public void setExtProperty(String propertyName, Object propertyValue) {
		this.messageMap.put(propertyName, propertyValue);
	}

	@Override
	public JSONObject toJson() {
		try {
			JSONObject messageOptions = new JSONObject();

			// A null map produces an empty options object instead of an error.
			if (this.messageMap != null) {
				for (String key : this.messageMap.keySet()) {
					// In org.json a null value removes the key, so properties set to null are left
					// out of the options.
					messageOptions.put(key, this.messageMap.get(key));
				}
			}
			
			JavaScriptCommandLineHelper helper = new JavaScriptCommandLineHelper( 
                                                              "showMessage");
			// All properties go to showMessage as one object argument.
			helper.addParameter(messageOptions);

			JSONObject showMessageJson = new JSONObject();
			showMessageJson.put("jsCode", helper.getCode());
			
			return showMessageJson;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public enum MessageIcon {
		INFO(ShowMessageCommand.INFO_ICON),
		ERROR(ShowMessageCommand.ERROR_ICON),
		WARNING(ShowMessageCommand.WARNING_ICON);

		private String extIconName;

		private MessageIcon(String extIconName) {
			this.extIconName = extIconName;
		}

		public String getExtIconName() {
			return this.extIconName;
		}
	}
}
