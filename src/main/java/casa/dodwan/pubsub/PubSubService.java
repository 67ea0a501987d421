/*
 * Links subscriptions to the cache. The service registers as a cache listener, and each descriptor
 * added to the cache while it runs goes to a Dispatcher whose sinks are the subscriptions'
 * MessageReceivers. Subscriptions are kept by key in map_ and as sinks in receivers_, and their
 * patterns are added to the environment's local profile. Publishing stores the payload in the
 * cache through MessageSAR, then tells eventDispatcher_, whose listeners include the optional
 * ReceptionHistory. The service starts suspended, so publish and add do nothing until resume is
 * called on an enabled service.
 */
package casa.dodwan.pubsub;

import casa.dodwan.cache.CacheListener;
import casa.dodwan.cache.CacheService;
import casa.dodwan.config.DodwanEnvironment;
import casa.dodwan.docware.Descriptor;
import casa.dodwan.message.MessageReceiver;
import casa.dodwan.message.MessageSAR;
import casa.dodwan.util.Console;
import casa.dodwan.util.Dispatcher;
import casa.dodwan.util.Logger;
import casa.dodwan.util.Processor;
import casa.dodwan.util.Service;

import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PubSubService 
extends Service
implements CacheListener
{
    private Console                console_ = null;
    private CacheService           cacheService_;
    /**
     * receivers_ and map_ hold the same receivers: addSubscription adds to both and
     * removeSubscription removes from both.
     */
    private Dispatcher<Descriptor>  receivers_ = new Dispatcher<Descriptor>();
    private Map<String,MessageReceiver> map_ = new HashMap<String,MessageReceiver>();
    private PubSubEventDispatcher eventDispatcher_ = new PubSubEventDispatcher();
    /**
     * Stays null when no path is given; the already-received checks in add and addSubscription are
     * then skipped.
     */
    private ReceptionHistory       history_ = null;

    public PubSubService(CacheService cacheServ, File path) 
    throws Exception
    {
	// Starting suspended means nothing is published or dispatched until resume is called.
	super.suspend();
	cacheService_ = cacheServ;
	// Registering here lets the cache call back into add, update, remove and cancel below.
	cacheService_.cache.addListener(this);
	if (path != null) {
	    if (!path.exists()) {
		path.mkdirs();
	    }
	    // The history is also a listener of this service's events, and it is queried by original
	    // document id to skip documents seen before.
	    history_ = new ReceptionHistory(new File(path,"history"));
	    addListener(history_);
	}
    }

    public void addListener(PubSubListener listener)
    {
	eventDispatcher_.addListener(listener);
    }

    public void removeListener(PubSubListener listener)
    {
	eventDispatcher_.removeListener(listener);
    }

    public void addSubscription(String key, Descriptor pattern,
	Processor<Descriptor> processor)
    {
	// A duplicate key changes nothing: the first subscription stays and only a message is printed.
	if (map_.containsKey(key)) {
	    System.out.println("The key "+key+", is already registered.");
	    return;
	}

	if (verbosity.isEnabled()) {
	    System.out.println("PubSubService.addSubscriber(" + 
			       key     + ", " +
			       pattern + ", " + 
			       processor + ")");
	}

	try {
	    // The pattern joins the local profile even when processor is null, but nothing is then
	    // stored under key.
	    cacheService_.environment.addToLocalProfile(pattern);
	    if (processor != null) {
		MessageReceiver receiver = new MessageReceiver(pattern, processor, eventDispatcher_);
		map_.put(key, receiver);
		receivers_.addSink(receiver);
		
		// Cached documents that already match the pattern are replayed to the new receiver at
		// once, unless the history holds their original document id, so a late subscriber still
		// gets earlier documents.
		Collection<String> keys = cacheService_.cache.getKeys(pattern);
		for (String k : keys) {
		    Descriptor desc = cacheService_.cache.getDescriptor(k);
		    if (desc != null) {
			String           docId = desc.getOriginalDocumentId();
			if (history_ == null || !history_.contains(docId)) {
			    receiver.write(desc);
			}
		    }
		}
	    
	    }
	}
	catch(Exception e) {
	    System.out.println(e);
	}
    }

    public void removeSubscription(String key)
    {
	if (verbosity.isEnabled()) {
	    System.out.println("PubSubService.removeSubscription(" + key + ")");
	}
	MessageReceiver recv = map_.get(key);
	if (recv == null) 
	    return;
	
	// The pattern is taken from the stored receiver so the same profile entry that was added is
	// removed.
	Descriptor pattern = recv.getPattern();

	cacheService_.environment.removeFromLocalProfile(pattern);
	receivers_.removeSink(recv);
	map_.remove(key);
    }

    public void publish(Descriptor desc, byte[] buffer)
    throws Exception
    {
	if (verbosity.isEnabled()) {
	    System.out.println("PubSubService.publish()");
	}

	if (isSuspended()) {
	  if (verbosity.isEnabled()) {
	    System.out.println("  This service is suspended. Aborting...");
	  }
	  return;
	}

	//check max payload
 	int max_payload = DodwanEnvironment.getInstance().max_payload_size;
	// A limit of zero or less means no limit. With max 1000 and a 1500-byte buffer, the message is
	// printed and publish returns without throwing.
	if (max_payload > 0) {
	    int size = buffer.length;
	    if (size > max_payload) {
	      System.out.println("PubSubService.publish(msg): discarding message because its payload is too long ("+size + " > max="+max_payload+")");
	      return;
	    }
	}

	long lifetime = desc.getLifetime();
	// -1 means no lifetime. With a lifetime of 60000 and no deadline, the deadline becomes now
	// plus 60 seconds; "_ltime" is removed either way.
	if (lifetime!=-1L) {
	  Date deadline = desc.getDeadline();
	  if (deadline==null) {
	    long now = System.currentTimeMillis();
	    desc.setDeadline(new Date(now + lifetime));
	  }
	  desc.removeAttribute("_ltime");
	}
	
	Logger.log("pubsub","> publish(id=" + desc.getDocumentId() + ")");

	try {
	  // MessageSAR stores the payload in the cache, fragmenting above fragmentation_threshold.
	  // Listeners are notified only if that succeeds; failures are printed and rethrown to the
	  // caller.
	  MessageSAR.publish(desc, buffer, DodwanEnvironment.getInstance().fragmentation_threshold, cacheService_.cache);
	  eventDispatcher_.publish(desc);
	}
	catch(Exception e) {
	  e.printStackTrace();
	  throw e;
	}
    }

    public void publish(Descriptor desc, File file)
    throws Exception
    {
	if (verbosity.isEnabled()) {
	    System.out.println("PubSubService.publish()");
	}

	if (isSuspended()) {
	  if (verbosity.isEnabled()) {
	    System.out.println("  This service is suspended. Aborting...");
	  }
	  return;
	}

	//check file
	if (!file.exists()) {
	  // A missing file is reported and ignored rather than thrown, unlike a failure in MessageSAR
	  // below.
	  System.out.println("PubSubService.publish(desc, file): file does not exist");
	  return;
	}
	//check max payload
	int size = (int)file.length();
 	int max_payload = DodwanEnvironment.getInstance().max_payload_size;
	if (max_payload > 0) {
	    if (size > max_payload) {
	      System.out.println("PubSubService.publish(msg): discarding message because its payload is too long ("+size + " > max="+max_payload+")");
	      return;
	    }
	}

	long lifetime = desc.getLifetime();
	if (lifetime!=-1L) {
	  Date deadline = desc.getDeadline();
	  if (deadline==null) {
	    long now = System.currentTimeMillis();
	    desc.setDeadline(new Date(now + lifetime));
	  }
	  desc.removeAttribute("_ltime");
	}
	
	Logger.log("pubsub","> publish(id=" + desc.getDocumentId() + ")");

	try {
	  MessageSAR.publish(desc, file, DodwanEnvironment.getInstance().fragmentation_threshold, cacheService_.cache);
	  // Listeners hear of the publication only after the file has been stored in the cache.
	  eventDispatcher_.publish(desc);
	}
	catch(Exception e) {
	  e.printStackTrace();
	  throw e;
	}
    }

    public Console console() {
	// Built on first request and reused afterwards.
	if (console_ == null) {
	    console_ = new PubSubServiceConsole(this);
	}
	return console_;
    }

    public Set<String> getKeys()
    {
      // This is the map's own key view, not a copy, so it follows later subscription changes.
      return map_.keySet();
    }
    
    public Set<String> getKeys(Descriptor pattern)
    {
      Set<String> result = new HashSet<String>();
      for (String key : map_.keySet()) {
	MessageReceiver recv = getReceiver(key);
	// Each receiver's pattern is matched against the given descriptor, in that direction.
	if (recv.getPattern().matches(pattern))
	    result.add(key);
      }
      return result;
    }

    public MessageReceiver getReceiver(String key)
    {
	return map_.get(key);
    }
    
    public Collection<MessageReceiver> getReceivers()
    {
        return map_.values();
    }

    public Collection<MessageReceiver> getReceivers(Descriptor pattern)
    {
        Set<MessageReceiver> result = new HashSet<MessageReceiver>();
	for (MessageReceiver recv : map_.values()) {
	    if (recv.getPattern().matches(pattern))
		result.add(recv);
	}
        return result;
    }
    
    public byte[] getAsBytes(String key)
    throws Exception
    {
      return MessageSAR.getAsBytes(key, cacheService_.cache);
    }

    public void getAsFile(String key, File file)
    throws Exception
    {
      MessageSAR.getAsFile(key, file, cacheService_.cache);
    }

    public void resume() {
	if (verbosity.isEnabled()) {
	    System.out.println("PubSubService.resume()");
	}

	// A disabled service stays suspended; resume only reports the failure.
	if (isEnabled()) {
	  super.resume();
	}
	else if (verbosity.isEnabled()) {
	    System.out.println("  Failure: this service is disabled");
	}
    }

    public void setVerbosity(int level) {
	// Level 0 turns tracing off; any other value, negative ones included, turns it on.
	switch (level) {
	case 0:
	    verbosity.disable();
	    break;
	default:
	    verbosity.enable();
	}

	System.out.println("PubSubService.setVerbosity("+level+")");
    }

    public void suspend() {
	if (verbosity.isEnabled()) {
	    System.out.println("PubSubService.suspend()");
	}

	if (isEnabled()) { super.suspend(); }
	else { if (verbosity.isEnabled()) {
	    System.out.println("  Failure: this service is disabled"); }
	}

    }

    /**
     *  Return a nicely formatted String
     *  describing the state of this service.
     */
    public String toString() {
        return
	    "PubSubService\n"
	    + " nbProcessors: " + String.valueOf(map_.size()) + "\n"
	    + " isEnabled;" + String.valueOf(isEnabled()) + "\n"
	    + " isSuspended: " + String.valueOf(isSuspended());
    }


    public void add(Descriptor descriptor)
    {
	if (verbosity.isEnabled()) {
	    System.out.println("PubSubService.add('" + descriptor.getKey() + "')");
	}
	// The checks run in order: suspended, subscription-type descriptor, no original document id,
	// already in history; a descriptor that passes all of them goes to every receiver sink.
	if (isSuspended()) {
	  if (verbosity.isEnabled()) {
	    System.out.println("  This service is suspended. Aborting...");
	  }
	  return;
	}
        
	String serviceType = descriptor.getServiceType();
	// Descriptors whose service type starts with "service/subscription" never reach subscribers.
	if ((serviceType !=null) && (serviceType.startsWith("service/subscription"))) return;

	String docId = descriptor.getOriginalDocumentId();
	if (docId == null) return;

	//check if this message has already been received
	if (history_!=null && history_.contains(docId)) {
	  if (verbosity.isEnabled()) {
	    System.out.println("PubSubService.write(): ignoring document " + docId + " that has already been received in the past");
	  }
	  return;
	}
	
	receivers_.write(descriptor);
    }

    /**
     * Cache updates, removals and cancellations have no effect on subscriptions.
     */
    public void update(Descriptor descriptor)
    {
    }

    public void remove(String key)
    {
    }

    public void cancel(String key)
    {
    }
}
