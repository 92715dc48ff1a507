/*
 * Contract for controls that supply a ListInfo for a given descriptor.
 */
package techne.control.impl;

import techne.control.description.Descriptor;

public interface IListInfo {
	public ListInfo getListInfo(Descriptor descriptor);
}
