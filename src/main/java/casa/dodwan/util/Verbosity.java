package casa.dodwan.util;

/**
 * <code>Verbosity</code> is a switch that tells an object whether it prints what it does. It is off
 * by default.
 */
public class Verbosity
{

    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- fields of the instance ------------------------------------------ */
    /* ----------------------------------------------------------------------------------------- */

    private boolean isEnabled_ = false;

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

}
