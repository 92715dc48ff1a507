/*
 * Holds the DescriptionInput per thread so that reference wrappers can read request data.
 * setDescriptionInput must run on the same thread first, or getDescriptionInput throws
 * IllegalStateException.
 */
package techne.wrapper;

import techne.control.description.DescriptionInput;

public class RequestParamsIdentifierWrapper {
	
	private static ThreadLocal<DescriptionInput> requestHandler = new ThreadLocal<DescriptionInput>();
	
	public static void setDescriptionInput(DescriptionInput controleHandler) {
		requestHandler.set(controleHandler);
	}
	
	public DescriptionInput getDescriptionInput() {
		
		DescriptionInput result = requestHandler.get();
		
		if (result == null) {
			throw new IllegalStateException();
		}
		
		return result;
	}
	
}
