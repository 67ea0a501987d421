/*
 * Builds a node's five services, feeds messages from the transmission service's dispatcher to the
 * cache archiver and to the gossiping service, and drives all the services together under one
 * suspended flag. The constructor's order matters: services that take the cache or the
 * transmission socket are built after them, and wiring is done before any service is enabled.
 * doWait and doNotify let a thread block until it is told to go on.
 */
package casa.dodwan.run;

import casa.dodwan.cache.CacheService;
import casa.dodwan.config.DodwanEnvironment;
import casa.dodwan.crypto.CryptoService;
import casa.dodwan.docware.Descriptor;
import casa.dodwan.gossip.GossipingService;
import casa.dodwan.message.Message;
import casa.dodwan.pubsub.PubSubService;
import casa.dodwan.transmission.TransmissionService;
import casa.dodwan.util.Environment;
import casa.dodwan.util.Service;
import casa.dodwan.util.Sink;
import casa.dodwan.util.StringGenerator;
import casa.dodwan.util.SystemEnvironment;

import java.io.File;

/**
 * A node: creates the services, joins them and starts them. Messages received by the
 * transmission service go to the cache (documents) and to the gossiping service (gossip
 * messages); the gossiping service sends through the transmission socket. The node starts online
 * unless dodwan.start_online is false.
 */
public class Dodwan
{
    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- fields of the instance ------------------------------------------ */
    /* ----------------------------------------------------------------------------------------- */

    public TransmissionService transmissionService;
    public CacheService cacheService;
    public PubSubService pubSubService;
    public GossipingService gossipingService;
    public CryptoService cryptoService;

    /**
     * The order of this array is the order in which enable, resume and suspend reach the services.
     */
    private Service[] services_;
    private boolean isSuspended_;
    /**
     * Once set, this is never cleared, so after one doNotify every later doWait returns at once.
     */
    private boolean notified_ = false;

    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- constructors ---------------------------------------------------- */
    /* ----------------------------------------------------------------------------------------- */

    public Dodwan() throws Exception
    {
        DodwanEnvironment env = DodwanEnvironment.getInstance();
        // The seed joins the host name and the current time, so two nodes, or two runs on one
        // host, get different seeds.
        StringGenerator.setSeed(SystemEnvironment.host + "." + System.currentTimeMillis() + ".");

        transmissionService = new TransmissionService();
        cacheService = new CacheService(new File(env.directory, "cache"));
        Environment environment = new Environment(SystemEnvironment.host);
        pubSubService = new PubSubService(cacheService, new File(env.directory, "pubsub"));
        // Takes the transmission service's suspendable socket, so the transmission service must
        // exist first.
        gossipingService = new GossipingService(cacheService, environment,
                transmissionService.suspendableSocket);
        cryptoService = new CryptoService();
        services_ = new Service[] { transmissionService, cacheService, pubSubService,
                gossipingService, cryptoService };

        // wiring
        cacheService.environment = environment;
        transmissionService.msgSocket.setEnvironment(environment);
        // The dispatcher writes to its sinks in the order they were added, so archiving is tried
        // before the gossiping service sees a message.
        transmissionService.dispatcher.addSink(new Sink<Message>()
        {
            @Override
            public void write(Message message) throws Exception
            {
                Descriptor desc = message.getDescriptor();
                String type = desc.getServiceType();
                // Only messages with a document id, and a service type that is null or outside
                // gossip/, are archived. For example, id d1 with type gossip/digest is skipped
                // here but still reaches the gossiping service through the next sink.
                if (desc.getDocumentId() != null && (type == null || !type.startsWith("gossip/")))
                {
                    cacheService.archiver.write(message);
                }
            }
        });
        transmissionService.dispatcher.addSink(gossipingService);
        cacheService.cache.addListener(gossipingService);

        // start
        for (Service service : services_)
        {
            service.enable();
        }
        // The services are enabled but not resumed, so the node counts as suspended until enable()
        // runs.
        isSuspended_ = true;
        if (env.start_online)
        {
            enable();
        }
    }

    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- public methods -------------------------------------------------- */
    /* ----------------------------------------------------------------------------------------- */

    /** Wakes up the threads blocked in doWait. */
    public synchronized void doNotify()
    {
        notified_ = true;
        notifyAll();
    }

    /** Blocks until doNotify is called. */
    public synchronized void doWait()
    {
        while (!notified_)
        {
            try
            {
                wait();
            }
            catch (InterruptedException e)
            {
                // An interrupt ends the wait without notified_ being set.
                return;
            }
        }
    }

    /** Enables the services that are disabled, and resumes them all. */
    public synchronized void enable()
    {
        // Checking isEnabled lets enable() run again after suspend without enabling a service
        // twice; resume is still called on every service.
        for (Service service : services_)
        {
            if (!service.isEnabled())
            {
                service.enable();
            }
            service.resume();
        }
        isSuspended_ = false;
    }

    public synchronized boolean isSuspended()
    {
        return isSuspended_;
    }

    public synchronized void suspend()
    {
        for (Service service : services_)
        {
            service.suspend();
        }
        isSuspended_ = true;
    }

}
