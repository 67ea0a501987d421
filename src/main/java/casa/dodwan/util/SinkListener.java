package casa.dodwan.util;

/**
 * A <code>SinkListener</code> is told of each value written to a <code>ListenableSink</code>.
 */
public interface SinkListener<E>
{
    public void write(E value) throws Exception;
}
