/*
 * Contract for controls that report their own type description for a descriptor.
 */
package techne.control.impl;

import techne.control.description.Descriptor;
import techne.data.description.ITypeDescription;

public interface IInherentDataType {
	
	ITypeDescription inherentDataType(Descriptor descriptor);
	
}
