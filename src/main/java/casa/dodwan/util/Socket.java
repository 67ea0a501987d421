package casa.dodwan.util;

/**
 * A <code>Socket</code> is both a <code>Source</code> and a <code>Sink</code>: what is written
 * goes out, what comes in is read.
 */
public interface Socket<E> extends Source<E>, Sink<E>
{
}
