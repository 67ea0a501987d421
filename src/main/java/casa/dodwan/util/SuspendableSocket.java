/*
 * Wraps a two-way socket so that, while it is suspended, written values are dropped and values
 * read are consumed and thrown away. Reading keeps pulling from the underlying socket until a
 * value arrives at a moment when the socket is not suspended, so read blocks across a suspension
 * rather than returning early.
 */
package casa.dodwan.util;

public class SuspendableSocket<DOCTYPE> extends Suspendable implements Socket<DOCTYPE>
{
    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- fields of the instance ------------------------------------------ */
    /* ----------------------------------------------------------------------------------------- */

    public Verbosity verbosity = new Verbosity();

    private Socket<DOCTYPE> socket_;

    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- public methods -------------------------------------------------- */
    /* ----------------------------------------------------------------------------------------- */

    public SuspendableSocket(Socket<DOCTYPE> socket, boolean isSuspended) throws Exception
    {
        socket_ = socket;
        isSuspended_ = isSuspended;
    }

    @Override
    public DOCTYPE read() throws Exception
    {
        DOCTYPE value = null;

        // we read from the socket until the socket is no longer suspended
        do
        {
            // The flag is tested after each read: a value is returned only if the socket is not
            // suspended at that moment; otherwise it is dropped and another read begins.
            value = socket_.read();

            if (verbosity.isEnabled())
            {
                System.out.println("SuspendableSocket.read(): '" + value);
                if (isSuspended_)
                {
                    System.out.println("  Discarding this document: socket is suspended...");
                }
            }
        }
        while (isSuspended_);

        // A null returned by the underlying socket while not suspended is passed straight back to
        // the caller.
        return value;
    }

    @Override
    public String toString()
    {
        return "SuspendableSocket(isSuspended=" + isSuspended_ + ", socket=" + socket_ + ")";
    }

    @Override
    public void write(DOCTYPE value) throws Exception
    {
        if (verbosity.isEnabled())
        {
            System.out.println("SuspendableSocket.write(): " + value);
            if (isSuspended_)
            {
                System.out.println("  Discarding this document: socket is suspended...");
            }
        }

        // Unlike read, write does not wait: a suspended write returns at once and the value is
        // lost.
        if (!isSuspended_)
        {
            socket_.write(value);
        }
    }

}
