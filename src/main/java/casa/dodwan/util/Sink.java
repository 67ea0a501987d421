package casa.dodwan.util;

/**
 * A <code>Sink</code> is where values are written to.
 */
public interface Sink<E>
{
    public void write(E value) throws Exception;
}
