/*
 * Opens a security connection chosen by class name and returns the routines it lists for one
 * application and group.
 */
package techne.data.mining;

import java.sql.SQLException;
import java.util.List;

import techne.cronos.Rotina;
import techne.security.ISecurityConnection;
import techne.security.SecurityConnection;

public class SecurityMiner {

	public static List<Rotina> getRoutines(String securityClass, String application, String group) throws SQLException{

		ISecurityConnection sc = SecurityConnection.open(securityClass);

		return sc.queryRoutines(application, group);

	}

}
