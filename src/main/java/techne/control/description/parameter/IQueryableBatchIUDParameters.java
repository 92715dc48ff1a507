package techne.control.description.parameter;

/**
 * Representa os parâmetros da requisição para um ICluster
 */
public interface IQueryableBatchIUDParameters extends IQueryDescriptionParameters, IBatchIUDParameters {
	/**
	 * Tells which inherited view, query or batch, applies to this request.
	 */
	public boolean isQuery();
}
