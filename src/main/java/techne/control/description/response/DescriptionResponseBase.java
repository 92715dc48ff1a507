package techne.control.description.response;

import java.util.Map;

import org.json.JSONObject;

import techne.control.description.command.APICommand;
import techne.control.description.command.AllowCommand;
import techne.control.description.command.ChangeLinkTargetCommand;
import techne.control.description.command.ClosePopupCommand;
import techne.control.description.command.CommandButton;
import techne.control.description.command.ExecuteJSCommand;
import techne.control.description.command.HideCommand;
import techne.control.description.command.PromptCommand;
import techne.control.description.command.RedirectCommand;
import techne.control.description.command.RefreshCommand;
import techne.control.description.command.SelectRowCommand;
import techne.control.description.command.SetCaptionCommand;
import techne.control.description.command.SetDisabledCommand;
import techne.control.description.command.SetFormatCommand;
import techne.control.description.command.SetMaskCommand;
import techne.control.description.command.SetReadOnlyCommand;
import techne.control.description.command.SetTextCommand;
import techne.control.description.command.SetValueCommand;
import techne.control.description.command.ShowCommand;
import techne.control.description.command.ShowMessageCommand;
import techne.control.description.command.UnSetFormatCommand;
import techne.control.description.command.UnSetMaskCommand;

/**
 * Representa uma resposta de controles, para o cliente, ou seja, fornece os
 * dados necessarios ao cliente.
 */
