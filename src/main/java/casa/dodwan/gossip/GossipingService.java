package casa.dodwan.gossip;

import casa.dodwan.cache.Cache;
import casa.dodwan.cache.CacheListener;
import casa.dodwan.cache.CacheService;
import casa.dodwan.config.DodwanEnvironment;
import casa.dodwan.docware.Catalog;
import casa.dodwan.docware.CatalogZipBufferizer;
import casa.dodwan.docware.Descriptor;
import casa.dodwan.docware.Payload;
import casa.dodwan.message.Message;
import casa.dodwan.util.Console;
import casa.dodwan.util.DataFormatting;
import casa.dodwan.util.Environment;
import casa.dodwan.util.Host;
import casa.dodwan.util.Service;
import casa.dodwan.util.Sink;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * The <code>GossipingService</code> moves cached documents between neighbours. Every
 * announce_period it announces this node: its run id (_pid), the keys of its cache (_keys) and,
 * as payload, the patterns of its local profile. From the announce of a neighbour it works out
 * which documents the neighbour lacks and could use, and sends them. A document that enters the
 * cache is sent at once to the neighbours that could use it. Neighbours silent for longer than
 * announce_latency are dropped. In passive_mode the node announces itself but sends no document.
 * <p>
 * Gossip messages have a service type starting with "gossip/" and no document id. Documents go
 * to the group, or by unicast (_rcv) to static servers.
 */
public class GossipingService extends Service implements Sink<Message>, CacheListener
{
    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- constants of the class ------------------------------------------ */
    /* ----------------------------------------------------------------------------------------- */

    public static final String ANNOUNCE = "gossip/announce";
    public static final String TIME = "gossip/time";

    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- fields of the instance ------------------------------------------ */
    /* ----------------------------------------------------------------------------------------- */

    /** The neighbours, the static servers, the local profile and the local host. */
    public Environment environment;

    private CacheService cacheService_;
    private Sink<Message> out_;
    private Console console_ = null;
    private CatalogZipBufferizer catalogBufferizer_ = new CatalogZipBufferizer();
    private Object timer_ = new Object();
    private boolean wakeUp_ = false;

    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- constructors ---------------------------------------------------- */
    /* ----------------------------------------------------------------------------------------- */

