package casa.dodwan.cache;

import casa.dodwan.config.DodwanEnvironment;
import casa.dodwan.docware.Descriptor;
import casa.dodwan.docware.DescriptorZipBufferizer;
import casa.dodwan.util.Bufferizer;
import casa.dodwan.util.Console;
import casa.dodwan.util.Environment;
import casa.dodwan.util.Logger;
import casa.dodwan.util.Service;

import java.io.File;
import java.util.Date;

/**
 * The CacheService defines the attitude of Dodwan regarding document caching. 
 * This is the job of this service to update the cache contents, publish the cache contents and to accept/refuse 
 * incoming published documents.
 */
public class CacheService extends Service {

	/**
	 * Implementation of the message archiving mechanism that works with the cache repository.
	 */
	public MessageArchiver archiver;

	/** 
	 * The cache service internal buiseness logic provider. */
	public Cache cache;
	
	/** Console dedicated to this cache service. */
	private Console console_ = null;
	
	/** The hosting environment for this cache manager */
	public Environment environment;
	
	public CacheService(File path) throws Exception
	{
		cache = new Cache(path);
		// The archiver wraps the cache built just above, so it must come after it.
		archiver = new SmartMessageArchiver(cache);
						
		// load contents
		if( path != null )
		{
			// Only a file-backed cache has anything to load. flush is false, so the loaded files
			// stay in place.
			Logger.log("cache","loading from filesystem");
			load(path,false);
		}
		// log status
		int capacity = DodwanEnvironment.getInstance().cache_capacity;
		// Sizes are long so that used*100 does not overflow int. For example, capacity 1048576
		// with used 262144 gives 25% used and 75% free. A capacity of 0 or less skips the
		// percentages and so avoids dividing by zero.
		long used = cache.getPayloadsSize();
		int nbElts = cache.getNbElements();
		if( capacity > 0 )
		{
			long free = capacity - used;
			Logger.log("cache","status: nb=" + nbElts + ",capacity=" + capacity + ",used=" + used + "(" + ((used*100)/capacity) + "%),free=" + free + "(" + ((free*100)/capacity) + "%)");
		}
		else
		{
			Logger.log("cache","status: nb=" + nbElts + ",used=" + used);
		}
	}

