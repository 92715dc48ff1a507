package techne.layout.db;

import java.sql.SQLException;

/**
 * Uses SqlAnsiLayoutConnection's SQL unchanged; nothing is overridden here.
 */
public class H2LayoutConnection extends SqlAnsiLayoutConnection{
    public H2LayoutConnection() throws SQLException{
        super();
    }
}
