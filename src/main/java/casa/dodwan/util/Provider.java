package casa.dodwan.util;

/**
 * <code>Provider</code>'s only duty is to pump data from a <code>Source</code> and to forward
 * it to a <code>Sink</code>. This data exchange can be triggered sequentially by a call to
 * <code>proceed</code>, or continously running in a dedicated <code>Thread</code>.
 * <code>Provider</code> is a <code>Runnable</code>, it can be scheduled for execution independently
 * from the object which created it.
 */
public class Provider<E> extends Suspendable implements Runnable
{
    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- fields of the instance ------------------------------------------ */
    /* ----------------------------------------------------------------------------------------- */

    protected Sink<E> sink_;
    protected Source<E> source_;

    public Verbosity verbosity = new Verbosity();

    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- public methods -------------------------------------------------- */
    /* ----------------------------------------------------------------------------------------- */
    public Provider(Source<E> source, Sink<E> sink)
    {
        setSource(source);
        setSink(sink);
    }

    public Sink<E> getSink()
    {
        return sink_;
    }

    public Source<E> getSource()
    {
        return source_;
    }

    /**
     * <code>proceed()</code> waits until an object can be read from the source, then writes it
     * onto the sink.
     * 
     * @throws Exception
     *             if reading from the source or writing onto the sink has failed.
     */
    public void proceed() throws Exception
    {
        if (verbosity.isEnabled())
        {
            System.out.println("Provider.proceed()");
        }

        E value;

        // read from source
        try
        {
            value = source_.read();
        }
        catch (Exception e)
        {
            if (verbosity.isEnabled())
            {
                System.out.println("  Could not read from source " + source_ + e);
            }
            throw e;
        }
        if (verbosity.isEnabled())
        {
            System.out.println("  Read: " + value);
        }

        // discard document if provider is suspended
        if (isSuspended())
        {
            if (verbosity.isEnabled())
            {
                System.out.println("  Provider is suspended: discarding object read");
            }
            return;
        }

        // we do not want to write a null object
        if (value == null)
        {
            if (verbosity.isEnabled())
            {
                System.out.println("  Aborting: the source returned a null object");
            }
            return;
        }

        // write to sink
        try
        {
            sink_.write(value);
        }
        catch (Exception e)
        {
            if (verbosity.isEnabled())
            {
                System.out.println("  Could not write to sink " + sink_);
            }
            throw e;
        }
    }

    @Override
    public void run()
    {
        if (verbosity.isEnabled())
        {
            System.out.println("Provider.run()");
        }

        while (true)
        {
            try
            {
                proceed();
            }

            catch (Exception e)
            {
                // forget about this exception
            }
        }
    }

    public void setSink(Sink<E> sink)
    {
        sink_ = sink;
    }

    public void setSource(Source<E> source)
    {
        source_ = source;
    }

    @Override
    public String toString()
    {
        return "Provider(source= " + source_ + ", sink=" + sink_ + ")";
    }

}