	/**
	 * A local public method returning a skeleton instance 
	 * of the CacheServiceConsole. 
	 */
	public Console console()
	{
		if ( console_ == null )
			console_ = new CacheServiceConsole(this);
		return console_;
	}

/**
 * Delete the specified documents in the local cache. The first element of keys is skipped.
 * @param keys The keys of the documents to be removed.
 * @exception Exception indicates failure.
 */
public void delete(String[] keys) throws Exception
{		
	// Element 0 is skipped, so an array of length 0 or 1 removes nothing.
	for( int i = 1 ; i < keys.length ; i++ )
		cache.remove(keys[i]);
}

/**
 * Disable the Document repository service. The published documents will not get in.
 */	
public void disable()
{
	if ( verbosity.isEnabled() )
		System.out.println("CacheService.disable()");
	
	if ( isEnabled() )
		super.disable();
	else
		if ( verbosity.isEnabled() )
			System.out.println("  Failure: this service is not enabled");
}

/**
 * Enable the document repository service.
 */
public void enable()
{
	if ( verbosity.isEnabled() )
			System.out.println("CacheService.enable()");
	
	if ( ! isEnabled() )
		super.enable();
	else
		if ( verbosity.isEnabled() )
			System.out.println("  Failure: this service is already enabled");
}

/** 
 * Load the documents specified by the supplied file if it designates a document repository, 
 * or files in the directory if the file is a directory.
 * Obsolete documents are removed from the filesystem; the other loaded documents are removed
 * as well if the supplied flush parameter is true. 
 * @param path The file or directory to be loaded.
 * @param flush when true, turns on flushing, that is, remove the loaded documents from filesystem
 */
public void load(File path, boolean flush) throws Exception
{
	if ( verbosity.isEnabled() )
			System.out.println("CacheService.load(" + path.getAbsoluteFile() + ")");

	// load descriptors.
	File dir = new File(path,"descriptors");
	File[] files;
	// When "descriptors" is not a directory, that path is tried as a single file. If it is
	// missing, fromFile fails and the failure is caught below.
	if( dir.isDirectory() )
		files = dir.listFiles();
	else
	{
		files = new File[1];
		files[0] = dir;
	}
	Bufferizer<Descriptor> bufferizer = new DescriptorZipBufferizer();
	long now = System.currentTimeMillis();
	for(int i = 0 ; i< files.length ; i++ )
	{
		File file = files[i];
		if ( verbosity.isEnabled() )
			System.out.println("Loading " + file.getAbsoluteFile());
		// loads document
		try {
			boolean obsolete = false;
			Descriptor desc = bufferizer.fromFile(file);
			String key = desc.getDocumentId();
			// test if already obsolete
			Date deadline = desc.getDeadline();
			// Only the deadline makes a document obsolete here; a relative lifetime is scheduled
			// again from now by Cache.load. A deadline equal to now already counts as obsolete.
			if( deadline != null )
			{
				long lifetime = deadline.getTime() - now;
				obsolete = lifetime <= 0;
			}
			String status = desc.getAttribute("_cancelled");
			// Cancelled documents are still loaded; the flag only changes the log line.
			boolean cancelled =	( status != null && status.equals("true"));
			// load if needed
			if( ! obsolete )
			{
				Logger.log("cache","load " + key + ((cancelled) ? " (cancelled)" : ""));
				cache.load(key,desc);
			}
			else
			{
				Logger.log("cache","discard " + key + " (obsolete)");
				if ( verbosity.isEnabled() )
					System.out.println("  Obsolete");
			}
			// continue
			if( flush || obsolete )
			{
				if ( verbosity.isEnabled() )
					System.out.println("  Flushing " + key);
				// With flush set, a document loaded above is now in the cache, so flush takes it
				// out through Cache.remove. Otherwise its files are deleted directly.
				flush(path,key);
			}
		}
		catch( Exception e )
		{
			// An unreadable file is skipped and loading goes on. The failure is printed only when
			// verbose.
			if ( verbosity.isEnabled() )
				System.out.println("  Failure");
		}
	}
}

/** 
 * Flush the specified document descriptor and payload from filesystem.
 * @param path fs indication of storage 
 * @param key document key
 */
private void flush(File path, String key)
{
	if ( verbosity.isEnabled() )
		System.out.println("CacheService.flush(" + path.getAbsoluteFile() + ", " + key +")");

	// First case the document is in cache: remove it from cache (removal from FS will occur as a consequence)
	if( cache.contains(key))
	{
		// Errors are ignored here and in the deletions below. File.delete reports a missing file
		// by returning false, not by throwing.
		try { cache.remove(key); }
		catch(Exception e) {}
		return;
	}
	// Second case the document isn't in cache: remove the descriptor
	try { 
		File dpath = new File(path,"descriptors");
		File file = new File(dpath,key);
		file.delete();
	}
	catch(Exception e) {}
	// And remove the payload 
	try { 
		File ppath = new File(path,"payloads");
		File file = new File(ppath,key);
		file.delete();
	}
	catch(Exception e) {}
}	

/**
 * Set the local verbose flag for Cache Service and its cache.
 * @param level The level of verbosity of this component.
 * <li> 0 for muted
 * <li> 1 and others for verbose
 */
public void setVerbosity(int level)
{
	switch(level )
	{
		case 0 :
			verbosity.disable();
			cache.verbosity.disable();
			break;
		// Any level other than 0, negative ones included, turns on verbosity for both the service
		// and its cache.
		default:
			verbosity.enable();
			cache.verbosity.enable();
	}
	System.out.println("CacheService.setVerbosity(" + level + ")");  
}

/**
 * Resume this service if it is enabled.
 */
public void resume()
{
	if ( verbosity.isEnabled() )
			System.out.println("CacheService.resume()");
	
	if ( isEnabled() )
		super.resume();
	else
		if ( verbosity.isEnabled() )
			System.out.println("  Failure: this service is disabled");
}

/**
 * Suspend this service if it is enabled.
 */
public void suspend()
{
	if ( verbosity.isEnabled() )
			System.out.println("CacheService.suspend()");

	if ( isEnabled() )
		super.suspend();
	else
		if ( verbosity.isEnabled() )
			System.out.println("  Failure: this service is disabled");
}

/**
 * Provides an informative description of this service.
 * @return a String description of this service.
 */
public String toString()
{
	return "CacheService"
		+ "\n isEnabled:" + isEnabled()
		+ "\n isSuspended: " + isSuspended();
}


} // end of CLASS
