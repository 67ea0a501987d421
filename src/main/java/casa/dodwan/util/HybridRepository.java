package casa.dodwan.util;

import java.io.File;

/**
 * <code>HybridRepository</code> keeps its objects in memory and writes each change through to a
 * directory, one file per key (as <code>FileBasedRepository</code> does), so that they can be
 * loaded again at the next start.
 */
public class HybridRepository<KEY_TYPE, OBJ_TYPE> extends MemoryBasedRepository<KEY_TYPE, OBJ_TYPE>
{

    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- fields of the instance ------------------------------------------ */
    /* ----------------------------------------------------------------------------------------- */

    private FileBasedRepository<OBJ_TYPE> files_;

    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- public methods -------------------------------------------------- */
    /* ----------------------------------------------------------------------------------------- */

    public HybridRepository(File dir, Bufferizer<OBJ_TYPE> bufferizer)
    {
        files_ = new FileBasedRepository<OBJ_TYPE>(dir, bufferizer);
    }

    @Override
    public void clear()
    {
        super.clear();
        files_.clear();
    }

    @Override
    public void delete(KEY_TYPE key)
    {
        super.delete(key);
        files_.delete(key.toString());
    }

    /**
     * Puts an object that is already on disk into memory only.
     */
    public void load(KEY_TYPE key, OBJ_TYPE obj)
    {
        super.put(key, obj);
    }

    @Override
    public void put(KEY_TYPE key, OBJ_TYPE obj)
    {
        super.put(key, obj);
        files_.put(key.toString(), obj);
    }

}
