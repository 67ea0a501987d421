/*
 * Declares a store of objects indexed by key, with lookup, insertion, removal of one key or all,
 * and views of keys, elements and count.
 */
package casa.dodwan.util;

import java.util.Collection;

/**
 * A <code>Repository</code> stores objects indexed by a key.
 */
public interface Repository<KEY_TYPE, OBJ_TYPE>
{
    public void clear();

    public boolean contains(KEY_TYPE key);

    public void delete(KEY_TYPE key);

    public OBJ_TYPE get(KEY_TYPE key);

    public Collection<OBJ_TYPE> getElements();

    public Collection<KEY_TYPE> getKeys();

    public int size();

    public void put(KEY_TYPE key, OBJ_TYPE obj);
}
