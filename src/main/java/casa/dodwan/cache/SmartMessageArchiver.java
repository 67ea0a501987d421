package casa.dodwan.cache;

import casa.dodwan.config.DodwanEnvironment;
import casa.dodwan.docware.Descriptor;
import casa.dodwan.message.Message;

import java.util.Date;
import java.util.Iterator;

/** Archive a document received by the daemon in compliance with cache capacity, that is <em>cache_capacity</em>.
  * cache_capacity is an optional field of properties. 
  */

public class SmartMessageArchiver extends MessageArchiver
{
    // Construction

    public SmartMessageArchiver(Cache cache) { super(cache); }

    
    /** Remove documents until the payloads fit in the specified size */
    public void reduceCache(long targetSize) throws Exception
    {   
        while (cache_.getPayloadsSize()>targetSize)
        {   String key = selectRemovableDocument();
            if (key == null) return;
            cache_.remove(key);
        }
        if (verbosity.isEnabled())
            System.out.println("  Now "+cache_.getNbElements()+" in cache");
    }

    /** Select the oldest document having deadline*/
    public String selectRemovableDocument()
    {   // Select candidates
            cache_.getNbElements();
            Iterator<String> it = cache_.getKeys().iterator();
            if (!it.hasNext()) return null;

        // Select the oldest
            String old_key = null;
            Date old_date = new Date(); // Initialize to now
            while (it.hasNext())
            {   String key = it.next();
                Descriptor desc = cache_.getDescriptor(key);
                Date deadline = desc.getDeadline();
                if (deadline!=null)
                {   Date date = desc.getDate();
                    if (old_date.compareTo(date)>0)
                    {   old_key = key;
                        old_date = date;
                    }
                }
            }
            String result = old_key;

        // Debug
            if (verbosity.isEnabled())
                System.out.println("  Selecting doc="+result+")");

        return result;
    }

    /** Archive the document contained in the specified message in compliance with cache capacity
    */

  
    public void write(Message message) throws Exception
    {   long capacity = DodwanEnvironment.getInstance().cache_capacity;
    	Descriptor desc = message.getDescriptor();
    	String key = desc.getDocumentId();
        
        // If already in the cache then stop
            if (cache_.contains(key))
            {   
            	return;
            }
            
        // Else if obsolete -> do nothing
            Date deadline = desc.getDeadline();
            if (deadline!=null && deadline.getTime()<System.currentTimeMillis())
            {   if (verbosity.isEnabled())
            		System.out.println("  Discarding obsolete document");
            	return;
            }
            
            // Else save msg that does not exceed cache capacity
                if (capacity <= 0)
                {   cache_.add(message);
                    return;
                }
                long msgSize = message.getPayload().length;
                long curSize = cache_.getPayloadsSize();
                if (msgSize > capacity)
                    return;
            long required = (msgSize - capacity + curSize);
            if (required > 0)
            {   reduceCache(capacity - msgSize);
                // No more documents can be removed: the message does not fit
                if (cache_.getPayloadsSize() > capacity - msgSize)
                    return;
            }
            cache_.add(message);
    }
}
