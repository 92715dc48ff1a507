package techne.context;

/**
 * A DataSource bound in the naming context, e.g. "jdbc/Cronos" with driver "org.h2.Driver".
 */
public class Resource {

	private String jndiName;
	private String driverClassName;

	public Resource(String jndiName, String driverClassName) {
		this.jndiName = jndiName;
		this.driverClassName = driverClassName;
	}

	public String getJndiName() {
		return jndiName;
	}

	/**
	 * The last part of the JNDI name: "jdbc/Cronos" gives "Cronos".
	 */
	public String getShortName() {
		return jndiName.substring(jndiName.lastIndexOf('/') + 1);
	}

	public String getDriverClassName() {
		return driverClassName;
	}
}
