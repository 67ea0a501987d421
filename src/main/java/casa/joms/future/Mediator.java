/*
 * Keeps four on-disk repositories under a "mediator" directory in the configured super directory:
 * receiver descriptors, answer descriptors, answer payloads and dodwan subscription patterns. A
 * receiver registers a descriptor and a lock object through addReceiverDescriptor. checkup then
 * matches an incoming dodwan message against the stored receiver descriptors, most attributes
 * first. A match either calls a MessageListener directly or stores the message as an answer and
 * notifies the waiting lock, and getAnswer later reads and removes that answer. Deleting a dodwan
 * subscription sends a notice message to every receiver whose descriptor matches the removed
 * pattern.
 */
package casa.joms.future;

import casa.dodwan.docware.Descriptor;
import casa.dodwan.docware.DescriptorZipBufferizer;
import casa.dodwan.docware.Payload;
import casa.dodwan.docware.PayloadBufferizer;
import casa.dodwan.message.Message;
import casa.dodwan.run.Dodwan;
import casa.dodwan.util.FileBasedRepository;
import casa.dodwan.util.Processor;
import casa.joms.BytesMessage;
import casa.joms.MapMessage;
import casa.joms.ObjectMessage;
import casa.joms.StreamMessage;
import casa.joms.TextMessage;
import casa.joms.configuration.Configuration;
import casa.joms.jndi.Context;
import casa.joms.jndi.ContextSingleton;
import casa.joms.utile.DodwanSingleton;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.MessageListener;

/**
 * Stores message in phisical device.
 *
 */
public class Mediator  
{
	/**
	 * Maps each cache ID to the object its receiver waits on, or, for IDs starting with
	 * "LISTENER", to a MessageListener; it is static, so all instances share whatever the latest
	 * constructor put here.
	 */
	public static Map<String , Object> locks = null;
	private Dodwan dodwan = null;
	private Context context = null;
	boolean x = false;
	
	/**
	 * Parent directory of the recDescriptor, answer, payload and dodwanSub repositories.
	 */
	File mediator = null;
		
	/**
	 * Receiver descriptors keyed by cache ID; each stored copy also carries that key as its
	 * CACHE_ID attribute.
	 */
	private FileBasedRepository<Descriptor> recDescriptorDir = null;
	File recDescriptorFile = null;

	/**
	 * Answer descriptors keyed by the receiver's cache ID; browser answers also get a cacheID +
	 * "R" subdirectory here holding their payload.
	 */
	private FileBasedRepository<Descriptor> answerDir = null;
	File answerFile = null;

	/**
	 * Payloads of pending answers, keyed by the same cache ID as answerDir.
	 */
	private FileBasedRepository<Payload> payloadDir = null;
	File payloadFile = null;

	/**
	 * Registered dodwan subscription patterns keyed by subscription ID, scanned to refuse
	 * duplicate patterns.
	 */
	private FileBasedRepository<Descriptor> dodwanDir = null;
	File dodwanFile = null;

	
	/**
	 * Constructor.
	 * Creates the repositories for storing messages, subscribes dodwan
	 * to the general topic and queue descriptors and clears old entries.
	 */
	protected Mediator( )
	{	
		this.mediator = new File( Configuration.getSuperDir() , "mediator" );
		
		// Replacing the shared map drops every lock registered under an earlier instance.
		Mediator.locks = Collections.synchronizedMap( new HashMap<String , Object>() );
		
		this.recDescriptorFile = new File( this.mediator ,  "recDescriptor" );
		recDescriptorDir =  new FileBasedRepository<Descriptor>( this.recDescriptorFile , new DescriptorZipBufferizer() );
		
		this.answerFile = new File( this.mediator ,  "answer" );
		answerDir = new FileBasedRepository<Descriptor>( this.answerFile , new DescriptorZipBufferizer() );
		
		this.payloadFile = new File( this.mediator , "payload" );
		payloadDir = new FileBasedRepository<Payload>( this.payloadFile , new PayloadBufferizer() );
		
		this.dodwan = DodwanSingleton.getDodwan();
						
		//Dodwan Subscription in general topic
		Descriptor general = new Descriptor();
		general.setAttribute( "DESTINATION_TYPE" , "TOPIC" );
		// MyProcessor's process method does nothing, so these two subscriptions hand nothing on to
		// this class.
		dodwan.pubSubService.addSubscription( "general" , general , new MyProcessor() );
		
		//dodwan subscription to recevier queues
		Descriptor general2 = new Descriptor();
		general2.setAttribute( "DESTINATION_TYPE" , "QUEUE" );
		dodwan.pubSubService.addSubscription( "general2" , general2 , new MyProcessor() );
		
		this.dodwanFile = new File( this.mediator , "dodwanSub" );
		dodwanDir = new FileBasedRepository<Descriptor>( this.dodwanFile , new DescriptorZipBufferizer() );
		
		// Receivers, pending answers and subscription records left by an earlier run are
		// discarded; the payload directory is not cleared here.
		for ( File x : this.recDescriptorFile.listFiles() )
			x.delete();
		
		for ( File x: this.answerFile.listFiles() )
			x.delete();
	
		for ( File x: this.dodwanFile.listFiles() )
			x.delete();
	}
	
