/*
 * Builds a command that tells the client whether insert, update or delete is allowed on one
 * control. The constructors check the control id and operation. toJson then turns the operation's
 * client function name, the id and the flag into a JavaScript call string stored under the jsCode
 * key.
 */
package techne.control.description.command;

import org.json.JSONException;
import org.json.JSONObject;

import techne.StrLib;
import techne.TechneException;
import techne.control.util.JavaScriptCommandLineHelper;

/**
 * AllowCommand é uma classe utilizada para criar comandos que executam operações allow no lado JavaScript.
 *
 */
public class AllowCommand extends Command {
	private String controleId;
    private AllowOperation operation;
    private boolean isAllowed;

    @Deprecated
    public AllowCommand(String aControleId, String aOperation, boolean aIsAllowed) {
        // The INSERT constant is passed through only so the main constructor checks the id; an
        // empty id therefore throws before the operation text is looked at.
        this(aControleId, AllowOperation.INSERT, aIsAllowed);
        // The match is exact and case-sensitive, so "insert" or a null text falls to the else
        // branch and throws.
        if ("Insert".equals(aOperation)) {
            operation = AllowOperation.INSERT;
        } else if ("Update".equals(aOperation)) {
            operation = AllowOperation.UPDATE;
        } else if ("Delete".equals(aOperation)) {
            operation = AllowOperation.DELETE;
        } else {
            throw new TechneException("allowCommand: operação " + aOperation + " não reconhecida");
        }
    }

    public AllowCommand(String aControleId, AllowOperation operation, boolean aIsAllowed) {
        if (StrLib.isEmpty(aControleId)) {
            throw new TechneException("allowCommand: id do controle não informado ou nulo");
        }
        if (operation == null) {
            throw new TechneException("allowCommand: operação não informada");
        }

        this.controleId = aControleId;
        this.operation = operation;
        this.isAllowed = aIsAllowed;
    }

    /**
     * Retorna uma implementação desta instância no formato JSON
     */
    @Override
    public JSONObject toJson() {
        try {
            // The called function comes from the enum constant, and the arguments are always the
            // id then the flag; for example UPDATE, "grid1" and false yield a call to allowUpdate
            // with those two arguments.
            JavaScriptCommandLineHelper helper = new JavaScriptCommandLineHelper(operation.getCommandName());
            helper.addParameter(controleId);
            helper.addParameter(isAllowed);

            JSONObject allowCommand = new JSONObject();
            allowCommand.put("jsCode", helper.getCode());
            return allowCommand;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Each constant holds the name of the client function that applies it.
     */
    public static enum AllowOperation {
        
        INSERT("allowInsert"),
        UPDATE("allowUpdate"),
        DELETE("allowDelete");
        
        private String commandName;

        private AllowOperation(String commandName) {
            this.commandName = commandName;
        }

        public String getCommandName() {
            return commandName;
        }
        
    }
}
