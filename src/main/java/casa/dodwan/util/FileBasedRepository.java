package casa.dodwan.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

/**
 * <code>FileBasedRepository</code> stores each object in a file of its own, named after its key,
 * in one directory. The file holds what the bufferizer makes of the object. Files are read and
 * written under one lock for all the repositories, so that no reader sees a file half written.
 */
public class FileBasedRepository<OBJ_TYPE> implements Repository<String, OBJ_TYPE>
{

    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- fields of the instance ------------------------------------------ */
    /* ----------------------------------------------------------------------------------------- */

    private File dir_;
    private Bufferizer<OBJ_TYPE> bufferizer_;

    public Verbosity verbosity = new Verbosity();

    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- public methods -------------------------------------------------- */
    /* ----------------------------------------------------------------------------------------- */

    public FileBasedRepository(File dir, Bufferizer<OBJ_TYPE> bufferizer)
    {
        dir_ = dir;
        bufferizer_ = bufferizer;
        dir_.mkdirs();
    }

    @Override
    public void clear()
    {
        if (verbosity.isEnabled())
        {
            System.out.println("FileBasedRepository.clear()");
        }

        for (String key : getKeys())
        {
            delete(key);
        }
    }

    @Override
    public boolean contains(String key)
    {
        return new File(dir_, key).isFile();
    }

    @Override
    public void delete(String key)
    {
        if (verbosity.isEnabled())
        {
            System.out.println("FileBasedRepository.delete(" + key + ")");
        }

        new File(dir_, key).delete();
    }

    /**
     * @return the object stored under key, or null if there is none or it cannot be read.
     */
    @Override
    public OBJ_TYPE get(String key)
    {
        if (verbosity.isEnabled())
        {
            System.out.println("FileBasedRepository.get(" + key + ")");
        }

        File file = new File(dir_, key);
        if (!file.isFile())
        {
            return null;
        }
        try
        {
            synchronized (FileBasedRepository.class)
            {
                return bufferizer_.fromFile(file);
            }
        }
        catch (Exception e)
        {
            System.out.println("FileBasedRepository.get(" + key + "): " + e);
            return null;
        }
    }

    @Override
    public Collection<OBJ_TYPE> getElements()
    {
        Collection<OBJ_TYPE> result = new ArrayList<OBJ_TYPE>();
        for (String key : getKeys())
        {
            OBJ_TYPE obj = get(key);
            if (obj != null)
            {
                result.add(obj);
            }
        }
        return result;
    }

    @Override
    public Collection<String> getKeys()
    {
        Collection<String> result = new ArrayList<String>();
        File[] files = dir_.listFiles();
        if (files != null)
        {
            for (File file : files)
            {
                if (file.isFile())
                {
                    result.add(file.getName());
                }
            }
        }
        return result;
    }

    /**
     * @return the size in bytes of the file stored under key, 0 if there is none.
     */
    public long getSize(String key)
    {
        return new File(dir_, key).length();
    }

    @Override
    public int size()
    {
        return getKeys().size();
    }

    @Override
    public void put(String key, OBJ_TYPE obj)
    {
        if (verbosity.isEnabled())
        {
            System.out.println("FileBasedRepository.put(" + key + ")");
        }

        try
        {
            dir_.mkdirs();
            synchronized (FileBasedRepository.class)
            {
                bufferizer_.toFile(obj, new File(dir_, key));
            }
        }
        catch (Exception e)
        {
            System.out.println("FileBasedRepository.put(" + key + "): " + e);
        }
    }

}
