/*
 * main runs in a separate JVM started by the test and prints one line for each way
 * FutureMessage.get can end. "get cancelled" is printed when cancel(true) stops a waiting get,
 * "timed out" when a timed get has no answer, and "failed" when the answer's payload file is gone.
 * main registers a receiver and an answer with the process-wide MediatorSingleton. The test waits
 * for "failed", printed last, then checks the other two lines.
 */
package casa.joms.future;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import casa.dodwan.docware.Descriptor;
import casa.joms.configuration.Configuration;
import testutil.Node;

/** Futures on a node of their own, run by main below. */
public class FutureMessageTest
{
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test(timeout = 90000)
    public void getEndsOnCancelTimeoutAndFailure() throws Exception
    {
        try (Node node = new Node(dir.getRoot(), "fm", FutureMessageTest.class.getName(),
                Arrays.asList("-Ddodwan.dtn_port=8700")))
        {
            assertTrue(node.await("failed", 60000));
            String out = node.output();
            assertTrue(out.contains("get cancelled"));
            assertTrue(out.contains("timed out"));
        }
    }

    public static void main(String[] args) throws Exception
    {
        Object lock = new Object();
        FutureMessage waiting = new FutureMessage("w", lock);
        Descriptor none = new Descriptor();
        none.setAttribute("DESTINATION_ID", "none");
        // The receiver "w" shares lock with the waiting future and has a callback that does
        // nothing.
        MediatorSingleton.getInstance().addReceiverDescriptor("w", "w", none, none, lock, d -> { });
        Thread getter = new Thread(() -> {
            try
            {
                waiting.get();
            }
            catch (CancellationException e)
            {
                System.out.println("get cancelled");
            }
            catch (Exception e)
            {
            }
        });
        getter.start();
        // main polls every 50 ms until the future's state reads 1, then waits 300 ms more before
        // cancel(true).
        while (waiting.getState() != 1)
            Thread.sleep(50);
        Thread.sleep(300);
        waiting.cancel(true);
        // The join is bounded at 5 s, so a get that ignores the cancel does not hold up the rest
        // of main.
        getter.join(5000);
        try
        {
            // Nothing answers "t", so this 200 ms get is expected to throw TimeoutException.
            new FutureMessage("t", new Object()).get(200, TimeUnit.MILLISECONDS);
        }
        catch (TimeoutException e)
        {
            System.out.println("timed out");
        }
        // an answer whose payload is lost
        MediatorSingleton.getInstance().addAnswer("f", new casa.dodwan.message.Message(none, "x".getBytes()));
        // The answer is registered first, then its stored payload file under the super dir is
        // deleted. get is expected to report this as ExecutionException.
        new File(Configuration.getSuperDir(), "mediator/payload/f").delete();
        try
        {
            new FutureMessage("f", new Object()).get();
        }
        catch (ExecutionException e)
        {
            System.out.println("failed");
        }
        System.exit(0);
    }
}
