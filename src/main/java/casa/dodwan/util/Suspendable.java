package casa.dodwan.util;

/**
 * A <code>Suspendable</code> object can be enabled or disabled, and suspended or resumed. The
 * flags only record the state: each subclass decides what they stop.
 */
public class Suspendable
{

    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- fields of the instance ------------------------------------------ */
    /* ----------------------------------------------------------------------------------------- */

    protected volatile boolean isSuspended_ = false;
    protected volatile boolean isEnabled_ = false;

    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- public methods -------------------------------------------------- */
    /* ----------------------------------------------------------------------------------------- */

    public void disable()
    {
        isEnabled_ = false;
    }

    public void enable()
    {
        isEnabled_ = true;
    }

    public boolean isEnabled()
    {
        return isEnabled_;
    }

    public boolean isSuspended()
    {
        return isSuspended_;
    }

    public void resume()
    {
        isSuspended_ = false;
    }

    public void suspend()
    {
        isSuspended_ = true;
    }

}
