/*
 * Contract for controls adding entries to an attribute map, given a formatter class.
 */
package techne.control.impl;

import java.util.Map;

import techne.format.Formatter;

public interface ICustomControl { 
	void addAttributes(Map<String, String> attributes, Class<? extends Formatter> formatterClass);
}
