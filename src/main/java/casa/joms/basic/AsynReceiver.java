package casa.joms.basic;

import casa.dodwan.util.ArgumentParsing;
import casa.joms.QueueReceiver;
import casa.joms.admin.AdminTools;
import casa.joms.admin.AdminToolsSingleton;
import casa.joms.configuration.Configuration;
import casa.joms.jndi.ContextSingleton;

import java.io.PrintStream;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Session;

/**
 * Binds one MessageListener to a queue receiver. receive returns once the connection is started,
 * and messages then arrive on the listener's thread.
 */
public class AsynReceiver 
{
	/*Listener used to handel received messages*/
	MessageListener listener=null;
	
	/**
	 * Constructor
	 * @param listener
	 */
	public AsynReceiver(MessageListener listener)
	{
		this.listener=listener;
	}
	/**
	 * To receive a message asynchronously.
	 * @param queue
	 * @param args
	 * @param out
	 */
	public void receive(Queue queue, String[] args, PrintStream out)
	{
		
		// The connection is not closed before returning, because delivery to the listener stops
		// once it closes.
		QueueConnection qc;

		// Any failure is printed to out and to the stack trace and is not rethrown, so the caller
		// cannot tell setup failed.
		try
		{
			/**
			 * Parsing the parameters. Searching for its optional argument.
			 */
			String messageSelector=null;
			boolean okMsgSel=false;
			
			String name=null;
			boolean okName=false;
			/*Optional: Name of a receiver*/
			if (!(args==null))
			{
				for(int i=0; i<args.length; i++)
				{
					// Options are matched ignoring case. The first "-n" ends the scan. With null
					// args there is no name and no selector, so every message is received.
					if(args[i].equalsIgnoreCase("-n"))
					{
						okName=true;
						break;
					}
				}
				if(okName)
					name=ArgumentParsing.searchString ("-n", args);
				
				/*Optional: message Selector*/
				
				for(int i=0; i<args.length; i++)
				{
					if(args[i].equalsIgnoreCase("-s"))
					{
						okMsgSel=true;
					}
				}
				if(okMsgSel)
					messageSelector=ArgumentParsing.searchString("-s",args);
				
			}
			
			/**
			 * get the InitialContext
			 */
			ContextSingleton.getInstance();
			
			/**
			 * Create Queue Connection Factory
			 */
			AdminTools atools=AdminToolsSingleton.getInstance();
			// On Android the consumer ID is set to "localAndroid" after the "-n" name, so it
			// replaces any name given.
			QueueConnectionFactory qcf = atools.createQueueConnectionFactory();

			/**
			 * create Queue Connection
			 */
			qc = qcf.createQueueConnection();

			/**
			 * create Queue Session
			 */
			QueueSession qs = qc.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
			/**
			 * Create a QueueReceiver
			 */
			QueueReceiver qr=(QueueReceiver)qs.createReceiver(queue, messageSelector);
			/**
			 * Setting name for this message consumer.
			 */
			if(okName)
				qr.setMessageConsumerID(name);
			/**
			 * If the application runs locally on Android device 
			 */
			if (Configuration.isAndroid())
				qr.setMessageConsumerID("localAndroid");
			
			/**
			 * If no listener has been specified, assign the Default listener to the receiver
			 */
			if(listener==null)
			{
				// The default is stored in the field, so later receive calls on this object reuse
				// it.
				listener=new MessageListener()
				{
					public void blabla()
					{
						 System.out.println("BLABLA: Default listener");
					}
					public void onMessage(Message message)
					{
					   blabla();
					   System.out.println(message);
					   
				    }
				};
			}
			// Printed to System.out, not to out.
			System.out.println("AsynReceiver: "+listener);
			/**
			 * Set listener
			 */
			qr.setMessageListener(listener);
			/**
			 * start
			 */
			qc.start();
		}catch (Exception e)
		{
			out.println(e);
			e.printStackTrace();
		}

	}
}
