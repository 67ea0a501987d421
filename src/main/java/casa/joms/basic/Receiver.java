/*
 * Takes one message from a queue synchronously and prints it. receive reads the optional -n and -s
 * flags and opens a queue connection and session through the AdminTools singleton's factory. It
 * creates a receiver with the selector and starts the connection, then blocks until a message
 * arrives, prints it, and closes the connection in finally.
 */
package casa.joms.basic;

import casa.dodwan.util.ArgumentParsing;
import casa.joms.QueueReceiver;
import casa.joms.admin.AdminTools;
import casa.joms.admin.AdminToolsSingleton;
import casa.joms.jndi.ContextSingleton;

import java.io.PrintStream;

import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Session;

public class Receiver
{
	
	public void receive(Queue queue, String[] args, PrintStream out)
	{

		QueueConnection qc=null;
		
		try
		{
			String messageSelector=null;
			boolean okMsgSel=false;
			
			String name=null;
			boolean okName=false;
			// args must be non-null; a null array fails here and is printed by the catch below.
			for(int i=0; i<args.length; i++)
			{
				if(args[i].equalsIgnoreCase("-n"))
				{
					okName=true;
					break;
				}
			}
			if(okName)
				name=ArgumentParsing.searchString ("-n", args);

			for(int i=0; i<args.length; i++)
			{
				if(args[i].equalsIgnoreCase("-s"))
				{
					okMsgSel=true;
				}
			}
			if(okMsgSel)
				messageSelector=ArgumentParsing.searchString("-s",args);
			/**
			 * get the InitialContext
			 */
			ContextSingleton.getInstance();
			/**
			 * Create Queue Connection Factory
			 */
			AdminTools atools=AdminToolsSingleton.getInstance();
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
			 * start
			 */
			qc.start();
			out.println("Waiting ....");
			// receive() with no timeout blocks until a message arrives. Delivery needs a started
			// connection, which is why qc.start() runs first.
			Message msg=qr.receive();
		 	  
			out.println(msg);

		}catch (Exception e)
		{
			out.println(e);
			e.printStackTrace();
		}finally
		{
			try
			{
				// qc stays null if the connection was never created, and then close is skipped.
				if(qc!=null)
					qc.close();
			}catch (Exception e)
			{
				out.println(e);
			}
		}
		
	}
}
