package casa.dodwan.net;

import casa.dodwan.util.Bufferizer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.List;

/**
 * An <code>InetSocket</code> that can join multicast groups. It remembers the groups it has
 * joined, so that they can all be joined again, for example after a network change.
 */
public class MulticastInetSocket<T> extends InetSocket<T>
{
    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- fields of the instance ------------------------------------------ */
    /* ----------------------------------------------------------------------------------------- */

    private MulticastSocket msocket_;

    /** The groups joined, and their interfaces (null for the default one), at the same index. */
    private List<InetSocketAddress> groups_ = new ArrayList<InetSocketAddress>();
    private List<NetworkInterface> interfaces_ = new ArrayList<NetworkInterface>();

    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- constructors ---------------------------------------------------- */
    /* ----------------------------------------------------------------------------------------- */

    public MulticastInetSocket(InetSocketAddress localSocketAddress, Bufferizer<T> bufferizer)
            throws Exception
    {
        this(new MulticastSocket(localSocketAddress), bufferizer);
    }

    private MulticastInetSocket(MulticastSocket socket, Bufferizer<T> bufferizer)
    {
        super(socket, bufferizer);
        msocket_ = socket;
    }

    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- public methods -------------------------------------------------- */
    /* ----------------------------------------------------------------------------------------- */

    /** Leaves and joins again every group joined so far. */
    public synchronized void joinAgain() throws Exception
    {
        for (int i = 0; i < groups_.size(); i++)
        {
            try
            {
                msocket_.leaveGroup(groups_.get(i), interfaces_.get(i));
            }
            catch (Exception e)
            {
                // not a member any more: join below anyway
            }
            msocket_.joinGroup(groups_.get(i), interfaces_.get(i));
        }
    }

    /** Joins a group on the default interface. */
    public synchronized void joinGroup(InetAddress group) throws Exception
    {
        InetSocketAddress address = new InetSocketAddress(group, 0);
        msocket_.joinGroup(address, null);
        groups_.add(address);
        interfaces_.add(null);
    }

    /**
     * Joins a group on the interface that holds the given address, and sends through that
     * interface from now on.
     */
    public synchronized void joinGroup(InetAddress group, InetAddress interfaceAddress) throws Exception
    {
        InetSocketAddress address = new InetSocketAddress(group, 0);
        NetworkInterface netIf = NetworkInterface.getByInetAddress(interfaceAddress);
        msocket_.joinGroup(address, netIf);
        msocket_.setNetworkInterface(netIf);
        groups_.add(address);
        interfaces_.add(netIf);
    }

    /** Leaves a group on every interface it was joined on. */
    public synchronized void leaveGroup(InetAddress group) throws Exception
    {
        InetSocketAddress address = new InetSocketAddress(group, 0);
        if (!groups_.contains(address))
        {
            msocket_.leaveGroup(address, null);
        }
        while (groups_.contains(address))
        {
            leaveGroup(address, interfaces_.get(groups_.indexOf(address)));
        }
    }

    /** Leaves a group on an interface (null for the default one). */
    public synchronized void leaveGroup(InetSocketAddress group, NetworkInterface netIf) throws Exception
    {
        msocket_.leaveGroup(group, netIf);
        for (int i = 0; i < groups_.size(); i++)
        {
            if (groups_.get(i).equals(group) && (netIf == null || netIf.equals(interfaces_.get(i))))
            {
                groups_.remove(i);
                interfaces_.remove(i);
                return;
            }
        }
    }

    public void setTTL(int ttl) throws Exception
    {
        msocket_.setTimeToLive(ttl);
    }

}
