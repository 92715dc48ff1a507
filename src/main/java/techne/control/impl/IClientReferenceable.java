/*
 * Contract for objects supplying client references for a descriptor, with an attribute name.
 */
package techne.control.impl;

import techne.control.description.Descriptor;
import techne.wrapper.IClientReference;

public interface IClientReferenceable {
		
	IClientReference[] getClientReferences(Descriptor descriptor);
	
	String getClientRefAttributeName();
	
}
