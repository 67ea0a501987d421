/*
 * Wraps a sink and drops every written value while suspended, passing values through otherwise.
 * The suspended flag is inherited from Suspendable and is given its starting value by the
 * constructor. Values dropped during suspension are lost, not buffered.
 */
package casa.dodwan.util;

public class SuspendableSink<DOCTYPE> extends Suspendable implements Sink<DOCTYPE>
{

    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- fields of the instance ------------------------------------------ */
    /* ----------------------------------------------------------------------------------------- */

    public Verbosity verbosity = new Verbosity();

    private Sink<DOCTYPE> sink_;

    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- public methods -------------------------------------------------- */
    /* ----------------------------------------------------------------------------------------- */

    public SuspendableSink(Sink<DOCTYPE> sink, boolean isSuspended) throws Exception
    {
        sink_ = sink;
        // Starting suspended means values written before the first resume are discarded.
        isSuspended_ = isSuspended;
    }

    public void setSink(Sink<DOCTYPE> sink)
    {
        sink_ = sink;
    }

    @Override
    public String toString()
    {
        return "SuspendableSink(isSuspended=" + isSuspended_ + ", sink=" + sink_ + ")";
    }

    @Override
    public void write(DOCTYPE value) throws Exception
    {
        if (verbosity.isEnabled())
        {
            System.out.println("SuspendableSink.write(): " + value);
            if (isSuspended_)
            {
                System.out.println("  Discarding this document: sink is suspended...");
            }
        }

        // The flag is read here once per write; when not suspended, a sink set to null through
        // setSink makes this call throw NullPointerException.
        if (!isSuspended_)
        {
            sink_.write(value);
        }
    }

}
