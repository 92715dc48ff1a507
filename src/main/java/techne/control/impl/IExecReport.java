/*
 * Contract for controls that supply an ExecReport for a given descriptor.
 */
package techne.control.impl;

import techne.control.description.Descriptor;

public interface IExecReport {
	
	ExecReport getExecReport(Descriptor descriptor);
	
}
