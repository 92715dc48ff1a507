/*
 * Singleton marker object; value() always returns the one shared instance.
 */
package techne;

public class DBNull
{
    private static DBNull _value = new DBNull();

    public static DBNull value()
    {
        return _value;
    }

    private DBNull()
    {
        
    }
}
