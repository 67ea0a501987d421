/*
 * Builds a Queue whose MessageQueue is stored in the temporary folder. It puts message m1, pairs
 * it with receiver R1 in a DoubleObject under map key 0, then calls trasmit and delete on that
 * map. The queue has no node to publish on, so the transmission is expected to fail and nbMessages
 * to stay 1.
 */
package casa.joms;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import casa.dodwan.docware.Descriptor;
import casa.joms.utile.MessageQueue;

public class QueueTest
{
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** A message whose transmission fails stays in the queue: here the queue has no node to publish on. */
    @Test
    public void failedTransmitKeepsTheMessage() throws Exception
    {
        Queue queue = new Queue("q", false);
        queue.mQueue = new MessageQueue(dir.getRoot());
        Descriptor desc = new Descriptor();
        desc.setDocumentId("m1");
        queue.mQueue.put(new casa.dodwan.message.Message(desc, "hi".getBytes()));
        HashMap<Integer, Queue.DoubleObject> map = new HashMap<Integer, Queue.DoubleObject>();
        map.put(0, queue.new DoubleObject("R1", queue.mQueue.get("m1")));
        queue.trasmit(map);
        // delete runs on the same map after trasmit and must leave a message whose transmission
        // failed.
        queue.delete(map);
        assertEquals(1, queue.mQueue.nbMessages());
    }
}
