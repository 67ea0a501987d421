package casa.dodwan.util;

/**
 * A <code>Service</code> is a part of a node that can be enabled, suspended, and driven from its
 * own console.
 */
public abstract class Service extends Suspendable
{

    public Verbosity verbosity = new Verbosity();

    public abstract Console console();

}
