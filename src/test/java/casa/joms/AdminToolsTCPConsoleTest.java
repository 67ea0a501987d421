/*
 * Starts two admin-console nodes once for the class: jmsA on console port 8820 and jmsB on 8821,
 * both also given 8700. The tests drive them by typing "j" commands over TCP consoles and matching
 * the replies' text. Consoles are opened fresh in connect and closed in disconnect. The nodes and
 * their folder live for the whole class, so names added by one test stay visible to later ones.
 * Effects that cross nodes are checked by polling a command on the other node, or by waiting on a
 * node's accumulated output, with timeouts of up to 30 s.
 */
package casa.joms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testutil.Node;

/**
 * The JMS console program on two nodes, jmsA and jmsB, driven through their "j" consoles as a
 * user does. Each test uses destinations of its own.
 */
public class AdminToolsTCPConsoleTest
{
    /**
     * One folder serves both nodes and every test, and it is removed after stop.
     */
    @ClassRule
    public static TemporaryFolder dir = new TemporaryFolder();

    private static Node nodeA;
    private static Node nodeB;
    private Node.Console a;
    private Node.Console b;

    @BeforeClass
    public static void start() throws IOException
    {
        nodeA = Node.adminConsole(dir.getRoot(), "jmsA", 8820, 8700);
        nodeB = Node.adminConsole(dir.getRoot(), "jmsB", 8821, 8700);
    }

    @AfterClass
    public static void stop()
    {
        nodeA.close();
        nodeB.close();
    }

    /** Consoles of each test, so that one left waiting does not hold up the others. */
    @Before
    public void connect() throws IOException
    {
        a = new Node.Console(8820, 60000);
        b = new Node.Console(8821, 60000);
    }

    @After
    public void disconnect() throws IOException
    {
        a.close();
        b.close();
    }

    /** Adds a destination on jmsA and waits until the JNDI of jmsB lists it under id. */
    private void add(String type, String name, String id) throws IOException
    {
        // The creation reply is checked on jmsA, then jmsB's listing is polled until the id
        // appears with three spaces on each side. The spacing stops a longer name that contains id
        // from matching. Queues are listed as name@jmsA and topics by their bare name.
        assertTrue(a.command("j add -t " + type + " -n " + name).contains("The destination object has been created"));
        assertTrue(b.poll("j ?j", "   " + id + "   ", 30000).contains("   " + id + "   "));
    }

    /** Starts a transaction with command and types its lines, each after its prompt. */
    private static void type(Node.Console console, String command, String... lines) throws IOException
    {
        // answer sends a line and waits for the given prompt text. The first line waits for the
        // transaction's opening prompt, and each typed line waits for the commit prompt that
        // follows it.
        console.answer(command, "for sending thoses messages");
        for (String line : lines)
        {
            console.answer(line, "commit for sending the messages");
        }
    }

    private static void commit(Node.Console console) throws IOException
    {
        // After the published reply, the rest is read up to the prompt, so the console sits at a
        // prompt before its next command.
        console.answer("commit", "Messages have been published");
        console.readToPrompt();
    }