	/**
	 * Creates new directory if there is not one.
	 */
	private void mkDir()
	{
		// Each directory, with its parents, is created only when it is absent.
		if ( !this.recDescriptorFile.exists() )
			this.recDescriptorFile.mkdirs();
		
		if ( !this.answerFile.exists() )
			this.answerFile.mkdirs();

		if ( !this.payloadFile.exists() )
			this.payloadFile.mkdirs();

		if ( !this.dodwanFile.exists() )
			this.dodwanFile.mkdirs();
	}
	
	/**
	 * Prevent duplicate dodwan subscriptions. 
	 * @param pattern
	 * @return false if an existing subscription matches the pattern
	 */
	private boolean okAddSubscription( Descriptor pattern )
	{
		// An empty dodwanSub directory yields true; the first stored descriptor the new pattern
		// matches yields false.
		boolean ok = true;
		for ( File x: this.dodwanFile.listFiles() )
		{
			Descriptor desc = this.dodwanDir.get( x.getName() );
			if ( pattern.matches( desc ) )
			{
				ok = false;
				break;
			}
		}
		return ok;
	}
	
	 /**
	 * Adds message to consumers.
	 * @param cacheID
	 * @param msg
	 */

	public void addAnswer( String cacheID , Message msg )
	{
		// Browser answers also get their payload in a separate repository at answer/cacheID + "R",
		// which getAnswer reads for them.
		Descriptor desc = msg.getDescriptor();
		String browser = desc.getAttribute( "BROWSER" );
		if ( browser != null ) {
		try
		{
			System.out.println( "BROWSER" );
			File payloadFile = new File( this.answerFile , cacheID+"R" );
			FileBasedRepository<Payload> fbr = new FileBasedRepository<Payload>( payloadFile ,  new PayloadBufferizer() );	
			fbr.put( cacheID	, new Payload( msg.getPayload() ) );
		}
		catch(Exception e ){e.printStackTrace( );}
}
		// Descriptor and payload are stored before the notify, so a woken receiver can read them
		// at once through getAnswer.
		this.answerDir.put( cacheID , desc );
		this.payloadDir.put( cacheID , new Payload( msg.getPayload() ) );
		System.out.println( "New message is now availabe to be consumed by: " + cacheID );
		// notify wakes a single thread waiting on the lock; with no lock registered, the answer
		// simply stays stored until it is fetched.
		Object lock = locks.get( cacheID );
		System.out.println( "Getted from locks map" );
		System.out.println( cacheID + " " + lock);
		if ( lock != null )
			synchronized( lock )
			{
				System.out.println( "Heyyyyyyyy " + lock );
				lock.notify( );
			}
		
	}
	
