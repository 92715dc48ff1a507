/*
 * Contract for controls that supply an ExecMethod for a given descriptor.
 */
package techne.control.impl;

import techne.control.description.Descriptor;

public interface IExecMethod {

	ExecMethod getExecMethod(Descriptor descriptor);

}
