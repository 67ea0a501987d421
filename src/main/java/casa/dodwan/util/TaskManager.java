/*
 * Keeps a map from arbitrary keys to timer tasks and schedules the tasks on the timer obtained at
 * construction, so a task can later be found or cancelled by its key. Each schedule variant
 * refuses a key that is already present, records the task, then hands it to the timer. cancel and
 * clear cancel tasks and drop them from the map. Entries leave the map only through cancel or
 * clear, so a task that has already run stays registered and its key cannot be reused until it is
 * cancelled.
 */
package casa.dodwan.util;

import java.util.Date;
import java.util.HashMap;
import java.util.Set;

/**
 * TaskManager handles a group of TimerTasks, indexed by key
 */
public class TaskManager<E extends TimerTask>
{

    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- fields of the instance ------------------------------------------ */
    /* ----------------------------------------------------------------------------------------- */

    private HashMap<Object, E> tasks_ = new HashMap<Object, E>();
    private Timer timer_;

    public Verbosity verbosity = new Verbosity();

    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- public methods -------------------------------------------------- */
    /* ----------------------------------------------------------------------------------------- */

    public TaskManager(String name)
    {
        // Tasks are scheduled on the timer returned by Timer.getInstance().
        timer_ = Timer.getInstance();
    }

    public E cancel(Object key)
    {
        if (verbosity.isEnabled())
        {
            System.out.println("TaskManager.cancel(" + key + ")");
        }

        // Returns the removed task, or null when the key was unknown, so callers can tell whether
        // anything was cancelled.
        E task = tasks_.get(key);
        if (task != null)
        {
            task.cancel();
            tasks_.remove(key);
        }

        return task;
    }

    public void clear()
    {
        if (verbosity.isEnabled())
        {
            System.out.println("TaskManager.clear()");
        }

        // Every task is cancelled before the map is emptied and the timer purged.
        for (E task : tasks_.values())
        {
            task.cancel();
        }

        tasks_.clear();
        timer_.purge();
    }

    public boolean containsKey(Object key)
    {
        boolean result = tasks_.containsKey(key);
        if (verbosity.isEnabled())
        {
            System.out.println("TaskManager.containsKey(" + key + "): " + result);
        }

        return result;
    }

    public Set<Object> getKeys()
    {
        // Returns the map's live key view, so it changes as tasks are scheduled or cancelled.
        return tasks_.keySet();
    }

    public E getTask(Object key)
    {
        E result = tasks_.get(key);
        if (verbosity.isEnabled())
        {
            System.out.println("TaskManager.getTask(" + key + "): " + result);
        }

        return result;
    }

    public void schedule(Object key, E task, Date date) throws Exception
    {
        if (verbosity.isEnabled())
        {
            System.out.println("TaskManager.schedule(" + key + ", " + task + ", " + date + ")");
        }

        // The key check comes before anything is stored, so a duplicate key leaves both the map
        // and the timer untouched.
        if (tasks_.containsKey(key))
        {
            throw new Exception("TaskManager.schedule() failed: This task has already been scheduled");
        }
        // The task is recorded before the timer call; if the timer throws, the key stays in the
        // map and blocks rescheduling until it is cancelled.
        tasks_.put(key, task);
        timer_.schedule(task, date);
    }

    public void schedule(Object key, E task, long delay) throws Exception
    {
        if (verbosity.isEnabled())
        {
            System.out.println("TaskManager.schedule(" + key + ", " + task + ", " + delay + ")");
        }

        // Only a strictly positive delay is accepted, so 0 is rejected; the Date variant has no
        // such check.
        if (delay <= 0)
        {
            throw new Exception("TaskManager.schedule() failed: Invalid delay");
        }

        if (tasks_.containsKey(key))
        {
            throw new Exception("TaskManager.schedule() failed: This task has already been scheduled");
        }
        tasks_.put(key, task);
        timer_.schedule(task, delay);
    }

    public void schedule(Object key, E task, long delay, long period) throws Exception
    {
        if (verbosity.isEnabled())
        {
            System.out.println("TaskManager.schedule(" + key + ", " + task + ", " + delay + ", " + period
                               + ")");
        }

        // Only the period is checked here; the initial delay reaches the timer unchecked, so a
        // delay of 0 is passed on as is.
        if (period <= 0)
        {
            throw new Exception("TaskManager.schedule() failed: Invalid period");
        }

        if (tasks_.containsKey(key))
        {
            throw new Exception("TaskManager.schedule() failed: This task has already been scheduled");
        }
        tasks_.put(key, task);
        timer_.schedule(task, delay, period);
    }

}