	/**
	 * Get the related answers.
	 * @param cacheID
	 * @return
	 * @throws Exception 
	 */
	public casa.joms.Message getAnswer( String cacheID )throws Exception
	{
		// Callers must wait until addAnswer has stored something under this ID, or they get this
		// exception.
		if ( !this.answerDir.contains( cacheID ) )
			throw new Exception( "There is no such answer till now" );
		
		byte[] payload = null;
		Descriptor desc = this.answerDir.get( cacheID );
		String browser = desc.getAttribute( "BROWSER" );
		// The BROWSER attribute of the stored descriptor selects the source: the "R" repository,
		// which is then removed entirely, or else payloadDir.
		if ( browser != null )
		{
			File payloadFile = new File( this.answerFile , cacheID+"R" );
			FileBasedRepository<Payload> fbr = new FileBasedRepository<Payload>( payloadFile ,  new PayloadBufferizer() );
			payload = fbr.get( cacheID ).getBytes();
			this.removeDirs( payloadFile );
		}
		else
			payload = this.payloadDir.get( cacheID ).getBytes();
		casa.joms.Message msg = new casa.joms.Message( desc, payload);
		// The answer is consumed here, so a second call with the same ID throws.
		this.deleteAnswer( cacheID );
		return msg;
	}
	
	

	/**
	 * Deletes the consumed answer.
	 * @param id
	 */
	private void deleteAnswer( String id )
	{
		this.answerDir.delete( id );
		this.payloadDir.delete( id );
	}
	

	/**
	 * Adds a new receiver descriptor.
	 * @param cacheID
	 * @param dodwanSubscriptionId
	 * @param myDescriptor
	 * @param dodwanDescriptor
	 * @param lock
	 * @param processor
	 * @throws Exception
	 */
	public void addReceiverDescriptor( String cacheID , String dodwanSubscriptionId  , Descriptor myDescriptor , Descriptor dodwanDescriptor , Object lock , Processor<Descriptor> processor ) throws Exception
	{
		if ( cacheID == null )
			throw new Exception( "There is no id in this message" );
		
		// A copy is tagged, so the caller's descriptor is left unchanged and checkup can read the
		// key back from CACHE_ID.
		Descriptor x = new Descriptor( myDescriptor );
		x.setAttribute( "CACHE_ID" , cacheID );
		this.recDescriptorDir.put( cacheID ,  x );
		// A later call with the same cache ID replaces the earlier lock.
		this.locks.put( cacheID , lock );
		System.out.println( "Mediator: Added to locks map" );
		System.out.println( cacheID + " " + lock );
		// The subscription is keyed by dodwanSubscriptionId, not by the receiver's cache ID, and
		// is skipped if a matching pattern is already stored.
		this.addDodwanDescriptor( dodwanSubscriptionId , dodwanDescriptor , processor );
	}
	 
	
	/**
	 * Registers a new subscription to the dodwan.
	 * @param cacheID
	 * @param descriptor
	 * @param processor
	 */
	private void addDodwanDescriptor( String cacheID , Descriptor descriptor ,Processor<Descriptor> processor )
	{
		// When refused, neither the pattern nor the given processor is registered with dodwan.
		if ( okAddSubscription( descriptor) )
		{
			this.dodwanDir.put( cacheID ,  descriptor );			
			dodwan.pubSubService.addSubscription( cacheID , descriptor , processor );
			System.out.println( "New dodwan subscribtion has been added" );
		}
	}
	
