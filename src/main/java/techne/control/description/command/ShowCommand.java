/*
 * Builds a single jsCode call to show whose arguments are all the given control ids in the order
 * they were passed, assembled by JavaScriptCommandLineHelper.
 */
package techne.control.description.command;

import org.json.JSONException;
import org.json.JSONObject;

import techne.TechneException;
import techne.control.util.JavaScriptCommandLineHelper;

public class ShowCommand extends Command {

    private String[] idsControles;

    public ShowCommand(String... idsControles) {

        // Only the array itself is checked; null or blank ids inside it are passed on unchanged.
        if (idsControles == null || idsControles.length == 0) {
            throw new TechneException("showCommand: id do controle não informado ou nulo");
        }

        // The array is stored as given, so if a caller changes it before toJson, the output
        // changes too.
        this.idsControles = idsControles;
    }

    @Override
    public JSONObject toJson() {

        try {
            JavaScriptCommandLineHelper jsBuilder = new JavaScriptCommandLineHelper("show");

            for (String idControle : idsControles)
                jsBuilder.addParameter(idControle);

            JSONObject showCommand = new JSONObject();
            showCommand.put("jsCode", jsBuilder.getCode());

            return showCommand;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

}
