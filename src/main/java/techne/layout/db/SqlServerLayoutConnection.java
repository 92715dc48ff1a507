/*
 * SQL Server choice of LayoutConnection; inherits everything from SqlAnsiLayoutConnection.
 */
package techne.layout.db;

import java.sql.SQLException;

public class SqlServerLayoutConnection extends SqlAnsiLayoutConnection {

    /**
     * Must stay public and parameterless, since LayoutConnection instantiates it through
     * getConstructor().
     */
    public SqlServerLayoutConnection() throws SQLException {
        super();
    }

}
