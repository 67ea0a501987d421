package casa.dodwan.cache;

import casa.dodwan.docware.Descriptor;
import casa.dodwan.docware.DescriptorZipBufferizer;
import casa.dodwan.docware.Payload;
import casa.dodwan.docware.PayloadBufferizer;
import casa.dodwan.message.Message;
import casa.dodwan.util.DataFormatting;
import casa.dodwan.util.FileBasedRepository;
import casa.dodwan.util.HybridRepository;
import casa.dodwan.util.Listenable;
import casa.dodwan.util.Logger;
import casa.dodwan.util.MemoryBasedRepository;
import casa.dodwan.util.Repository;
import casa.dodwan.util.Verbosity;

import java.io.File;
import java.util.Collection;
import java.util.Date;

/**
 * The Cache is simply a repository of resources.
 * 
<ul>
 * <li>It registers the documents published in the Dodwan world. It associates to each published document its access descriptor. The management of the local copies of the published documents are left buttomly to the file system or memory.
 * <li>It maintains a view of the state of the repository for External clients. It updates, adds or removes the published documents according to these external clients' decision. 
 * <li>A timer task indicates documents to be removed from the repository. 
</ul>
 * 
 * 
 */
public class Cache extends Listenable<CacheListener> {

	/** 
	 * Where all the documents' descritors are stored. */
	protected Repository<String, Descriptor> descriptors_;

	/** 
	* Where all the documents' payloads are stored. */
	protected Repository<String, Payload> payloads_;

	/**
	 * The number of bytes used by all the payloads stored in this cache. 
	 */
	private int payloadsSize_ = 0;

	/**
	 * Removes from the cache the documents that have expired.
	 */
	protected PersistenceManager persistenceManager_;

	/** 
	 * The verbosity of this component. */ 
	public Verbosity verbosity = new Verbosity();

	// ---------- CONSTRUCTOR ----------

	/**
	 * Set up a repository, either filesystem-based, or memory-based. 
	 * @param path A file designating the location of the cached documents (content + descriptor).
	 *  Null stands for memory-based repository.
	 * @throws Exception in case the directory designated by path could not be initialized.
	 */
	public Cache(File path) throws Exception
	{
		// A null path keeps descriptors and payloads in memory only. CacheService then has nothing
		// on disk to load.
		if ( path == null )
		{
			descriptors_ = new MemoryBasedRepository<String,Descriptor>();
			payloads_ = new MemoryBasedRepository<String,Payload>();
		}
		else
		{
			// Uses sibling "descriptors" and "payloads" subdirectories. CacheService.load and
			// flush rebuild these same paths, so renaming one here needs the same change there.
			descriptors_ = new HybridRepository<String,Descriptor>(new File(path,"descriptors"),new DescriptorZipBufferizer());
			payloads_ = new FileBasedRepository<Payload>(new File(path,"payloads"),new PayloadBufferizer());
		}
		// Created last because it receives this fully built cache and schedules removals by key.
		persistenceManager_ = new PersistenceManager(this);
	}

