/*
 * Stores incoming messages in a cache, acting as a sink. It skips any message whose document id is
 * already cached or whose deadline has passed. A message with no deadline is never treated as
 * obsolete, and tracing goes to standard output only when the public verbosity switch is enabled.
 */
package casa.dodwan.cache;

import casa.dodwan.docware.Descriptor;
import casa.dodwan.message.Message;
import casa.dodwan.util.Sink;
import casa.dodwan.util.Verbosity;

import java.util.Date;

public class MessageArchiver implements Sink<Message>
{
    // Construction

    public MessageArchiver(Cache cache)
    {   cache_ = cache;
    }


    // Sink

    public void write(Message message) throws Exception
    {   Descriptor desc = message.getDescriptor();
        // The document id is the cache key, so two messages with the same id count as one document
        // and only the first is kept.
        String key = desc.getDocumentId();
        
        if (verbosity.isEnabled())
            System.out.println("DocumentArchiver.write('"+key+"')");

        // If already in the cache
            if (cache_.contains(key))
            {   if (verbosity.isEnabled())
                    System.out.println("   This document is already in the cache");
                return;
            }

        // Else if obsolete -> do nothing
            Date deadline = desc.getDeadline();
            // Expired means a deadline strictly before now; a deadline equal to the current
            // millisecond is still stored.
            if (deadline!=null && deadline.getTime()<System.currentTimeMillis())
            {   if (verbosity.isEnabled()) System.out.println("  Discarding obsolete document");
                return;
            }

        // Else save it
            cache_.add(message);
    }


    // Private

    protected Cache cache_;


    // Debug methods

    public Verbosity verbosity = new Verbosity();
}
