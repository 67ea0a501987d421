/*
 * Keeps key-to-object entries in a HashMap, so the contents last only as long as this object, and
 * there is no synchronization. Every operation except contains prints a trace line when verbosity
 * is enabled and then delegates straight to the map.
 */
package casa.dodwan.util;

import java.util.Collection;
import java.util.HashMap;

/**
 * <code>MemoryBasedRepository</code> is a very basic impelmentation of <code>Repository</code>
 * that stores all data in main memory. <br>
 */
public class MemoryBasedRepository<KEY_TYPE, OBJ_TYPE> implements Repository<KEY_TYPE, OBJ_TYPE>
{

    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- fields of the instance ------------------------------------------ */
    /* ----------------------------------------------------------------------------------------- */

    protected HashMap<KEY_TYPE, OBJ_TYPE> map_ = new HashMap<KEY_TYPE, OBJ_TYPE>();

    /**
     * When enabled, each traced operation prints its name, and its key where it has one, before
     * acting.
     */
    public Verbosity verbosity = new Verbosity();

    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- public methods -------------------------------------------------- */
    /* ----------------------------------------------------------------------------------------- */

    @Override
    public void clear()
    {
        if (verbosity.isEnabled())
        {
            System.out.println("MemoryBasedRepository.clear()");
        }

        map_.clear();
    }

    @Override
    public boolean contains(KEY_TYPE key)
    {
        return map_.containsKey(key);
    }

    @Override
    public void delete(KEY_TYPE key)
    {
        if (verbosity.isEnabled())
        {
            System.out.println("MemoryBasedRepository.delete(" + key + ")");
        }

        map_.remove(key);
    }

    @Override
    public OBJ_TYPE get(KEY_TYPE key)
    {
        if (verbosity.isEnabled())
        {
            System.out.println("MemoryBasedRepository.get(" + key + ")");
        }

        // Returns null both for an absent key and for a key stored with a null object; contains
        // tells the two apart.
        return map_.get(key);
    }

    @Override
    public Collection<OBJ_TYPE> getElements()
    {
        if (verbosity.isEnabled())
        {
            System.out.println("MemoryBasedRepository.getElements()");
        }

        // Returns the map's live values view: later puts and deletes show through it, and removing
        // from it removes the entry from the repository.
        return map_.values();
    }

    @Override
    public Collection<KEY_TYPE> getKeys()
    {
        if (verbosity.isEnabled())
        {
            System.out.println("MemoryBasedRepository.getKeys()");
        }

        // Returns the live key view, so it reflects later changes, and removing a key from it
        // deletes that entry.
        return map_.keySet();
    }

    @Override
    public int size()
    {
        if (verbosity.isEnabled())
        {
            System.out.println("MemoryBasedRepository.size()");
        }

        return map_.size();
    }

    @Override
    public void put(KEY_TYPE key, OBJ_TYPE obj)
    {
        if (verbosity.isEnabled())
        {
            System.out.println("MemoryBasedRepository.put(" + key + ")");
        }

        // Putting an existing key replaces its object rather than adding a second entry.
        map_.put(key, obj);
    }

}