    static int count(String text, String part)
    {
        // The limit -1 keeps trailing empty strings, so an occurrence at the very end still
        // counts, and quote makes part literal; count("a:b:", ":") splits into "a", "b", "" and
        // returns 2.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void namesSpreadThroughJndiUntilTheyExpire() throws IOException
    {
        // A separate console registers a JNDI listener on jmsB. It then reads its own output up to
        // q1@jmsA and expects the listener's update notice there.
        try (Node.Console listener = new Node.Console(8821, 30000))
        {
            assertTrue(listener.command("j listener").contains("The JNDI listener hass been successfully added"));
            add("topic", "news", "news");
            add("queue", "q1", "q1@jmsA");
            assertTrue(listener.readTo("   q1@jmsA").contains("jndiListener::onUpdate(): JNDI namespace has been updated"));
        }

        // A topic with -ttl 0 is logged as added on jmsA, yet jmsA's own listing is expected to
        // leave it out.
        a.command("j add -t topic -n gone -ttl 0");
        assertTrue(nodeA.await("The message: gone has been added to JNDI", 30000));
        assertFalse(a.command("j ?j").contains("gone"));

        // help shows these commands in upper case
        assertTrue(a.command("j stopJ").contains("JNDI has been stopped"));
        // "muted" is added while JNDI is stopped on jmsA, so the listing taken then lacks it.
        // After startJ, jmsB is expected to list it.
        a.command("j add -t topic -n muted");
        String names = a.command("j ?j");
        assertTrue(a.command("j startJ").contains("Jndi has been started"));
        assertFalse(names.contains("muted"));
        assertTrue(b.poll("j ?j", "   muted   ", 30000).contains("   muted   "));
    }

    @Test
    public void topicMessagesReachSubscribers() throws IOException
    {
        add("topic", "news2", "news2");
        // Node output accumulates across tests, so deliveries are counted from this baseline.
        int before = count(nodeB.output(), "Default listener:");
        assertTrue(b.command("j asub -t news2").contains("Asynchronous Subscriber is started now"));
        try (Node.Console subscriber = new Node.Console(8821, 60000))
        {
            // This console blocks on a subscription with selector color=red. The pause before
            // publishing lets that subscription take effect.
            subscriber.answer("j subscribe -t news2 -s color=red", "Waiting ....");
            Node.sleep(1000);
            a.command("j publish -t news2 -p blue1 -s color=blue -ttl 60");
            // without -ttl the message never expires
            a.command("j publish -t news2 -p red1 -s color=red");
            // Only red1 matches the color=red selector, so blue1 must be absent.
            String got = subscriber.readToPrompt();
            assertTrue(got.contains("red1"));
            assertFalse(got.contains("blue1"));
        }
        a.command("j publish -t news2 -p three -n 3 -ttl 60");
        // The file goes into jmsA's home, and the -u argument names it by relative path.
        Files.write(new File(nodeA.home, "body.txt").toPath(), "filebody".getBytes());
        a.command("j publish -t news2 -u body.txt -id X77 -ttl 1");
        // The asub listener on jmsB sees blue1, red1, three copies from -n 3 and the X77 file
        // message: 1 + 1 + 3 + 1 = 6 beyond the baseline.
        assertTrue(nodeB.awaitCount("Default listener:", before + 6, 30000));
        assertTrue(nodeB.output().contains("filebody"));
        assertTrue(nodeB.output().contains("_docid=X77"));
    }

    @Test
    public void transactedPublishWaitsForCommit() throws IOException
    {
        add("topic", "news3", "news3");
        b.command("j asub -t news3");
        int before = count(nodeB.output(), "Default listener:");
        // Two lines are typed but not committed, so after 3 s jmsB's count must be unchanged.
        // After commit it must grow by 2.
        type(a, "j tr_p -t news3", "-p tx1", "-p tx2");
        Node.sleep(3000);
        assertEquals(before, count(nodeB.output(), "Default listener:"));
        commit(a);
        assertTrue(nodeB.awaitCount("Default listener:", before + 2, 30000));
    }

    @Test
    public void queueMessagesReachReceivers() throws IOException
    {
        String q = "q3@jmsA";
        add("queue", "q3", q);
        // The reply wraps the queue name in backslashes, written "\\" in Java.
        assertTrue(b.command("j browse -q " + q).contains("There is no message in \\" + q + "\\ queue"));
        assertTrue(b.command("j send -q " + q + " -p hi1 -id M1").contains("The message has been sent"));
        // The message sent from jmsB is stored on jmsA, the queue's node, so jmsA is polled until
        // M1 exists there.
        assertTrue(a.poll("j ?m -q " + q + " -n M1", "exists", 30000).contains("This message \\M1\\ exists"));
        String browsed = b.command("j browse -q " + q);
        assertTrue(browsed.contains("Message 1:") && browsed.contains("hi1"));
        assertTrue(b.command("j receive -q " + q).contains("hi1"));
        // receive takes the message out of the queue, so the stats show 0.
        assertTrue(a.command("j ?sta -q " + q).contains("0 messages"));

        // an asynchronous receiver on the node of the queue gets every later message
        int before = count(nodeA.output(), "BLABLA: Default listener");
        a.command("j arec -q " + q);
        b.command("j send -q " + q + " -p ar1");
        b.command("j send -q " + q + " -p ar2");
        // ar1 and ar2 each raise the count by one. The transacted tr1 adds a third only after
        // commit.
        assertTrue(nodeA.awaitCount("BLABLA: Default listener", before + 2, 30000));
        type(b, "j tr_s -q " + q, "-p tr1");
        commit(b);
        assertTrue(nodeA.awaitCount("BLABLA: Default listener", before + 3, 30000));
    }

    @Test
    public void queueGivesReceiversOnlyMatchingMessages() throws IOException
    {
        String q = "q4@jmsA";
        add("queue", "q4", q);
        // Two messages with k=a and k=c, neither matching the k=b selector used below.
        a.command("j send -q " + q + " -p ka -s k=a");
        a.command("j send -q " + q + " -p kc -s k=c");
        assertTrue(a.poll("j ?sta -q " + q, "2 messages", 30000).contains("2 messages"));
        try (Node.Console waiting = new Node.Console(8820, 60000))
        {
            // Rb waits with selector k=b. Rall has no selector and takes one of the two messages.
            waiting.answer("j receive -q " + q + " -n Rb -s k=b", "Waiting ....");
            assertTrue(a.poll("j ?rec -q " + q + " -n Rb", "exists", 30000).contains("This queue receiver \\Rb\\ exists"));
            assertTrue(a.command("j receive -q " + q + " -n Rall").contains("Message payload:"));
            // the message left does not match Rb, which still waits
            assertTrue(a.command("j ?sta -q " + q).contains("1 messages, 1 queue receivers"));
        }
    }

    @Test
    public void consoleCommandsAnswer() throws IOException
    {
        add("topic", "news5", "news5");
        b.command("j asub -t news5");
        // listj and listd on jmsB show the subscription made by asub. delete -n removes it from
        // listd.
        assertTrue(b.command("j listj").contains("DESTINATION_ID=\"news5\""));
        assertTrue(b.command("j listd").contains("Descriptor id: news5"));
        assertTrue(b.command("j delete -n news5").contains("The subscription has been deleted successfully"));
        assertFalse(b.command("j listd").contains("news5"));
        // Leaving out -t makes publish reply with the ArgumentNotFoundException text naming -t.
        assertTrue(a.command("j publish -p x").contains("ArgumentNotFoundException: -t"));
        assertTrue(a.command("j -J").contains("This host will not relay JOMS messages"));
        assertTrue(a.command("j +J").contains("This host acts now as a relay agents"));
        assertTrue(a.command("j startD").contains("Dodwan has been started"));
        assertTrue(a.command("j about").contains("Good luck"));
        assertTrue(a.command("j nonsense").contains("Wrong command"));
    }
}
