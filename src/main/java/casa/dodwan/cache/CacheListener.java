package casa.dodwan.cache;

import casa.dodwan.docware.Descriptor;

/**
 * A <code>CacheListener</code> is told of the documents that a cache adds, updates, cancels and
 * removes.
 */
public interface CacheListener
{
    public void add(Descriptor descriptor);

    public void update(Descriptor descriptor);

    public void remove(String key);

    public void cancel(String key);
}
