/*
 * Callback told of each destination bound or unbound in Context, tagged with "bind" or "unbind".
 */
package casa.joms.jndi;

import casa.joms.Destination;

public interface ContextListener 
{
    /**
     * Context calls this directly on its own thread for each listener, in the order they were
     * added.
     */
    public void onUpdate(Destination dest, String operationType);
}