	/**
	 * Deletes the receiver descriptor.
	 * @param cacheID
	 * @throws Exception
	 */
	public void deleteReceiverDescriptor( String cacheID ) throws Exception
	{
		if ( cacheID == null )
			throw new Exception( "Receiver id is null" );
		
		// The file is removed directly rather than through the repository, and the cacheID entry
		// in locks is left in place.
		File file = new File( this.recDescriptorFile , cacheID );
		if ( !file.exists() )
			throw new Exception( "There is no such file in the cache" );

		// A failed delete is silent; only success is reported.
		if ( file.delete() )
			System.out.println( "Receiver descriptor has been deleted" );
	}
	

	
	/**
	 * Deletes dodwan descriptors.
	 * @param cacheID
	 * @throws Exception
	 */
	public void deleteDodwanDescriptor( String cacheID ) throws Exception
	{
		
		if ( cacheID == null )
			throw new Exception( "Subscription id is null" );
		
		File descADel = new File( this.dodwanFile , cacheID );
		
		Descriptor pattern = dodwanDir.get( cacheID );
		
		// The notice carries an empty descriptor, so addAnswer takes its non-browser path, and
		// waiters receive the notice text as their payload.
		Descriptor d = new Descriptor();
		byte[] p = "The subscription has been deleted".getBytes();
		
		Message msg = new Message( d , p );
		
		// Whether this plain file existed decides whether the suffixed variants are tried.
		boolean ok = descADel.delete();
		this.dodwan.pubSubService.removeSubscription( cacheID );
		
		if ( pattern != null )
		{
			for ( File x : this.recDescriptorFile.listFiles() )
			{
				Descriptor recDesc = this.recDescriptorDir.get( x.getName() );
				
				// Each receiver whose descriptor matches the removed pattern is answered with the
				// notice, then unregistered.
				if ( recDesc.matches( pattern ))
				{
					this.addAnswer( x.getName() , msg );
					this.deleteReceiverDescriptor( x.getName() );
				}
			}
		}
		
		
		//no plain subscription deleted: try the "a" and "b" suffixed ones
		if ( !ok )
		{
			// For ID "q", "qa" is handled first and then "qb", each getting the same
			// answer-and-unregister treatment if its pattern was stored.
			File descADel2 = new File( this.dodwanFile , cacheID+"a" );
			pattern = dodwanDir.get( cacheID+"a" );
			ok = descADel2.delete();
			this.dodwan.pubSubService.removeSubscription( cacheID+"a" );
			
			if ( pattern != null )
			{
				for ( File x : this.recDescriptorFile.listFiles() )
				{
					Descriptor recDesc = this.recDescriptorDir.get( x.getName() );					
					if ( recDesc.matches( pattern ))
					{
						this.addAnswer( x.getName() , msg );
						this.deleteReceiverDescriptor( x.getName() );
					}
				}
			}
			
			
			descADel2 = new File( this.dodwanFile , cacheID+"b" );
			pattern = dodwanDir.get( cacheID+"b" );
			ok = descADel2.delete();
			this.dodwan.pubSubService.removeSubscription( cacheID+"b" );
			
			if ( pattern != null )
			{
				for ( File x : this.recDescriptorFile.listFiles() )
				{
					Descriptor recDesc = this.recDescriptorDir.get( x.getName() );
					
					if ( recDesc.matches( pattern ))
					{
						this.addAnswer( x.getName() , msg );
						this.deleteReceiverDescriptor( x.getName() );
					}
				}
			}

		}
		
	}


	
	/**
	 * Returns the contents of dodwanDir.
	 * @return
	 */
	public ArrayList<Descriptor> listDodwanDiscriptor()
	{
		// Entries follow listFiles order, which File does not specify.
		ArrayList<Descriptor> arrayList = new ArrayList<Descriptor>();
		for ( File x : this.dodwanFile.listFiles() )
			arrayList.add( this.dodwanDir.get( x.getName() ) );
		return arrayList;
	}
	
	public HashMap<String,Descriptor> namedListDodwanDescriptor( )
	{
		// Keyed by file name, which is the subscription ID used when the pattern was stored.
		HashMap<String,Descriptor> map = new HashMap<String,Descriptor>();
		for ( File x : this.dodwanFile.listFiles() )
			map.put( x.getName() , this.dodwanDir.get( x.getName() ) );
		return map;
	}
	
	/**
	 * Returns the contents of recDescriptorDir.
	 * @return
	 */
	public ArrayList<Descriptor> listReceiverDescriptor()
	{
		ArrayList<Descriptor> arrayList = new ArrayList<Descriptor>();
		for ( File x : this.recDescriptorFile.listFiles() )
			arrayList.add( this.recDescriptorDir.get( x.getName() ) );
		return arrayList;
	}
	
	/**
	 * Removes all information in a file and file itself.
	 * @param file
	 */
	private void removeDirs( File file )
	{
		// Children are removed depth-first, because File.delete cannot remove a directory that
		// still has entries.
		if ( !file.exists() )
			return;

		if ( file.isDirectory() )
		{
			for ( File x : file.listFiles() )
				this.removeDirs( x );
		}

		file.delete();
	}
	
	/**
	 * Orders descriptors by their number of attributes.
	 */
	private class MyComparator implements Comparator<Descriptor>
	{
		@Override
		public int compare(Descriptor o1, Descriptor o2) 
		{
			// Ascending by attribute count; the counts are boxed so Integer.compareTo can be used.
			Integer x1 = o1.getNbAttributes();
			Integer x2 = o2.getNbAttributes();
			return x1.compareTo( x2 );	
		}
	}
	
