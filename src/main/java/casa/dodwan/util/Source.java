package casa.dodwan.util;

/**
 * A <code>Source</code> is where values are read from. <code>read()</code> waits until a value is
 * available.
 */
public interface Source<E>
{
    public E read() throws Exception;
}
