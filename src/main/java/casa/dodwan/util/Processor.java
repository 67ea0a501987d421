package casa.dodwan.util;

/**
 * A <code>Processor</code> does something with each value it is given.
 */
public interface Processor<E>
{
    public void process(E value) throws Exception;
}