	/**
	 * Returns the receiver descriptors, those with the most attributes first.
	 * @return
	 */
	private ArrayList<Descriptor> sortedReceiverDescriptor()
	{
		ArrayList<Descriptor> arrayList = this.listReceiverDescriptor();
		// An ascending sort then a reverse gives descending order: counts 1, 3, 2 sort to 1, 2, 3
		// and become 3, 2, 1.
		Collections.sort( arrayList , new MyComparator() );
		Collections.reverse( arrayList );
		
		return arrayList;
	}
	
	
	
	/**
	 * Notifies the synchronized part of the message handlers when the message arises.
	 * And gives the proper matching message to its handler.
	 * Then removes the related entity out of list.
	 * @param msg
	 */
	public void checkup( Message msg)
	{
		try
		{
System.out.println( "CHECKUP" );
			Descriptor msg_desc = msg.getDescriptor();
			
			String type = msg_desc.getAttribute( "DESTINATION_TYPE" );
			
			// For topic messages, the context refreshes the topic named by DESTINATION_ID before
			// any receiver is matched.
			if ( type != null && type.equalsIgnoreCase( "TOPIC" ) )
			{
				String key = msg_desc.getAttribute( "DESTINATION_ID" );
System.out.println(key);
				context = ContextSingleton.getInstance( );
				context.refreshTopic( key );
			}
		
			ArrayList<Descriptor> recDescriptor = this.sortedReceiverDescriptor();
			
			
			for ( Descriptor rec_desc : recDescriptor )
			{
				// CACHE_ID is removed from a copy so the bookkeeping attribute takes no part in
				// matching; the original still supplies the key.
				Descriptor x = new Descriptor( rec_desc );
System.out.println( "checkup: " + x.getAttribute( "CACHE_ID" ) );
	
				x.removeAttribute( "CACHE_ID" );
				
				// The loop does not stop at the first match, so every matching receiver is served,
				// most specific first.
				if ( msg_desc.matches( x ) )
				{
					String cacheID = rec_desc.getAttribute( "CACHE_ID" );
System.out.println( cacheID );

					// Listener receivers stay registered and get each matching message; the lock
					// entry for them is cast to MessageListener.
					if (  cacheID.startsWith( "LISTENER" ) )
					{
						Object lock = locks.get( cacheID );
						if ( lock != null )
						{
							MessageListener listener = (MessageListener) lock;
							// a failing listener leaves the later receivers their message
							try
							{
								listener.onMessage( this.castMsg( msg ) );
							}
							catch ( Exception e )
							{
								e.printStackTrace();
							}
						}
					}
					else
					{
						// Other receivers are one-shot: unregistered, then answered and woken; if
						// the unregister throws, no answer is stored and the loop ends.
						this.deleteReceiverDescriptor( cacheID );			
						this.addAnswer( cacheID , msg );
					}
				}
			}
		}
		catch ( IllegalMonitorStateException e )
		{
			e.printStackTrace(  );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}
	
	private casa.joms.Message castMsg( Message msg ) throws JMSException
	{
		// The class is chosen by the TYPE attribute ignoring case, so "text" gives a TextMessage;
		// a missing TYPE throws in the first comparison, and checkup prints that.
		String msgType = msg.getDescriptor().getAttribute(  "TYPE" );
		
		if ( msgType.equalsIgnoreCase(  "TEXT" ))
			return new TextMessage(  msg );
		
		if ( msgType.equalsIgnoreCase(  "BYTE" ))
			return new BytesMessage(  msg );
		
		if ( msgType.equalsIgnoreCase(  "MAP" ))
			return new MapMessage(  msg );
		
		if ( msgType.equalsIgnoreCase(  "OBJECT" ))
			return new ObjectMessage(  msg );
		
		if ( msgType.equalsIgnoreCase(  "STREAM" ))
			return new StreamMessage(  msg );
		
		throw new JMSException( "Not supported message error!!" );
	}
	
	
	
	/**
	 * Processor for the "general" and "general2" subscriptions; it ignores each descriptor it is
	 * given.
	 */
	private class MyProcessor implements Processor<Descriptor>
	{
		public MyProcessor() { }

		@Override
		public void process( Descriptor desc ) throws Exception{ }						
	}
	
}
