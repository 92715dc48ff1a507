/*
 * Contract with a single method that returns a list of integers.
 */
package techne.control.description.parameter;

import java.util.List;

public interface IParametersExtractor {

	public List<Integer> extractParameters();

}
