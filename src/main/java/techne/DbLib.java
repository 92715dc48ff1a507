/*
 * Maps JDBC URLs to a database name and that name to a driver class, and ends a request by
 * committing or rolling back the layout connection before closing every connection.
 */
package techne;

import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import techne.layout.db.ILayoutConnection;
import techne.layout.db.LayoutConnection;
import techne.security.ContextSecurityConnection;

public class DbLib {

    private static final Pattern pattern = Pattern.compile("^jdbc:(.*?):");

	public static String rdbmsFromDbUrl(String url) {
		Matcher matcher = pattern.matcher(url);
		if (matcher.find()) {
			return matcher.group(1);
		} else {
			throw new UnsupportedOperationException();
		}
    }

	public static String getDriverClassName(String rdbms) {
		if ("sqlserver".equals(rdbms)) {
			return "com.microsoft.sqlserver.jdbc.SQLServerDriver";
		} else if ("oracle".equals(rdbms)) {
			return "oracle.jdbc.OracleDriver";
		} else if ("h2".equals(rdbms)) {
			return "org.h2.Driver";
		} else {
			// Names are matched case-sensitively.
			throw new UnsupportedOperationException(); 
		}
	}
	
	public static void closeAllConnections() throws SQLException {
		ILayoutConnection cn = LayoutConnection.get();
		try {
			// Rollback wins over commit; a connection neither marked nor executed is closed
			// untouched.
			if (cn.isRollback()) {
				cn.rollback();
			} else if (cn.isExecuted()) {
				cn.commit();
			}
			// after a failed commit close() refuses the layout connection, and would hide the error
			LayoutConnection.close();
		} finally {
			// Runs even if the commit, rollback or close throws, so these connections are still
			// released.
			Globals.closeAllRequestConnections();
			ContextSecurityConnection.close();
		}
	}
}
