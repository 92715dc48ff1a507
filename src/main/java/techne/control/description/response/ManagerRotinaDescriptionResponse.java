/*
 * Reports the result of running a routine: a message plus, on success, a list of output rows. A
 * null values list marks failure, while an empty or filled list marks success, and both isSuccess
 * and toJson read it that way. toJson writes msg when present, then either success with outs when
 * rows exist, or errors set to true.
 */
package techne.control.description.response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import techne.JsonLib;

public class ManagerRotinaDescriptionResponse extends DescriptionResponseBase
        implements IManagerDescriptionResponse {

    private String message;

    private List<Object[]> values;

    public ManagerRotinaDescriptionResponse(String errorMessage) {
        this.message = errorMessage;
        this.values = null;
    }

    /**
     * The message is copied in both cases. Rows are taken only when the ExecMethodResponse has no
     * errors.
     */
    public ManagerRotinaDescriptionResponse(ExecMethodResponse response) {
        this.message = response.getMsg();
        if (response.hasErrors()) {
            this.values = null;
        } else {
            this.values = response.getValues();
        }
    }

    /**
     * Always a success, even when newRecord is null, because values becomes an empty list.
     */
    public ManagerRotinaDescriptionResponse(Object[] newRecord, String message) {
        this.values = new ArrayList<Object[]>();
        if (newRecord != null) {
            this.values.add(newRecord);
        }
        this.message = message;
    }

    public boolean isSuccess() {
        return this.values != null;
    }

    @Override
    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        try {
            if (this.message != null) {
                data.put("msg", this.message);
            }

            if (this.values != null) {
                data.put("success", true);
                if (this.values.size() > 0) {
                    data.put("outs", JsonLib.toJsonObject(this.values, true));
                }
            } else {
                data.put("errors", true);
            }

            return data;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
