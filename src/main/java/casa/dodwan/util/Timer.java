package casa.dodwan.util;

/**
 * <code>Timer</code> is the single timer of a node: one daemon thread runs all its tasks.
 */
public class Timer extends java.util.Timer
{

    private static Timer instance_ = null;

    private Timer()
    {
        super(true);
    }

    public static synchronized Timer getInstance()
    {
        if (instance_ == null)
        {
            instance_ = new Timer();
        }
        return instance_;
    }

}
