package casa.dodwan.net;

import casa.dodwan.util.Bufferizer;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * An <code>InetSocket</code> carries one object per UDP datagram, encoded and decoded by a
 * <code>Bufferizer</code>.
 */
public class InetSocket<T>
{
    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- fields of the instance ------------------------------------------ */
    /* ----------------------------------------------------------------------------------------- */

    /** The source address of the last datagram that came back from this host itself. */
    public InetAddress echoAddress = null;

    protected DatagramSocket socket_;
    protected Bufferizer<T> bufferizer_;

    private byte[] buffer_ = new byte[65536];
    private InetAddress lastRcvAddress_ = null;

    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- constructors ---------------------------------------------------- */
    /* ----------------------------------------------------------------------------------------- */

    public InetSocket(InetSocketAddress localSocketAddress, Bufferizer<T> bufferizer) throws Exception
    {
        this(new DatagramSocket(localSocketAddress), bufferizer);
    }

    protected InetSocket(DatagramSocket socket, Bufferizer<T> bufferizer)
    {
        socket_ = socket;
        bufferizer_ = bufferizer;
    }

    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- public methods -------------------------------------------------- */
    /* ----------------------------------------------------------------------------------------- */

    public void close()
    {
        socket_.close();
    }

    /** @return the source address of the last datagram read. */
    public InetAddress lastRcvAddress()
    {
        return lastRcvAddress_;
    }

    /**
     * Blocks until a datagram arrives and decodes it.
     *
     * @throws Exception
     *             if the socket fails or the datagram cannot be decoded.
     */
    public T read() throws Exception
    {
        DatagramPacket packet = new DatagramPacket(buffer_, buffer_.length);
        socket_.receive(packet);
        lastRcvAddress_ = packet.getAddress();
        return bufferizer_.fromBuffer(packet.getData(), packet.getOffset(), packet.getLength());
    }

    public void write(InetAddress address, int port, T value) throws Exception
    {
        write(new InetSocketAddress(address, port), value);
    }

    public synchronized void write(InetSocketAddress socketAddress, T value) throws Exception
    {
        byte[] buffer = bufferizer_.toBuffer(value);
        socket_.send(new DatagramPacket(buffer, buffer.length, socketAddress));
    }

}
