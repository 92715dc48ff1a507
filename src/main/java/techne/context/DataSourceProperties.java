/*
 * Carries the four settings of a database connection, set once by the constructor and only read
 * afterwards, since the class has no setters; null values are stored and returned as given.
 */
package techne.context;

/**
 * Driver, URL and credentials of a database connection.
 */
public class DataSourceProperties {

	private String driverClassName;
	private String url;
	private String userName;
	private String password;

	public DataSourceProperties(String driverClassName, String url, String userName, String password) {
		this.driverClassName = driverClassName;
		this.url = url;
		this.userName = userName;
		this.password = password;
	}

	public String getDriverClassName() {
		return driverClassName;
	}

	public String getUrl() {
		return url;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}
}
