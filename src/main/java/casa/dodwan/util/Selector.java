package casa.dodwan.util;

/**
 * A <code>Selector</code> tells which values it selects.
 */
public interface Selector<E>
{
    public boolean isMatchedBy(E value);
}
