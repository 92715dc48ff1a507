/*
 * Contract for supplying NavigationInfo for a descriptor, in a normal and a reload variant.
 */
package techne.control.impl;

import techne.control.description.Descriptor;

public interface INavigationInfo {
	
	NavigationInfo getNavigationInfo(Descriptor descriptor);

	NavigationInfo getNavigationInfoReload(Descriptor descriptor);

}
