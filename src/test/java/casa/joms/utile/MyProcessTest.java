/*
 * main runs in its own JVM. It creates a transacted session and a MyProcess on it, publishes two
 * documents, m1 and m2, through the Dodwan pub/sub service, and passes each descriptor to process.
 * It then prints "kept" followed by the payload of each message in the session's commitRecMsgList.
 * The test expects both payloads in publish order.
 */
package casa.joms.utile;

import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import casa.dodwan.docware.Descriptor;
import casa.joms.Connection;
import casa.joms.Session;
import testutil.Node;

/** Messages given to the processor of a transacted session, on a node run by main below. */
public class MyProcessTest
{
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test(timeout = 90000)
    public void transactedSessionKeepsEachMessage() throws Exception
    {
        try (Node node = new Node(dir.getRoot(), "mp", MyProcessTest.class.getName(),
                Arrays.asList("-Ddodwan.dtn_port=8700")))
        {
            // "kept " with its space appears only once at least one payload follows. The line is
            // then matched in full.
            assertTrue(node.await("kept ", 60000));
            assertTrue(node.output().contains("kept m1 m2"));
        }
    }

    public static void main(String[] args) throws Exception
    {
        Session session = (Session) new Connection().createSession(true, Session.AUTO_ACKNOWLEDGE);
        MyProcess process = new MyProcess(session);
        for (String text : new String[] { "m1", "m2" })
        {
            Descriptor desc = new Descriptor();
            // Each descriptor gets a unique id, so m1 and m2 are published as separate documents.
            desc.setUniqueDocumentId();
            DodwanSingleton.getDodwan().pubSubService.publish(desc, text.getBytes());
            process.process(desc);
        }
        String kept = "kept";
        // The messages process handed to the transacted session are read back in list order.
        for (casa.joms.Message msg : session.commitRecMsgList)
            kept += " " + new String(msg.getPayload());
        System.out.println(kept);
        System.exit(0);
    }
}
