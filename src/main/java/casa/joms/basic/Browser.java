/*
 * Lists the messages waiting in a queue without consuming them. browse reads the optional -n and
 * -s flags and opens a queue connection and session through the AdminTools singleton's factory. It
 * creates a browser with the selector, prints each enumerated message with a running number, and
 * closes the connection in finally.
 */
package casa.joms.basic;

import casa.dodwan.util.ArgumentParsing;
import casa.joms.Message;
import casa.joms.QueueBrowser;
import casa.joms.admin.AdminTools;
import casa.joms.admin.AdminToolsSingleton;
import casa.joms.jndi.ContextSingleton;

import java.io.PrintStream;
import java.util.Enumeration;

import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Session;

public class Browser 
{
	public void browse(Queue queue, String[] args, PrintStream out)
	{
		
		QueueConnection qc=null;

		try
		{
			String messageSelector=null;
			boolean okMsgSel=false;
			
			String name=null;
			boolean okName=false;
			// args must be non-null; a null array fails here and is reported by the catch below.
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
			 * Create QueueBrowser
			 */
			QueueBrowser qb=(QueueBrowser)qs.createBrowser(queue, messageSelector);
			/**
			 * Set name for this consumer
			 */
			if(okName)
				qb.setID(name);
			out.println("Waiting ....");
			Enumeration <Message>enumB=qb.getEnumeration();
			// Numbering starts at 1, so three waiting messages print as Message 1: through Message
			// 3:.
			int i=1;
			while(enumB.hasMoreElements())
			{
				out.println("Message "+i+ ":");	
				out.println( enumB.nextElement());		
				i++;
			}
		}catch (Exception e){
			out.println(e);
			e.printStackTrace();
		}finally{
			// Closing in finally releases the connection whether browsing succeeded or threw; a
			// failure while closing is only printed.
			try{
				if(qc!=null)
					qc.close();
			}catch (Exception e){
				out.println(e);
			}
		}
	}
}
