/*
 * Oracle choice of LayoutConnection; inherits everything from SqlAnsiLayoutConnection.
 */
package techne.layout.db;

import java.sql.SQLException;

public class OracleLayoutConnection extends SqlAnsiLayoutConnection {

    /**
     * Must stay public and parameterless, since LayoutConnection instantiates it through
     * getConstructor().
     */
    public OracleLayoutConnection() throws SQLException {
        super();
    }

}
