package casa.dodwan.util;

/**
 * The tasks that the shared <code>Timer</code> runs.
 */
public abstract class TimerTask extends java.util.TimerTask
{
}
