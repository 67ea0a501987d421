/*
 * Runs each demo's main in a JVM of its own through testutil.Node, all with
 * -Ddodwan.dtn_port=8700. It checks the text each demo prints and, for some, the files left under
 * its host folder. The helper run waits for a marker text and returns the node after
 * try-with-resources has closed it, so callers can still read its output and home. The second test
 * keeps an admin-console node, its console and the AsynSubscriber demo open together, and
 * publishes to the demo through the console.
 */
package casa.joms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testutil.Node;

/**
 * The main() demos of the JMS layer, each run in a JVM of its own on loopback settings.
 */
public class DemosTest
{
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** Runs mainClass as host until it prints text, at most 30 s; returns the node, closed. */
    private Node run(String host, String mainClass, String text, String... args) throws IOException
    {
        // Each host name gets its own folder under the temporary root. Running the same host name
        // twice reuses that folder.
        try (Node node = new Node(dir.getRoot(), host, mainClass, Arrays.asList("-Ddodwan.dtn_port=8700"), args))
        {
            // a demo that ends soon may end before await reads its output
            assertTrue(mainClass + ":\n" + node.output(), node.await(text, 30000) || node.output().contains(text));
            return node;
        }
    }

    @Test
    public void demosRun() throws Exception
    {
        run("demoM", "casa.joms.Message", "SEQ=\"STRING:First\"");
        run("demoC", "casa.joms.configuration.Configuration", "false");
        run("demoJ", "casa.joms.jndi.Context", "[1, 2]");
        run("demoF", "casa.joms.future.FutureMessage", "The object with the reference: kader is started");

        // a publish without -ttl is sent, and so logged
        Node publisher = run("demoP", "casa.joms.basic.Publisher", "okkkkkkkkkkkkkkkkkk", "-p", "hello");
        // The publisher is expected to log the operation under its home at
        // joms.operations/test/demoPS, in a line containing TOPIC-.
        File log = new File(publisher.home, "joms.operations/test/demoPS");
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("TOPIC-"));

        run("demoS", "casa.joms.basic.Subscriber", "Waiting ....");
        try (Node node = new Node(dir.getRoot(), "demoT", "casa.joms.basic.TransactedPublisher",
                Arrays.asList("-Ddodwan.dtn_port=8700")))
        {
            // The transacted demo reads lines from its input: after its prompt, one payload line
            // is typed, then commit.
            assertTrue(node.await("commit \\ for sending", 30000));
            node.type("-p one");
            node.type("commit");
            assertTrue(node.output(), node.await("Messages have been published", 30000));
        }

        // The first run, given "one", must exit with status 0. The second run under the same host,
        // with no arguments, is expected to print that entry's _docid, so the queue persists in
        // the host folder between runs.
        try (Node node = new Node(dir.getRoot(), "demoQ", "casa.joms.utile.MessageQueue",
                Arrays.asList("-Ddodwan.dtn_port=8700"), "one"))
        {
            assertEquals(0, node.waitFor(30000));
        }
        run("demoQ", "casa.joms.utile.MessageQueue", "_docid=\"one\"");

        // The input file is written under demoD's folder before the demo starts, and the demo is
        // expected to print 61 on a line of its own.
        File durations = new File(dir.getRoot(), "demoD/joms.operations/Android_Test/duration");
        durations.getParentFile().mkdirs();
        Files.write(durations.toPath(), "1000 add M_1 M_2\n62000 rem M_1 M_2 61\n".getBytes());
        Node duration = run("demoD", "casa.joms.utile.TransmitionDuration", "Mission accomplished");
        assertTrue(duration.output().contains("\n61\n"));
    }

    /** The asynchronous subscriber demo stays up and prints each message published on jdoe. */
    @Test
    public void asynSubscriberPrintsMessagesUntilStopped() throws Exception
    {
        try (Node node = Node.adminConsole(dir.getRoot(), "demoN", 8822, 8700);
                Node.Console console = new Node.Console(8822, 60000);
                Node demo = new Node(dir.getRoot(), "demoA", "casa.joms.basic.AsynSubscriber",
                        Arrays.asList("-Ddodwan.dtn_port=8700")))
        {
            assertTrue(console.command("j add -t topic -n jdoe").contains("has been created"));
            assertTrue(demo.output(), demo.await("Asynchronous Subscriber is started now", 30000));
            // -n 2 publishes two messages. The demo must print two deliveries and still be running
            // afterwards.
            console.command("j publish -t jdoe -p x -n 2 -ttl 60");
            assertTrue(demo.output(), demo.awaitCount("Default listener:", 2, 30000));
            assertTrue(demo.isAlive());
        }
    }
}
