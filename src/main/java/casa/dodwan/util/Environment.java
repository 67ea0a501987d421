package casa.dodwan.util;

import casa.dodwan.docware.Descriptor;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The surroundings of a node: its local profile (the patterns of its subscriptions), its
 * neighbours and the addresses they were heard from, the static servers reached by unicast, and
 * the local host.
 */
public class Environment
{
    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- fields of the instance ------------------------------------------ */
    /* ----------------------------------------------------------------------------------------- */

    private Host localHost_;
    private List<Descriptor> localProfile_ = new ArrayList<Descriptor>();
    private Map<String, Host> neighbours_ = new TreeMap<String, Host>();
    private Map<String, InetAddress> addresses_ = new HashMap<String, InetAddress>();
    private Map<String, InetAddress> servers_ = new TreeMap<String, InetAddress>();

    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- constructors ---------------------------------------------------- */
    /* ----------------------------------------------------------------------------------------- */

    public Environment(String localHostId)
    {
        localHost_ = new Host(localHostId);
        localHost_.pid = ProcessHandle.current().pid();
    }

    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- local profile --------------------------------------------------- */
    /* ----------------------------------------------------------------------------------------- */

    public synchronized void addToLocalProfile(Descriptor pattern)
    {
        localProfile_.add(pattern);
    }

    /** @return a copy of the patterns. */
    public synchronized List<Descriptor> getLocalProfile()
    {
        return new ArrayList<Descriptor>(localProfile_);
    }

    /** Removes this very pattern (descriptors are compared by identity). */
    public synchronized void removeFromLocalProfile(Descriptor pattern)
    {
        for (int i = 0; i < localProfile_.size(); i++)
        {
            if (localProfile_.get(i) == pattern)
            {
                localProfile_.remove(i);
                return;
            }
        }
    }

    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- hosts and addresses --------------------------------------------- */
    /* ----------------------------------------------------------------------------------------- */

    public synchronized void addNeighbour(Host host)
    {
        neighbours_.put(host.id, host);
    }

    public synchronized void addNeighbourAddress(String id, InetAddress address)
    {
        addresses_.put(id, address);
    }

    public synchronized void addServer(String id, InetAddress address)
    {
        servers_.put(id, address);
    }

    /** @return the address of a static server, else the address the host was heard from, else null. */
    public synchronized InetAddress getAddress(String id)
    {
        InetAddress address = servers_.get(id);
        return (address != null ? address : addresses_.get(id));
    }

    public Host getLocalHost()
    {
        return localHost_;
    }

    public synchronized Host getNeighbour(String id)
    {
        return neighbours_.get(id);
    }

    /** @return a copy of the neighbours, sorted by id. */
    public synchronized Collection<Host> getNeighbours()
    {
        return new ArrayList<Host>(neighbours_.values());
    }

    /** @return a copy of the ids of the static servers. */
    public synchronized Collection<String> getServers()
    {
        return new ArrayList<String>(servers_.keySet());
    }

    public synchronized void removeNeighbour(String id)
    {
        neighbours_.remove(id);
    }

    public synchronized void removeServer(String id)
    {
        servers_.remove(id);
    }

}
