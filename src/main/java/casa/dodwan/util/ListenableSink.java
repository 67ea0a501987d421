/*
 * Forwards each written value first to every registered listener and then to a wrapped sink, so
 * observers see a stream without changing where it goes. The wrapped sink can be replaced at any
 * time with setSink, or left null, in which case only the listeners receive values.
 */
package casa.dodwan.util;

public class ListenableSink<DOCTYPE> extends Listenable<SinkListener<DOCTYPE>> implements Sink<DOCTYPE>
{

    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- instance fields --------------------------------------------------- */
    /* ----------------------------------------------------------------------------------------- */

    private Sink<DOCTYPE> sink_ = null;

    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- public method --------------------------------------------------- */
    /* ----------------------------------------------------------------------------------------- */

    public ListenableSink(Sink<DOCTYPE> sink) throws Exception
    {
        sink_ = sink;
    }

    public void setSink(Sink<DOCTYPE> sink)
    {
        sink_ = sink;
    }

    @Override
    public void write(DOCTYPE value) throws Exception
    {
        // invoke listeners
        for (SinkListener<DOCTYPE> listener : getListeners())
        {
            // Listeners run before the sink; an exception from any listener propagates and skips
            // both the remaining listeners and the sink write.
            listener.write(value);
        }

        // write to sink
        if (sink_ != null)
        {
            sink_.write(value);
        }
    }

}
