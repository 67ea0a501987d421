package casa.dodwan.util;

/**
 * A <code>KeyBasedTask</code> hands itself to its processor when its time has come; the processor
 * finds out what to do from the task's key.
 */
public class KeyBasedTask<K> extends TimerTask
{

    private TimerTaskProcessor<KeyBasedTask<K>> processor_;
    private K key_;

    public KeyBasedTask(TimerTaskProcessor<KeyBasedTask<K>> processor, K key)
    {
        processor_ = processor;
        key_ = key;
    }

    public K getKey()
    {
        return key_;
    }

    @Override
    public void run()
    {
        // An exception escaping run() would stop the shared timer thread.
        try
        {
            processor_.process(this);
        }
        catch (Exception e)
        {
            System.out.println("KeyBasedTask.run(" + key_ + "): " + e);
        }
    }

}
