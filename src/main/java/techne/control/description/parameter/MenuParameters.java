/*
 * Gives menu code the first value of the request's query parameter.
 */
package techne.control.description.parameter;

import techne.control.description.DescriptionInput;

public class MenuParameters extends DescriptionParameters {
	public MenuParameters(DescriptionInput descriptionInput) {
		super(descriptionInput);
	}

	public String getQuery() {
		return parameterMap.get("query")[0];
	}

}
