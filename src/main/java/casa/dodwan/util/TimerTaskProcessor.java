package casa.dodwan.util;

/**
 * A <code>TimerTaskProcessor</code> does the work of a task when its time has come.
 */
public interface TimerTaskProcessor<T extends TimerTask>
{
    public void process(T task) throws Exception;
}
