/*
 * JNDI initial-context factory that ignores the environment table and returns a new TechneContext
 * on every call.
 */
package techne.context;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

public class TechneContextFactory implements InitialContextFactory {

    @Override
    public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException {
        return new TechneContext();
    }

}