public abstract class DescriptionResponseBase extends ResponseBase implements
        DescriptionResponse {

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONObject toJson() {
        // Returns null unless a subclass overrides it; callers of toJson must handle that.
        return null;
    }

    /** {@inheritDoc} */
    public void addRedirectCommand(String aplicacao, String modulo,
            String transacao, Object... parametros) {
        // Every add method funnels through addCommand, so an override of addCommand sees all
        // commands.
        addCommand(new RedirectCommand(aplicacao, modulo, transacao, parametros));
    }

    /**
     * @param controleId
     *            id
     * @param url
     *            url
     * @param urlParamsMap
     *            url params map
     * @param cmpParamsMap
     *            campo params map
     */
    public void addChangeLinkTargetCommand(String controleId, String url,
            Map<String, Object> urlParamsMap, Map<String, Object> cmpParamsMap) {
        addCommand(new ChangeLinkTargetCommand(controleId, url, urlParamsMap,
                cmpParamsMap));
    }

    /**
     * @param controleId
     *            id
     */
    public void addRefreshCommand(String controleId) {
        addCommand(new RefreshCommand(controleId));
    }

    /**
     * @param controleId
     *            id
     * @param allowSelfRefresh
     *            allow self refresh
     */
    public void addRefreshCommand(String controleId, boolean allowSelfRefresh) {
        addCommand(new RefreshCommand(controleId, allowSelfRefresh));
    }

    /**
     * @param controleId
     *            id
     */
    public void addHideCommand(String controleId) {
        // Deprecated form. With a single String argument, Java picks this overload over the
        // varargs one.
        addCommand(new HideCommand(controleId));
    }

    /**
     * @param controleId
     *            id
     */
    public void addHideCommand(String... controleId) {
        // Calling with no ids passes an empty array.
        addCommand(new HideCommand(controleId));
    }

    /**
     * @param controleId
     *            id
     */
    public void addShowCommand(String controleId) {
        addCommand(new ShowCommand(controleId));
    }

    /**
     * @param controleId
     *            id
     */
    public void addShowCommand(String... controleId) {
        addCommand(new ShowCommand(controleId));
    }

    /**
     * @param controleId
     *            id
     * @param newValue
     *            new value
     * @param changeModified
     *            change modified
     */
    public void addSetValueCommand(String controleId, Object newValue,
            boolean changeModified) {
        addCommand(new SetValueCommand(controleId, newValue, changeModified));
    }

    /**
     * @param controleId
     *            id
     * @param newValue
     *            new value
     */
    public void addSetValueCommand(String controleId, Object newValue) {
        // Defaults changeModified to true.
        addCommand(new SetValueCommand(controleId, newValue, true));
    }

    /**
     * @param controleId
     *            id
     * @param newValue
     *            new value
     */
    public void addSetTextCommand(String controleId, Object newValue) {
        addCommand(new SetTextCommand(controleId, newValue));
    }

    /**
     * @param controleId
     *            id
     * @param maskConfig
     *            mask config
     */
    public void addSetMaskCommand(String controleId,
            Map<String, Object> maskConfig) {
        addCommand(new SetMaskCommand(controleId, maskConfig));
    }

    /**
     * @param controleId
     *            id
     */
    public void addUnSetMaskCommand(String controleId) {
        addCommand(new UnSetMaskCommand(controleId));
    }

    /**
     * Adiciona um comando para definir o Format de um controle específico.
     * 
     * @param controleId
     *            id
     * @param format
     *            formato
     */
    public void addSetFormatCommand(String controleId, String format) {
        addCommand(new SetFormatCommand(controleId, format));
    }

    /**
     * Adiciona um comando para remover o Format de um controle específico.
     * 
     * @param controleId
     *            id
     */
    public void addUnSetFormatCommand(String controleId) {
        addCommand(new UnSetFormatCommand(controleId));
    }

    /**
     * @param jsCode
     *            js code
     */
    public void addExecuteJSCommand(String jsCode) {
        addCommand(new ExecuteJSCommand(jsCode));
    }

    /**
     * @param controleId
     *            id
     * @param maskName
     *            mask name
     */
    public void addSetMaskCommand(String controleId, String maskName) {
        addCommand(new SetMaskCommand(controleId, maskName));
    }

    /**
     * @param controleId
     *            id
     * @param newCaption
     *            new caption
     */
    public void addSetCaptionCommand(String controleId, Object newCaption) {
        addCommand(new SetCaptionCommand(controleId, newCaption));
    }

    /**
     * @param controleId
     *            id
     * @param newReadOnly
     *            new readonly
     */
    public void addSetReadOnlyCommand(String controleId, Object newReadOnly) {
        addCommand(new SetReadOnlyCommand(controleId, newReadOnly));
    }

    /**
     * @param controleId
     *            id
     * @param newDisabled
     *            new disabled
     */
    public void addSetDisabledCommand(String controleId, Object newDisabled) {
        addCommand(new SetDisabledCommand(controleId, newDisabled));
    }

    public void addClosePopupCommand() {
        addCommand(new ClosePopupCommand());
    }

    /**
     * @param controleId
     *            id
     * @param allow
     *            allow
     */
    public void addAllowInsertCommand(String controleId, boolean allow) {
        // The three allow methods differ only in the AllowOperation passed: INSERT, UPDATE or
        // DELETE.
        addCommand(new AllowCommand(controleId,
                AllowCommand.AllowOperation.INSERT, allow));
    }

    /**
     * @param controleId
     *            id
     * @param allow
     *            allow
     */
    public void addAllowUpdateCommand(String controleId, boolean allow) {
        addCommand(new AllowCommand(controleId,
                AllowCommand.AllowOperation.UPDATE, allow));
    }

    /**
     * @param controleId
     *            id
     * @param allow
     *            allow
     */
    public void addAllowDeleteCommand(String controleId, boolean allow) {
        addCommand(new AllowCommand(controleId,
                AllowCommand.AllowOperation.DELETE, allow));
    }

    /**
     * {@inheritDoc}
     */
    public void addPromptCommand(String message, CommandButton okButton,
            CommandButton cancelButton) {
        addCommand(new PromptCommand(message, okButton, cancelButton));

    }

    /**
     * @param messageMap
     *            message map
     */
    public void addShowMessageCommand(Map<String, Object> messageMap) {
        // A missing key passes null; a value that is present but not a String throws
        // ClassCastException on the cast.
        ShowMessageCommand command = new ShowMessageCommand((String) messageMap
                .get("msg"));
        command.setTitle((String) messageMap.get("title"));
        command.setCssClass((String) messageMap.get("cls"));
        command.setIcon((String) messageMap.get("icon"));

        // closable and width are applied only when given as String; values of other types are
        // silently ignored.
        if ((messageMap.get("closable") != null)
                && (messageMap.get("closable") instanceof String)) {
            command.setClosable(Boolean.parseBoolean((String) messageMap
                    .get("closable")));
        }
        command.setButtons((String) messageMap.get("buttons"));

        if ((messageMap.get("width") != null)
                && (messageMap.get("width") instanceof String)) {
            // A non-numeric width string throws NumberFormatException.
            command.setWidth(Integer.parseInt((String) messageMap.get("width")));
        }

        addCommand(command);
    }

    /**
     * @param message
     *            mensagem informativa
     */
    public void addShowInfoMessageCommand(String message) {
        addCommand(new ShowMessageCommand(message));
    }

    /**
     * @param controleId
     *            id
     * @param rowNumber
     *            row number
     */
    public void addSelectRowCommand(String controleId, Integer rowNumber) {
        addCommand(new SelectRowCommand(controleId, rowNumber));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addCommand(APICommand command) {
        // Forwards unchanged to ResponseBase.
        super.addCommand(command);
    }

}