	/**
	 * Load the document into the local cache. It is meant to be used for initial loading;
	 *  a hybrid descriptor repository loads the descriptor instead of storing it again.
	 * @param key The key of the loaded document.
	 * @param desc The descriptor of the loaded document.
	 */
	public synchronized void load(String key,Descriptor desc)
	{
		// Expects a key not yet in the cache. There is no duplicate check here, so a repeated key
		// would add its payload size to payloadsSize_ a second time.
		try {
			// Step 1: store the descriptor in the repository.
			if ( descriptors_ instanceof HybridRepository )
				((HybridRepository)descriptors_).load(key,desc);
			else
				descriptors_.put(key,desc);
			// Step 2: schedule timeout 
			scheduleRemoval(desc);
			// Step 3: acknowledge the storage of this new document.
			payloadsSize_ += getPayloadSize(key);
			}
		catch ( Exception e ) {
			// A failure in any step is only printed. The listeners below are still told that the
			// document was added.
			e.printStackTrace();
			}
		// listeners protocol	
		for( CacheListener listener : getListeners() )
			listener.add(desc);
	}	


/**
 * Remove the document when a timeout is reached (case the doc was loaded on the local cache).
 * @param desc The descriptor of the document.
 */
private void scheduleRemoval(Descriptor desc)
{
	// The removal timer is keyed by document id, so a descriptor without one stays until it is
	// removed explicitly.
	String key = desc.getDocumentId();	
	if( key == null )
	{
		System.out.println("Cache.scheduleRemoval(desc): abort (this document has no key)");
		return;
	}
	try {
		// A lifetime other than -1 takes precedence over any deadline. The lifetime is passed as a
		// delay, the deadline as an absolute date.
		long delay = desc.getLifetime();
		if( delay != -1 )	
		{
			persistenceManager_.schedule(key,delay);
			if( verbosity.isEnabled() )
				System.out.println("  This document will be terminated in " + DataFormatting.to_hh_mm_ss(delay) + " (hh:mm:ss)");
			return;
		}
		Date deadline = desc.getDeadline();
		if( deadline != null )
		{
			persistenceManager_.schedule(key, deadline);
			if( verbosity.isEnabled() )
				System.out.println("  This document will be terminated on " + deadline);
			return;
		}	
	}
	catch (Exception e)
	{
		// After a failure, control falls through, so with verbosity on the "requires no
		// termination" line is printed as well.
		System.out.println("Cache.scheduleRemoval(desc): failed"); 
	}
	if( verbosity.isEnabled() )
		System.out.println("  This document requires no termination");
}	

/**
 * Local method adding the key/descriptor entry into the cache and setting/propagating the
 * persistence equipment.
 * @param key The key of the document to be added.
 * @param desc The doc descriptor
 */
public void put(String key,Descriptor desc)
{
	// Step 1: store the descriptor in the repository.
		try {
		// Overwrites any existing entry for the key. The add methods check contains first, so each
		// document's size is counted only once.
		descriptors_.put(key,desc);
		// Step 2: schedule timeout 
		scheduleRemoval(desc);
		// Step 3: acknowledge the storage of this new document.
		payloadsSize_ += getPayloadSize(key);
		}
	catch( Exception e) {e.printStackTrace();}
	// listeners protocol			
	for( CacheListener listener : getListeners() )
		listener.add(desc);
}

/**
 * Register the published document into the cache. Notify the listeners of this action.
 * <ul>
 * <li>The descriptor is inserted into the descriptor repository.
 * <li>A timer task (PersistenceManager) is set on any expiration date specified in the descriptor.
 * </ul>
 * @param desc The descriptor to be added.
 */
public synchronized void add(Descriptor desc)
{
	// Only the descriptor is stored. The size that put adds is whatever the payloads repository
	// already holds for this key, 0 if none.
	String key = desc.getDocumentId();
	if ( verbosity.isEnabled() )
		System.out.println("Cache.add(" + key + ")");
	
    if( descriptors_.contains(key) )
	{
		if ( verbosity.isEnabled() )
			System.out.println("  Abort: this document is already in the cache");
		return;
	}		
	// log 
	Logger.log("cache","add " + key);	
	put(key,desc);
}

/**
 * Register the published document into the cache. Notify the listeners of this action.
 * <ul>
 * <li>The payload is inserted into the payloads repository.
 * <li>The descriptor is inserted into the descriptor repository.
 * <li>A timer task (PersistenceManager) is set on any expiration date specified in the descriptor.
 * </ul>
 * @param message The message holding payload and descriptor to be added.
 */
public synchronized void add(Message message)
{
	Descriptor desc = message.getDescriptor();
	String key = desc.getDocumentId();
	if ( verbosity.isEnabled() )
		System.out.println("Cache.add(" + key + ")");
	
    // A duplicate id is ignored entirely: the payload is not replaced and listeners are not
    // notified.
    if( descriptors_.contains(key) )
	{
		if ( verbosity.isEnabled() )
			System.out.println("  Abort: this document is already in the cache");
		return;
	}		
	// log 
	try {
		Logger.log("cache","add " + key);	

		// store the descriptor and the payload into the repositories
		descriptors_.put(key,desc);
		byte[] payload = message.getPayload();
		payloads_.put(key, new Payload(payload));
		// schedule timeout and acknowledge the payload insertion
		scheduleRemoval(desc);
		// The size added here comes from the byte array, but removal subtracts getPayloadSize.
		// Both must give the same figure or the running total drifts.
		payloadsSize_ += payload.length;
	}
	catch( Exception e) {e.printStackTrace();}
	// Listeners are notified even if storing threw.
	for( CacheListener listener : getListeners() )
		listener.add(desc);
}

/**
 * Cancel deletion: stamp the document so that it is not stored any more 
 * until the cancelled stamp is removed.
 * <ul>
 * <li>In case Dodwan does not fully support the character of the document (number of times 
 *  the document should be stored along time according to the access descriptor),
 *  this method causes the stop of the current document replication activity.
 * <li>The payload is removed from the payload repository.
 * </ul>
 * This method has no effect if the designated document is not stored.
 * @param descriptor The descriptor of the document whose deletion must be cancelled.
 */
public synchronized void cancel(Descriptor descriptor) throws Exception
{
	cancel(descriptor.getKey());
}

/**
 * Cancel deletion: stamp the document so that it is not stored any more 
 * until the cancelled stamp is removed.
 * <ul>
 * <li>In case Dodwan does not fully support the character of the document (number of times 
 *  the document should be stored along time according to the access descriptor),
 *  this method causes the stop of the current document replication activity.
 * <li>The payload is removed from the payload repository.
 * </ul>
 * This method has no effect if the designated document is not stored.
 * @param key The Descriptor identifier key of the document whose deletion must be cancelled.
 */
public synchronized void cancel(String key) throws Exception
{
	if ( verbosity.isEnabled() )
			System.out.println("Cache.cancel(" + key + ")");

	// Unknown keys are a no-op. A cancelled document keeps its descriptor, so contains and add
	// still see it as present.
	Descriptor desc = descriptors_.get(key);
	if ( desc == null )
		return;

	// no update if the document has already been cancelled.
	String status = desc.getAttribute("_cancelled");
	if ( status != null && status.equals("true"))
		return;

	// log 
	Logger.log("cache","cancel " + key);	
	// update descriptor
	desc.setAttribute("_cancelled","true");
	// Written back so that a file-backed repository keeps the flag. CacheService.load logs the
	// document as cancelled on the next start.
	descriptors_.put(key,desc);

	// update payload
	payloadsSize_  -= getPayloadSize(key);
	// The subtraction just above had to run before this delete, while the payload still exists to
	// be measured.
	payloads_.delete(key);
	// listeners
	for( CacheListener listener : getListeners() )
		listener.cancel(key);	
}

/**
 * Remove a published document from the cache. Notify the listeners of this action.
 * <ul>
 * <li>The payload is removed from the payload repository.
 * <li>The descriptor is removed from the descriptor repository.
 * <li>Any existing timer (PersistenceManager) associated to the specified document is removed.
 * </ul>
 * This method has no effect if the designated document is not stored in memory.
 * @param key The DodwanMessage identifier key of the document to be destroyed.
 * @throws Exception.
 */
public synchronized void remove(String key) throws Exception
{
	if ( verbosity.isEnabled() )
			System.out.println("Cache.remove((" + key + "()");

	// Keys not in the cache are ignored, so removing the same key twice subtracts its size only
	// once.
	if ( ! descriptors_.contains(key) )
	{
		if ( verbosity.isEnabled() )
			System.out.println("  Abort: this document is not in the cache");
		return;
	}		
	// log 
	Logger.log("cache","remove " + key);	
	// Step 1: kill the TimerTask attached to this document
	persistenceManager_.cancel(key);
	// Step 2: remove the document descriptor from the repository.
	descriptors_.delete(key);
	// Step 3: subtract the payload size and remove the payload.
	payloadsSize_  -= getPayloadSize(key);
	// As in cancel, the size is measured before this delete. For a cancelled document the payload
	// is already gone, so nothing more is subtracted and the total stays consistent.
	payloads_.delete(key);
	// Step 4: listeners
	for( CacheListener listener : getListeners() )
		listener.remove(key);
}

/**
 * Update a document in the cache. If this document was not previously registered
 *  in the cache, this method has no effect.
 * @param desc The new document descriptor.
 * @exception Exception indicates failure in case a needed file was inaccessible.
 */
public synchronized void update(Descriptor desc) throws Exception
{
	String key = desc.getDocumentId();	
	if ( verbosity.isEnabled() )
		System.out.println("Cache.update('" + key + "')");
	
	// Update never inserts. The old timer is cancelled before rescheduling, so at most one removal
	// stays pending for the key. The payload size total is not touched.
	if ( ! descriptors_.contains(key) )
	{
		if ( verbosity.isEnabled() )
			System.out.println("  Abort: this document is not in the cache");
		return;
	}	
	// log	
	Logger.log("cache","update " + key);	
	// Step 1: update the descriptor in the repository
	descriptors_.put(key,desc);
	// Step 2: remove the TimerTask attached to this document
	persistenceManager_.cancel(key);
	// Step 3: reschedule the document
	scheduleRemoval(desc);
	// Step 4: listeners
	for( CacheListener listener : getListeners() )
		listener.update(desc);
}

/**
 * Update a document in the cache. If this document was not previously registered
 *  in the cache, this method has no effect. 
 * @param message Message holding the new document descriptor.
 * @exception Exception indicates failure in case a needed file was inaccessible.
 */
public synchronized void update(Message message) throws Exception
{
	update(message.getDescriptor());
}

/**
 * A thread-safe way to check whether this cache contains the document with specified key.
 * @param key The key of the document to search for.
 */
public synchronized boolean contains(String key)
{
	return descriptors_.contains(key);
}

/**
 * A thread-safe method returning the descriptor of the document stored with the 
 * specified key. Return null if the document with specified key is not stored in the cache.
 * @param key The id key of the document whose descriptor is requested.
 */
public synchronized Descriptor getDescriptor(String key)
{
	return descriptors_.get(key);
}

/**
 * A thread-safe method returning the size (in bytes) of the cache.
 */
public synchronized int getPayloadsSize()
{
	return payloadsSize_;
}

/**
 * Compute the size of the payload specified by key.
 * @param key Identifier of the document whose payload size is requested.
 * @return The size in bytes of the payload. 0 if no document of this identifier is stored.
 */
public synchronized int getPayloadSize(String key)
{
	int result = 0;
	// File-backed payloads are measured by their stored size without being read. Other
	// repositories fetch the payload and count its bytes, with 0 when none is stored.
	if ( payloads_ instanceof FileBasedRepository )
		result = (int)((FileBasedRepository)payloads_).getSize(key);
	else
	{
		Payload payload = payloads_.get(key);
		if( payload != null)
			result = payload.getBytes().length;
	}
	return result;
}

/**
 * A thread-safe method returning the Payload of the document stored with the 
 * specified key.  
 * @param key The id key of the document whose payload is requested.
 * @return The payload if this document is stored in memory. Null otherwise.
 */
public synchronized Payload getPayload(String key)
{
	return payloads_.get(key);
}

/**
 * Return the descriptors of the documents stored in the local cache.
 */
public Collection<Descriptor> getDescriptors()
{
	return descriptors_.getElements();
}

/**
 * A thread-safe method returning the keys of the stored documents.
 * @return the keys of the documents stored in the repository.
 */
public synchronized Collection<String> getKeys()
{
	return descriptors_.getKeys();
}

/**
 * Return the keys of the filed descriptors that match the supplied pattern descriptor.
 * @param pattern The pattern descriptor to be matched.
 * @return the keys of the descriptors that match.
 */
public synchronized Collection<String> getKeys(Descriptor pattern )
{
	// Matching runs over all stored descriptors, cancelled ones included.
	return pattern.getMatchingKeys(descriptors_.getElements());
}

/**
 * A thread-safe method returning the number of documents stored in the local cache.
 */
public synchronized int getNbElements()
{
	return descriptors_.size();
}

} // end of CLASS
