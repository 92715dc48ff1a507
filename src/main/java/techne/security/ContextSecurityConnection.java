/*
 * Keeps one security connection per thread, opened on the first get from the configured class and
 * reused until close shuts it and empties the slot.
 */
package techne.security;

import java.sql.SQLException;

import techne.Globals;

public class ContextSecurityConnection {
	private static ThreadLocal<ISecurityConnection> local = new ThreadLocal<>();
	
	public static ISecurityConnection get() throws SQLException {
		// With no class configured, callers get null instead of an exception.
		if(Globals.SECURITY_CONNECTION_CLASS == null) {
			return null;
		} else {
			ISecurityConnection cn = local.get();
			if(cn == null) {
				cn = SecurityConnection.open(Globals.SECURITY_CONNECTION_CLASS);
				local.set(cn);
			}
			return cn;
		}
	}
	
	public static void close() throws SQLException {
		ISecurityConnection cn = local.get();
		if(cn != null) {
			cn.close();
			local.remove();
		}
	}
}
