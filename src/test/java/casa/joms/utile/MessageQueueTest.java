/*
 * Checks that MessageQueue.get by key synchronizes on the queue's private lock_ object, reached by
 * reflection. While the test thread holds that monitor, a getter calling get("k") must still be
 * blocked after 500 ms. Once the monitor is released the getter is joined, and the 10 s timeout
 * fails the test if get never returns.
 */
package casa.joms.utile;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

import casa.dodwan.docware.Descriptor;
import casa.dodwan.message.Message;

public class MessageQueueTest
{
    /** get by key waits for the queue lock that put and timed get hold. */
    @Test(timeout = 10000)
    public void getByKeyTakesTheQueueLock() throws Exception
    {
        MessageQueue queue = new MessageQueue(null);
        Descriptor desc = new Descriptor();
        desc.setDocumentId("k");
        queue.put(new Message(desc, "x".getBytes()));
        Field field = MessageQueue.class.getDeclaredField("lock_");
        field.setAccessible(true);
        Thread getter = new Thread(() -> {
            try
            {
                queue.get("k");
            }
            catch (Exception e)
            {
            }
        });
        // The getter starts only after the monitor is held, so a getter that skipped the lock
        // would finish within the 500 ms.
        synchronized (field.get(queue))
        {
            getter.start();
            getter.join(500);
            assertTrue(getter.isAlive());
        }
        getter.join();
    }
}
