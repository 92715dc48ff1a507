/*
 * Runs insert, update and delete from parameters of type P, each returning a manager response. The
 * implementing class fixes P.
 */
package techne.control.description;

import techne.control.description.parameter.IManagerDescriptionParameters;
import techne.control.description.response.IManagerDescriptionResponse;

public interface IManagerDescription<P extends IManagerDescriptionParameters> extends ControlDescription {
    public IManagerDescriptionResponse insert(P parameters);
    public IManagerDescriptionResponse update(P parameters);
    public IManagerDescriptionResponse delete(P parameters);
}
