package casa.dodwan.util;

/**
 * A <code>Keyable</code> object has a key that identifies it.
 */
public interface Keyable<K>
{
    public K getKey();
}
