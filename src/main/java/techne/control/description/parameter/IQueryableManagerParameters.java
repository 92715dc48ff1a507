/*
 * Combines the query and manager parameter contracts and adds an isQuery flag.
 */
package techne.control.description.parameter;

public interface IQueryableManagerParameters extends IQueryDescriptionParameters, IManagerDescriptionParameters {
	public boolean isQuery();

}
