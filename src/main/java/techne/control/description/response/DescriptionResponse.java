package techne.control.description.response;

import org.json.JSONObject;

import techne.control.description.command.APICommand;
import techne.control.description.command.CommandButton;

/**
 * Define as operações possíves sobre uma resposta de descrição de controle
 */
public interface DescriptionResponse extends Response {
    /**
     * The extra parametros are forwarded with the redirect as given and may be empty.
     */
    public void addRedirectCommand(String aplicacao, String modulo, String transacao, Object... parametros);

    /**
     * @param controleId
     *            id
     */
    public void addRefreshCommand(String controleId);

    /**
     * @param controleId
     *            id
     * @param allowSelfRefresh
     *            allowSelfRefresh
     */
    public void addRefreshCommand(String controleId, boolean allowSelfRefresh);

    /**
     * @param controleId
     *            id
     */
    @Deprecated
    public void addHideCommand(String controleId);

    /**
     * @param controleId
     *            id
     */
    public void addHideCommand(String... controleId);

    /**
     * @param controleId
     *            id
     */
    @Deprecated
    public void addShowCommand(String controleId);

    /**
     * @param controleId
     *            id
     */
    public void addShowCommand(String... controleId);

    /**
     * @param controleId
     *            id
     * @param newValue
     *            new value
     * @param changeModified
     *            changeModified
     */
    public void addSetValueCommand(String controleId, Object newValue,
            boolean changeModified);

    /**
     * @param controleId
     *            id
     * @param newValue
     *            new value
     */
    public void addSetValueCommand(String controleId, Object newValue);

    /**
     * @param controleId
     *            id
     * @param newValue
     *            new value
     */
    public void addSetTextCommand(String controleId, Object newValue);

    /**
     * @param controleId
     *            id
     * @param newCaption
     *            new caption
     */
    public void addSetCaptionCommand(String controleId, Object newCaption);

    /**
     * @param controleId
     *            id
     * @param newReadOnly
     *            new readonly
     */
    public void addSetReadOnlyCommand(String controleId, Object newReadOnly);

    /**
     * @param controleId
     *            id
     * @param newDisabled
     *            new disabled
     */
    public void addSetDisabledCommand(String controleId, Object newDisabled);

    /**
     * Unlike the other commands, this one carries no control id.
     */
    public void addClosePopupCommand();

    /**
     * @param message
     *            message
     * @param okButton
     *            ok button
     * @param cancelButton
     *            cancel button
     */
    public void addPromptCommand(String message, CommandButton okButton,
            CommandButton cancelButton);

    /**
     * @param command
     *            command
     */
    public void addCommand(APICommand command);

    /**
     * @param jsCode
     *            js code
     */
    public void addExecuteJSCommand(String jsCode);

    /**
     * Adiciona um comando para definir o Format de um
     * controle específico.
     * 
     * @param controleId id
     * @param format formato
     */
    public void addSetFormatCommand(String controleId, String format);

    /**
     * Adiciona um comando para remover o Format de um
     * controle específico.
     * 
     * @param controleId id
     */
    public void addUnSetFormatCommand(String controleId);
    
    
    /**
     * @return JSONObject
     */
    public JSONObject toJson();
}
