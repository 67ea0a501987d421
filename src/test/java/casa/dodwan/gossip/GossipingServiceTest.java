/*
 * Tests GossipingService over a CacheService built with null. The service is registered as a
 * listener on the cache, and a Sink stores every outgoing Message in the list sent. Announces are
 * fed in through gossip.write as a zipped catalog of patterns plus a list of keys. The tests then
 * read the neighbour record held by the Environment and the messages sent. DodwanEnvironment
 * fields changed by the tests are restored in tearDown, because the singleton outlives each test.
 */
package casa.dodwan.gossip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import casa.dodwan.cache.CacheService;
import casa.dodwan.config.DodwanEnvironment;
import casa.dodwan.docware.Catalog;
import casa.dodwan.docware.CatalogZipBufferizer;
import casa.dodwan.docware.Descriptor;
import casa.dodwan.message.Message;
import casa.dodwan.util.Environment;
import casa.dodwan.util.Host;
import casa.dodwan.util.Sink;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The rules of gossiping, on a memory cache joined to the service as Dodwan joins them; what the
 * service sends is caught instead of going to the socket.
 */
public class GossipingServiceTest
{
    /**
     * Period and latency are read when the test object is built, so tearDown can put the singleton
     * back as it found it.
     */
    private DodwanEnvironment env = DodwanEnvironment.getInstance();
    private long period = env.announce_period;
    private long latency = env.announce_latency;
    private Environment environment = new Environment("L");
    /**
     * A CopyOnWriteArrayList, because the timer test reads this list while the timer may be adding
     * to it.
     */
    private List<Message> sent = new CopyOnWriteArrayList<Message>();
    private CacheService cacheService;
    private GossipingService gossip;

    @Before
    public void setUp() throws Exception
    {
        // resume still sends one announce at once, which passiveNodeSendsNoDocument counts.
        env.announce_period = 3600; // no timer turn unless a test asks for one
        cacheService = new CacheService(null);
        gossip = new GossipingService(cacheService, environment, new Sink<Message>()
        {
            @Override
            public void write(Message message)
            {
                sent.add(message);
            }
        });
        // Cache additions reach the service only through this listener, and the tests that cache a
        // document rely on it.
        cacheService.cache.addListener(gossip);
        gossip.enable();
        gossip.resume();
    }

    @After
    public void tearDown()
    {
        env.announce_period = period;
        env.announce_latency = latency;
        env.passive_mode = false;
    }

    private void cache(String key, String topic, String sender)
    {
        Descriptor desc = new Descriptor();
        desc.setDocumentId(key);
        desc.setAttribute("topic", topic);
        if (sender != null)
        {
            // _sdr names the host the document came from; without it the document counts as local,
            // and the service does not send a document back to its sender.
            desc.setAttribute("_sdr", sender);
        }
        cacheService.cache.add(new Message(desc, topic.getBytes()));
    }

    /**
     * Builds an announce as a neighbour would send it: _sdr is its id, _keys a comma list of the
     * keys it holds, and the payload a zipped catalog of its profile patterns. The neighbour
     * record that the Environment keeps for that id is returned.
     */
    private Host announce(String id, String keys, String... patterns) throws Exception
    {
        Descriptor desc = new Descriptor();
        desc.setServiceType("gossip/announce");
        desc.setAttribute("_sdr", id);
        desc.setAttribute("_pid", "7");
        if (keys != null)
        {
            desc.setAttribute("_keys", keys);
        }
        Catalog catalog = new Catalog();
        for (String pattern : patterns)
        {
            catalog.add(Descriptor.fromAttributes(pattern));
        }
        gossip.write(new Message(desc, new CatalogZipBufferizer().toBuffer(catalog)));
        return environment.getNeighbour(id);
    }

    private static HashSet<String> set(String... keys)
    {
        return new HashSet<String>(Arrays.asList(keys));
    }

