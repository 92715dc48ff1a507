package techne.format.ext.pojo;

/**
 * What the user may do on the page, as PaginaWrapper writes it into __pagePermissions.
 */
public class PagePermissionsConfig {

	public boolean insert;
	public boolean update;
	public boolean remove;

	/**
	 * For JAXB, which needs a no-argument constructor.
	 */
	public PagePermissionsConfig() {
	}

	public PagePermissionsConfig(boolean insert, boolean update, boolean delete) {
		this.insert = insert;
		this.update = update;
		this.remove = delete;
	}
}
