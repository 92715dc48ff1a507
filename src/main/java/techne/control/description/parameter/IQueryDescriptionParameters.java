package techne.control.description.parameter;

/**
 * Representa os parâmetros da requisição específicos para um query
 *
 */
public interface IQueryDescriptionParameters extends IDescriptionParameters {
	
	// GridPanelSelect/Datagrid
	public int getStart();
	public String getSortControl();
	public String getSortDir();
	public Object[] getParameterValues();
	
	// FormPanelSubmit/Select
	public Object[] getClientParameters();

	// QueryObjectDescription
	public boolean isQueryById();
	/**
	 * Relevant only when isQueryById() is true. Form panel implementations always return false.
	 */
	public String getRowId();
	public boolean ignorePageSize();
}
