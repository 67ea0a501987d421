/*
 * Starts nodes A and B once for the whole class through testutil.Node, with consoles on 8810 and
 * 8811 and both given 8600. The tests drive the nodes with console commands and read what B
 * prints. start waits until each node lists the other in its gossip status, so every test begins
 * with the two as neighbours. The tests share the nodes and their caches, so each uses its own
 * topics and keys.
 */
package casa.dodwan.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import casa.dodwan.message.Message;
import casa.dodwan.message.MessageBufferizer;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testutil.Node;

/**
 * Two nodes A and B started as users start them (casa.joms.admin.AdminToolsTCPConsole, loopback
 * multicast), driven through their TCP consoles. Each test uses topics of its own.
 */
public class TwoNodesTest
{
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static Node a, b;
    private static Node.Console ca, cb;

    @BeforeClass
    public static void start() throws Exception
    {
        a = Node.adminConsole(tmp.getRoot(), "A", 8810, 8600);
        b = Node.adminConsole(tmp.getRoot(), "B", 8811, 8600);
        ca = new Node.Console(8810, 30000);
        cb = new Node.Console(8811, 30000);
        // Repeats g st until the answer holds a row for B, for up to 15 s; that neighbour must be
        // seen on the loopback address.
        assertTrue(ca.poll("g st", "\nB\t", 15000).contains("/127.0.0.1"));
        assertTrue(cb.poll("g st", "\nA\t", 15000).contains("/127.0.0.1"));
    }

    @AfterClass
    public static void stop() throws IOException
    {
        // Consoles close before nodes, and close errors are ignored so that each resource still
        // gets its turn; an entry is null if start stopped part way.
        for (AutoCloseable c : new AutoCloseable[] { ca, cb, a, b })
        {
            try
            {
                if (c != null)
                {
                    c.close();
                }
            }
            catch (Exception e)
            {
            }
        }
    }

    /** Repeats a command until its answer holds text, at most ms; returns the last answer. */
    /** The id of the document of this topic that B printed. */
    private static String printedId(String topic)
    {
        // Finds the first received line in B's output whose descriptor has this topic, then reads
        // the _odocid value from it.
        Matcher m = Pattern.compile("received <descriptor [^\n]*topic=\"" + topic + "\"[^\n]*").matcher(b.output());
        assertTrue(b.output(), m.find());
        Matcher id = Pattern.compile("_odocid=\"([^\"]+)\"").matcher(m.group());
        assertTrue(id.find());
        return id.group(1);
    }

    /** Publishes a document on A; returns the key of the fragment that A cached. */
    private static String publishOnA(String topic, String payload) throws IOException
    {
        // The listing from before the publish lets the new key be told apart.
        String before = ca.command("ca k");
        ca.command("ps p -desc topic=" + topic + " -payload " + payload);
        for (String line : ca.command("ca k").split("\n"))
        {
            // The key is the text after the last tab; a line with no tab gives the whole line,
            // since -1 + 1 is 0.
            String key = line.substring(line.lastIndexOf('\t') + 1);
            // Only lines starting with --:--:-- count, and only if the key was absent before; if
            // none is found, the result is null.
            if (line.startsWith("--:--:--") && !before.contains(key))
            {
                return key;
            }
        }
        return null;
    }

    @Test
    public void publishedDocumentReachesSubscriber() throws Exception
    {
        cb.command("ps a -k k1 -desc topic=news.*");
        ca.command("ps p -desc topic=news1 -payload hello");
        assertTrue(b.await("topic=\"news1\"", 15000));
        String id = printedId("news1");
        // B cached fragment 0 of the document, under the id followed by -0.
        assertTrue(cb.command("ca k").contains(id + "-0"));
        File file = new File(tmp.getRoot(), "news1.txt");
        cb.command("ps sa -k " + id + " -f " + file);
        assertEquals("hello", new String(Files.readAllBytes(file.toPath())));

        ca.command("ps p -desc topic=news2 -payload second");
        assertTrue(b.await("topic=\"news2\"", 15000));

        assertTrue(cb.command("ps rem k1").contains("remove"));
        Node.sleep(2500); // B announces its profile without the pattern
        ca.command("ps p -desc topic=news3 -payload third");
        // A negative cannot be awaited, so the test sleeps and then checks that news3 was never
        // printed.
        Node.sleep(3000);
        assertFalse(b.output().contains("topic=\"news3\""));
    }

    @Test
    public void gossipCommands() throws Exception
    {
        String status = ca.command("g st");
        assertTrue(status, status.contains("(local host)") && status.contains("\nB\t"));
        ca.command("g sen ANY");
        assertTrue(b.await("time from A: offset", 10000));

        ca.command("g a S1 127.0.0.1");
        assertTrue(ca.command("g l").contains("S1\t/127.0.0.1"));
        ca.command("g rem S1");
        assertFalse(ca.command("g l").contains("S1"));

        // a period of 5 s: A's own last announce grows older than 1 s
        ca.command("g set -t 5");
        Node.sleep(2500);
        // The third line of g st is A's own row.
        String local = ca.command("g st").split("\n")[2];
        ca.command("g set -t 1");
        // With a 5 s period, the seventh column of A's row must lie from 2 to 5. The period goes
        // back to 1 before the assertion, so a failure does not leave A announcing slowly for the
        // other tests.
        assertTrue(local, local.matches("A\t\\d+\t--\t--\t--\t--\t[2-5]\t\\(local host\\)"));
    }

