/*
 * Starts a PubSubService twice on the same pubsub folder, each time with a new CacheService. Each
 * run subscribes to topic=h and publishes a document with id h.1. The callback must fire only on
 * the first run, so the history kept in the folder must outlive the service.
 */
package casa.dodwan.pubsub;

import static org.junit.Assert.assertEquals;

import casa.dodwan.cache.CacheService;
import casa.dodwan.docware.Descriptor;
import casa.dodwan.util.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The reception history of a node, kept in its pubsub directory. */
public class ReceptionHistoryTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void documentIsDeliveredOncePerNodeAcrossRestarts() throws Exception
    {
        File dir = tmp.newFolder("pubsub");
        final List<String> delivered = new ArrayList<String>();
        Descriptor doc = Descriptor.fromAttributes("topic=h");
        doc.setDocumentId("h.1");
        for (int run = 0; run < 2; run++)
        {
            CacheService cacheService = new CacheService(null);
            cacheService.environment = new Environment("L");
            PubSubService pubSub = new PubSubService(cacheService, dir);
            pubSub.enable();
            pubSub.resume();
            pubSub.addSubscription("k", Descriptor.fromAttributes("topic=h"), d -> delivered.add(d.getDocumentId()));
            // Each run publishes a new Descriptor built from doc, with the same id h.1.
            pubSub.publish(new Descriptor(doc), "x".getBytes());
        }
        assertEquals(Arrays.asList("h.1"), delivered);
    }
}
