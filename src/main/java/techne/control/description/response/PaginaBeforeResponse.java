/*
 * Lets code that runs before a page is shown request a single redirect. The redirect is stored as
 * the first command and read back by getRedirectCommand.
 */
package techne.control.description.response;

import techne.control.description.command.RedirectCommand;

public class PaginaBeforeResponse extends ResponseBase {
    public void redirect(
            String aplicacao,
            String modulo,
            String transacao,
            Object... parametros) {
        // Only one command is allowed, so a second redirect call throws IllegalStateException.
        if (hasCommands()) {
            throw new IllegalStateException();
        }

        addCommand(new RedirectCommand(
                aplicacao, modulo, transacao, parametros));
    }

    public RedirectCommand getRedirectCommand() {
        if (!hasCommands()) {
            return null;
        }

        return (RedirectCommand) getCommands().get(0);
    }
}
