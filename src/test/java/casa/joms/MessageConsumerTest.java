/*
 * The JUnit test launches this class's main in a separate JVM and asserts on the lines it prints.
 * main builds a non-transacted session with a consumer and a producer on topic "idle". It prints a
 * marker when send or commit throws JMSException, then prints what a 500 ms receive and
 * receiveNoWait return. The test waits for "nowait null", the last line printed, before checking
 * the earlier ones.
 */
package casa.joms;

import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testutil.Node;

/** A consumer and a producer on a node of their own, run by main below. */
public class MessageConsumerTest
{
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test(timeout = 90000)
    public void timeoutsAndFailuresReachTheCaller() throws Exception
    {
        try (Node node = new Node(dir.getRoot(), "mc", MessageConsumerTest.class.getName(),
                Arrays.asList("-Ddodwan.dtn_port=8700")))
        {
            assertTrue(node.await("nowait null", 60000));
            String out = node.output();
            assertTrue(out.contains("timed null"));
            assertTrue(out.contains("send refused"));
            assertTrue(out.contains("commit refused"));
        }
    }

    public static void main(String[] args) throws Exception
    {
        Connection connection = new Connection();
        Session session = (Session) connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        Topic topic = new Topic("idle");
        MessageConsumer consumer = (MessageConsumer) session.createConsumer(topic);
        MessageProducer producer = (MessageProducer) session.createProducer(topic);
        connection.start();
        try
        {
            // Priority 10 lies outside the JMS range of 0 to 9, and the test expects the send to
            // be refused.
            producer.send(session.createTextMessage("x"), DeliveryMode.PERSISTENT, 10, 0);
        }
        catch (JMSException e)
        {
            System.out.println("send refused");
        }
        try
        {
            // The session is not transacted, so commit on its producer is expected to be refused.
            producer.commit();
        }
        catch (JMSException e)
        {
            System.out.println("commit refused");
        }
        // No message was sent, so both receives are expected to give null. The exit ends the
        // separate JVM.
        System.out.println("timed " + consumer.receive(500));
        System.out.println("nowait " + consumer.receiveNoWait());
        System.exit(0);
    }
}