    /**
     * @param out
     *            where announces and documents are written (the transmission socket).
     */
    public GossipingService(CacheService cacheService, Environment environment, Sink<Message> out)
    {
        cacheService_ = cacheService;
        this.environment = environment;
        out_ = out;
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                runTimer();
            }
        }, "GossipingService");
        thread.setDaemon(true);
        thread.start();
    }

    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- service --------------------------------------------------------- */
    /* ----------------------------------------------------------------------------------------- */

    @Override
    public Console console()
    {
        if (console_ == null)
        {
            console_ = new GossipingServiceConsole(this);
        }
        return console_;
    }

    @Override
    public void disable()
    {
        if (verbosity.isEnabled())
        {
            System.out.println("GossipingService.disable()");
        }
        if (isEnabled())
        {
            super.disable();
        }
        else if (verbosity.isEnabled())
        {
            System.out.println("  Failure: this service is not enabled");
        }
    }

    @Override
    public void enable()
    {
        if (verbosity.isEnabled())
        {
            System.out.println("GossipingService.enable()");
        }
        if (!isEnabled())
        {
            super.enable();
        }
        else if (verbosity.isEnabled())
        {
            System.out.println("  Failure: this service is already enabled");
        }
    }

    /** Resumes the service and announces this node at once. */
    @Override
    public void resume()
    {
        if (verbosity.isEnabled())
        {
            System.out.println("GossipingService.resume()");
        }
        if (isEnabled())
        {
            super.resume();
            announce();
        }
        else if (verbosity.isEnabled())
        {
            System.out.println("  Failure: this service is disabled");
        }
    }

    @Override
    public void suspend()
    {
        if (verbosity.isEnabled())
        {
            System.out.println("GossipingService.suspend()");
        }
        if (isEnabled())
        {
            super.suspend();
        }
        else if (verbosity.isEnabled())
        {
            System.out.println("  Failure: this service is disabled");
        }
    }

    /** Sets announce_period (in seconds) and starts a new period at once. */
    public void setAnnouncePeriod(long seconds)
    {
        DodwanEnvironment.getInstance().announce_period = seconds;
        synchronized (timer_)
        {
            wakeUp_ = true;
            timer_.notifyAll();
        }
    }

    /**
     * Sends the local time to a host, or to every host with "ANY"; the receiver prints the
     * difference with its own clock.
     */
    public void sendTime(String host)
    {
        Descriptor desc = new Descriptor();
        desc.setServiceType(TIME);
        if (!host.equals("ANY"))
        {
            desc.setAttribute("_rcv", host);
        }
        try
        {
            out_.write(new Message(desc));
        }
        catch (Exception e)
        {
            System.out.println("GossipingService.sendTime(): " + e);
        }
    }

    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- sink: gossip messages received ---------------------------------- */
    /* ----------------------------------------------------------------------------------------- */

    /** Handles the gossip messages; the others are left to the cache. */
    @Override
    public void write(Message message)
    {
        if (!isEnabled() || isSuspended())
        {
            return;
        }
        Descriptor desc = message.getDescriptor();
        String type = desc.getServiceType();
        if (ANNOUNCE.equals(type))
        {
            receiveAnnounce(message);
        }
        else if (TIME.equals(type))
        {
            String rcv = desc.getAttribute("_rcv");
            if (rcv == null || rcv.equals(environment.getLocalHost().id))
            {
                long offset = Long.parseLong(desc.getAttribute("_st")) - System.currentTimeMillis();
                System.out.println("time from " + desc.getAttribute("_sdr") + ": offset " + offset + " ms");
            }
        }
    }

    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- cache listener -------------------------------------------------- */
    /* ----------------------------------------------------------------------------------------- */

    /**
     * A new document: sends it to the neighbours that lack it and whose profile it matches, but
     * not back to the host it came from.
     */
    @Override
    public void add(Descriptor desc)
    {
        if (!isEnabled() || isSuspended() || DodwanEnvironment.getInstance().passive_mode)
        {
            return;
        }
        String key = desc.getDocumentId();
        String sender = desc.getAttribute("_sdr");
        Collection<String> servers = environment.getServers();
        Collection<Host> toGroup = new ArrayList<Host>();
        for (Host host : environment.getNeighbours())
        {
            if (host.id.equals(sender) || host.keys.contains(key) || !isUseful(desc, host))
            {
                continue;
            }
            if (servers.contains(host.id))
            {
                send(key, host.id, host);
            }
            else
            {
                toGroup.add(host);
            }
        }
        if (!toGroup.isEmpty() && send(key, null, null))
        {
            for (Host host : toGroup)
            {
                host.expected = key;
            }
        }
    }

    @Override
    public void cancel(String key)
    {
    }

    @Override
    public void remove(String key)
    {
    }

    @Override
    public void update(Descriptor desc)
    {
    }

    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- private methods ------------------------------------------------- */
    /* ----------------------------------------------------------------------------------------- */

    /** Announces this node to the group, and to each static server. */
    private void announce()
    {
        if (verbosity.isEnabled())
        {
            System.out.println("GossipingService.announce()");
        }
        Host localHost = environment.getLocalHost();
        Descriptor desc = new Descriptor();
        desc.setServiceType(ANNOUNCE);
        desc.setAttribute("_pid", String.valueOf(localHost.pid));
        Set<String> keys = getLocalKeys();
        if (!keys.isEmpty())
        {
            desc.setAttribute("_keys", keys);
        }
        Catalog catalog = new Catalog();
        for (Descriptor pattern : environment.getLocalProfile())
        {
            catalog.add(pattern);
        }
        try
        {
            byte[] payload = catalogBufferizer_.toBuffer(catalog);
            out_.write(new Message(desc, payload));
            for (String id : environment.getServers())
            {
                Descriptor copy = new Descriptor(desc);
                copy.setAttribute("_rcv", id);
                out_.write(new Message(copy, payload));
            }
            localHost.lastAnnounce = System.currentTimeMillis();
        }
        catch (Exception e)
        {
            System.out.println("GossipingService.announce(): " + e);
        }
    }

    /** Drops the neighbours whose last announce is older than announce_latency. */
    private void dropSilentNeighbours()
    {
        long latency = DodwanEnvironment.getInstance().announce_latency * 1000;
        long now = System.currentTimeMillis();
        for (Host host : environment.getNeighbours())
        {
            if (now - host.lastAnnounce > latency)
            {
                if (verbosity.isEnabled())
                {
                    System.out.println("GossipingService: neighbour " + host.id + " is silent");
                }
                environment.removeNeighbour(host.id);
            }
        }
    }

    /** @return a copy of the keys of the cache, cancelled documents included. */
    private Set<String> getLocalKeys()
    {
        Cache cache = cacheService_.cache;
        synchronized (cache)
        {
            return new HashSet<String>(cache.getKeys());
        }
    }

    /** @return true if the document has a payload here and matches a pattern of the host. */
    private boolean isUseful(Descriptor desc, Host host)
    {
        if ("true".equals(desc.getAttribute("_cancelled")))
        {
            return false;
        }
        for (Descriptor pattern : host.profile)
        {
            if (desc.matches(pattern))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Learns a neighbour from its announce, compares its keys with the cache, and sends the
     * documents it could use.
     */
    private void receiveAnnounce(Message message)
    {
        Descriptor desc = message.getDescriptor();
        String id = desc.getAttribute("_sdr");
        if (id == null)
        {
            return;
        }
        Host host = environment.getNeighbour(id);
        if (host == null)
        {
            host = new Host(id);
            environment.addNeighbour(host);
        }
        host.lastAnnounce = System.currentTimeMillis();
        try
        {
            host.pid = Long.parseLong(desc.getAttribute("_pid"));
            host.keys = DataFormatting.splitToSet(desc.getAttribute("_keys"), ",");
            host.profile = catalogBufferizer_.fromBuffer(message.getPayload()).descriptors();
        }
        catch (Exception e)
        {
            System.out.println("GossipingService: invalid announce from " + id + ": " + e);
            return;
        }

        Cache cache = cacheService_.cache;
        Set<String> ours = getLocalKeys();
        Set<String> duplicates = new HashSet<String>();
        Set<String> canProvide = new HashSet<String>();
        Set<String> couldUse = new HashSet<String>();
        for (String key : host.keys)
        {
            (ours.contains(key) ? duplicates : canProvide).add(key);
        }
        for (String key : ours)
        {
            Descriptor d = cache.getDescriptor(key);
            if (!host.keys.contains(key) && d != null && isUseful(d, host))
            {
                couldUse.add(key);
            }
        }
        host.duplicates = duplicates;
        host.canProvide = canProvide;
        host.couldUse = couldUse;
        host.expected = null;

        if (DodwanEnvironment.getInstance().passive_mode)
        {
            return;
        }
        String rcv = environment.getServers().contains(id) ? id : null;
        for (String key : couldUse)
        {
            send(key, rcv, host);
        }
    }

    /** Announces and drops silent neighbours every announce_period, while running. */
    private void runTimer()
    {
        while (true)
        {
            try
            {
                synchronized (timer_)
                {
                    if (!wakeUp_)
                    {
                        timer_.wait(DodwanEnvironment.getInstance().announce_period * 1000);
                    }
                    wakeUp_ = false;
                }
                if (isEnabled() && !isSuspended())
                {
                    dropSilentNeighbours();
                    announce();
                }
            }
            catch (Exception e)
            {
                System.out.println("GossipingService: " + e);
            }
        }
    }

    /**
     * Sends a cached document, to a static server if rcv is set, else to the group.
     *
     * @param host
     *            if not null, the host that now expects the document.
     * @return false if the document or its payload is no longer in the cache.
     */
    private boolean send(String key, String rcv, Host host)
    {
        Cache cache = cacheService_.cache;
        Descriptor desc = cache.getDescriptor(key);
        Payload payload = cache.getPayload(key);
        if (desc == null || payload == null)
        {
            return false;
        }
        if (verbosity.isEnabled())
        {
            System.out.println("GossipingService.send(" + key + ", " + rcv + ")");
        }
        // a copy, since the socket stamps the descriptor it writes
        Descriptor copy = new Descriptor(desc);
        copy.removeAttribute("_rcv");
        if (rcv != null)
        {
            copy.setAttribute("_rcv", rcv);
        }
        try
        {
            out_.write(new Message(copy, payload.getBytes()));
        }
        catch (Exception e)
        {
            System.out.println("GossipingService.send(" + key + "): " + e);
            return false;
        }
        if (host != null)
        {
            host.expected = key;
        }
        return true;
    }

}
