package casa.dodwan.cache;

import casa.dodwan.util.KeyBasedTask;
import casa.dodwan.util.TaskManager;
import casa.dodwan.util.TimerTaskProcessor;
import casa.dodwan.util.Verbosity;

import java.util.Date;
import java.util.Set;

/** <p>This manager is use to schedule destructions.
  */

public class PersistenceManager
   implements TimerTaskProcessor<KeyBasedTask<String>>
{
    // Construction

    public PersistenceManager(Cache cache)
    {   cache_ = cache;
        taskManager_ = new TaskManager<KeyBasedTask<String>>("PersistenceManager");
    }


    // Interface

    /** Cancel the destruction scheduled for the specified key. */
    public void cancel(String key)
    {   if (verbosity.isEnabled())
            System.out.println("PersistenceManager.cancel('"+key+"')");
        taskManager_.cancel(key);
    }

    /** Cancel all the destructions. */
    public void clear()
    {   if (verbosity.isEnabled())
            System.out.println("PersistenceManager.clear()");
        taskManager_.clear();
    }

    /** Get the set of keys of the cached tasks. */
    public Set getKeys() { return taskManager_.getKeys(); }

    /** Check wether or not there is destruction scheduled for
      * the specified key.
      */
    public boolean isScheduled(String key)
    {   boolean result;
        try { result = taskManager_.containsKey(key); }
        catch(Exception e) { result = false; }

        if (verbosity.isEnabled())
            System.out.println("PersistenceManager.isScheduled('"+key+"'): "+result);

        return result;
    }

    /** Remove the message designated by the specified key
      * from the cache.
      */
    public void process(KeyBasedTask<String> task) throws Exception
    {   String key = task.getKey();
        if (verbosity.isEnabled())
            System.out.println("PersistenceManager.process(task["+key+"])");
        cache_.remove(key);
    }
    
    /** Schedule the destruction of the message designated by
      * the specified key at the specified date.
      */
    public void schedule(String key,Date deadline) throws Exception
    {   if (verbosity.isEnabled())
            System.out.println("PersistenceManager.schedule('"+key+"', "+deadline+")");
        taskManager_.schedule(key,new KeyBasedTask<String>(this,key),deadline);
    }

    /** Schedule the destruction of the message designated by
      * the specified key with the specified delay.
      */
    public void schedule(String key,long delay) throws Exception
    {   if (verbosity.isEnabled())
            System.out.println("PersistenceManager.schedule('"+key+"', "+delay+")");
        taskManager_.schedule(key,new KeyBasedTask<String>(this,key),delay);
    }


    // Private

    private Cache cache_;
    private TaskManager<KeyBasedTask<String>> taskManager_;


    // Debug methods

    public Verbosity verbosity = new Verbosity();
}
