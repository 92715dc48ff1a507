/*
 * Returns a single item or a partial list of rows for the given list parameters.
 */
package techne.control.description;

import techne.control.description.parameter.ListDescriptionParametersBase;

public interface IListDescription<P extends ListDescriptionParametersBase> extends ControlDescription {
    public Object[] getItem(P parameters);
    public IPartialList<Object[]> getList(P parameters);
}
