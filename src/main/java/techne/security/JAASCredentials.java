package techne.security;

/**
 * User and password that a security connection hands back for a JAAS login.
 */
public class JAASCredentials {
	private String user;
	private String password;

	public JAASCredentials(String user, String password) {
		this.user = user;
		this.password = password;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}
}