    @Test
    public void announceComparesCachesAndSendsWhatTheNeighbourCouldUse() throws Exception
    {
        cache("d1-0", "a", null);
        cache("d2-0", "a", null);
        cache("d3-0", "b", null);
        cache("d4-0", "a", null);
        // A cancelled entry is neither offered nor sent.
        cacheService.cache.cancel("d4-0");
        sent.clear();

        // N holds d2-0 and x-0 and wants topic a. Of the live local keys, d1-0 and d2-0 match; N
        // already has d2-0, so couldUse is d1-0 and duplicates is d2-0. x-0 is not held locally,
        // so N can provide it.
        Host n = announce("N", "d2-0,x-0", "topic=a");
        assertEquals(set("d1-0"), n.couldUse); // d3-0 does not match, d4-0 is cancelled
        assertEquals(set("d2-0"), n.duplicates);
        assertEquals(set("x-0"), n.canProvide);
        assertEquals("d1-0", n.expected);
        assertEquals(1, sent.size());
        assertEquals("d1-0", sent.get(0).getDescriptor().getDocumentId());
        assertEquals("a", new String(sent.get(0).getPayload()));
        // A neighbour that is not a static server gets the document without _rcv.
        assertNull(sent.get(0).getDescriptor().getAttribute("_rcv"));

        // a static server is sent to by unicast
        environment.addServer("S", InetAddress.getLoopbackAddress());
        sent.clear();
        // S sends no keys, and only d3-0 matches topic b, so d3-0 is sent, addressed to S through
        // _rcv.
        announce("S", null, "topic=b");
        assertEquals(1, sent.size());
        assertEquals("d3-0", sent.get(0).getDescriptor().getDocumentId());
        assertEquals("S", sent.get(0).getDescriptor().getAttribute("_rcv"));
    }

    @Test
    public void newDocumentGoesOnceToTheNeighboursThatCouldUseItButNotBack() throws Exception
    {
        Host n1 = announce("N1", null, "topic=a");
        Host n2 = announce("N2", null, "topic=b");
        Host n3 = announce("N3", null, "topic=a");
        sent.clear();
        cache("d1-0", "a", null);
        // N1 and N3 both want topic a, yet only one message goes out, and both record d1-0 as
        // expected; N2 wants b and records nothing.
        assertEquals(1, sent.size());
        assertEquals("d1-0", n1.expected);
        assertEquals("d1-0", n3.expected);
        assertNull(n2.expected);

        // d2-0 came from N1, so N1's expected stays d1-0, while N3 gets it through a second
        // message.
        cache("d2-0", "a", "N1");
        assertEquals(2, sent.size());
        assertEquals("d1-0", n1.expected);
        assertEquals("d2-0", n3.expected);
    }

    @Test
    public void passiveNodeSendsNoDocument() throws Exception
    {
        // In passive mode the node still takes in announces and works out what N could use, but
        // sends no document, on an announce or on a new cache entry.
        env.passive_mode = true;
        cache("d1-0", "a", null);
        Host n = announce("N", null, "topic=a");
        cache("d2-0", "a", null);
        assertEquals(set("d1-0"), n.couldUse);
        assertEquals(1, sent.size()); // the announce of resume() only
    }

    @Test
    public void timerAnnouncesCacheAndProfileAndDropsSilentNeighbours() throws Exception
    {
        cache("d1-0", "a", null);
        environment.addToLocalProfile(Descriptor.fromAttributes("topic=z"));
        environment.addServer("S", InetAddress.getLoopbackAddress());
        // Moves N's last announce 6000 ms into the past, so the timer turn drops N as silent.
        announce("N", null).lastAnnounce -= 6000;
        env.announce_latency = 5;
        sent.clear();
        gossip.setAnnouncePeriod(3600); // wakes the timer for one turn
        // Polls up to 50 times, every 100 ms, and stops early once two messages have gone out.
        for (int i = 0; i < 50 && sent.size() < 2; i++)
        {
            Thread.sleep(100);
        }

        assertNull(environment.getNeighbour("N"));
        // The first message is the announce; the second is addressed to the static server S
        // through _rcv.
        assertEquals(2, sent.size());
        Descriptor desc = sent.get(0).getDescriptor();
        assertEquals("gossip/announce", desc.getServiceType());
        // _keys lists the cached keys, here only d1-0, and _pid is the id of this JVM's process.
        assertEquals("d1-0", desc.getAttribute("_keys"));
        assertEquals(String.valueOf(ProcessHandle.current().pid()), desc.getAttribute("_pid"));
        // The payload is the local profile as a zipped catalog, here the single topic=z pattern.
        Catalog profile = new CatalogZipBufferizer().fromBuffer(sent.get(0).getPayload());
        assertEquals("z", profile.descriptors().iterator().next().getAttribute("topic"));
        assertEquals("S", sent.get(1).getDescriptor().getAttribute("_rcv"));
    }
}