    @Test
    public void cacheCommands() throws Exception
    {
        String key = publishOnA("cachejob", "cached");
        assertTrue(ca.command("ca st").contains("Cache: "));
        assertTrue(ca.command("ca sh " + key).contains("topic=\"cachejob\""));
        File file = new File(tmp.getRoot(), "cached.msg");
        ca.command("ca sa " + key + " " + file);
        Message saved = new MessageBufferizer().fromFile(file);
        assertEquals("cached", new String(saved.getPayload()));

        ca.command("ca c " + key);
        // After ca c, the key's row shows 0 just before the key.
        assertTrue(ca.command("ca k").contains("\t0\t" + key));
        ca.command("ca rem " + key);
        assertFalse(ca.command("ca k").contains(key));

        // B loads the cache files of A (a document B does not subscribe to)
        key = publishOnA("cacheload", "loaded");
        assertFalse(cb.command("ca k").contains(key));
        // A's cache files lie under its home at DoDWAN/var/host/A/cache.
        cb.command("ca l " + new File(a.home, "DoDWAN/var/host/A/cache"));
        assertTrue(cb.command("ca k").contains(key));

        ca.command("ca se -c 100000");
        // A size of 100000 shows as 97kB, since 100000 / 1024 is about 97.7; the size is then set
        // back to 0.
        assertTrue(ca.command("ca st").contains("97kB total"));
        ca.command("ca se -c 0");
    }

    @Test
    public void transmissionCommands() throws Exception
    {
        assertTrue(cb.command("t st").contains("isSuspended:false"));
        cb.command("t set -ft 1000");
        assertTrue(cb.command("t st").contains("threshold:1000"));
        cb.command("t set -ft 50000");
        // Leaving and rejoining the group on loopback, then a bare t j that resets, must not print
        // "Failed".
        String leave = cb.command("t l -a " + Node.GROUP + " -i 127.0.0.1");
        String join = cb.command("t j -a " + Node.GROUP + " -i 127.0.0.1");
        String again = cb.command("t j");
        assertTrue(leave + join + again, leave.contains("Attempting to leave group")
                && again.contains("Attempting to reset") && !(leave + join + again).contains("Failed"));

        // suspended, B neither announces itself nor receives
        cb.command("ps a -k k2 -desc topic=suspended");
        // The pause lets B announce its new subscription to A before B is suspended.
        Node.sleep(1500);
        cb.command("t su");
        ca.command("ps p -desc topic=suspended -payload later");
        Node.sleep(3000);
        // A still lists B, and the seventh column of B's row is 3 to 9 after 3 s of suspension.
        assertTrue(ca.command("g st").matches("(?s).*\nB\t\\d+\t\\d+\t\\d+\t\\d\t\\d+\t[3-9]\t.*"));
        assertFalse(b.output().contains("topic=\"suspended\""));
        cb.command("t res");
        // After resume, B receives the document published while it was suspended.
        assertTrue(b.await("topic=\"suspended\"", 10000));

        // t rec: B takes a message file as if it had received it
        String key = publishOnA("received", "file");
        File file = new File(tmp.getRoot(), "received.msg");
        ca.command("ca sa " + key + " " + file);
        assertFalse(cb.command("ca k").contains(key));
        // B never subscribed to this topic, so the key can appear only through t rec.
        cb.command("t rec " + file);
        assertTrue(cb.command("ca k").contains(key));
    }

    @Test
    public void subscriptionForwardsToAnotherAddress() throws Exception
    {
        // Port 0 picks a free loopback port, and the 15 s timeout makes the test fail rather than
        // hang.
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress()))
        {
            socket.setSoTimeout(15000);
            // -a and -p make B forward matching documents as datagrams to this socket.
            cb.command("ps a -k f1 -desc topic=forwarded -a 127.0.0.1 -p " + socket.getLocalPort());
            ca.command("ps p -desc topic=forwarded -payload hello");
            // 65536 bytes can hold any UDP datagram.
            DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
            socket.receive(packet);
            Message m = new MessageBufferizer().fromBuffer(packet.getData(), 0, packet.getLength());
            assertEquals("forwarded", m.getDescriptor().getAttribute("topic"));
            assertEquals("hello", new String(m.getPayload()));
        }
    }

    @Test
    public void publishWithoutDescriptorKeepsServing() throws Exception
    {
        ca.command("ps p -payload x");
        // The error appears in A's output, and ps st still answers afterwards, so the console
        // keeps running.
        assertTrue(a.await("Missing argument: -desc", 5000));
        assertTrue(ca.command("ps st").contains("PubSubService"));
    }
}
