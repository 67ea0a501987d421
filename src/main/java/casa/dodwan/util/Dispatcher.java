package casa.dodwan.util;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A <code>Dispatcher</code> writes each value it receives to all its sinks, in the order they were
 * added. A sink that fails does not keep the value from the others.
 */
public class Dispatcher<E> implements Sink<E>
{

    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- fields of the instance ------------------------------------------ */
    /* ----------------------------------------------------------------------------------------- */

    private CopyOnWriteArrayList<Sink<E>> sinks_ = new CopyOnWriteArrayList<Sink<E>>();

    public Verbosity verbosity = new Verbosity();

    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- public methods -------------------------------------------------- */
    /* ----------------------------------------------------------------------------------------- */

    public void addSink(Sink<E> sink)
    {
        sinks_.add(sink);
    }

    public void removeSink(Sink<E> sink)
    {
        sinks_.remove(sink);
    }

    @Override
    public String toString()
    {
        return "Dispatcher(sinks=" + sinks_ + ")";
    }

    @Override
    public void write(E value)
    {
        if (verbosity.isEnabled())
        {
            System.out.println("Dispatcher.write(): " + value);
        }

        for (Sink<E> sink : sinks_)
        {
            try
            {
                sink.write(value);
            }
            catch (Exception e)
            {
                if (verbosity.isEnabled())
                {
                    System.out.println("  Could not write to sink " + sink + ": " + e);
                }
            }
        }
    }

}
