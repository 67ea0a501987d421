/*
 * Sends a single text message to a queue. send requires -p for the payload and reads the optional
 * -s attributes and -id. It then opens a queue connection, session and sender through the
 * AdminTools singleton's factory. It attaches the attributes and id to the message, sends it, and
 * closes the connection in finally.
 */
package casa.joms.basic;

import casa.dodwan.util.ArgumentParsing;
import casa.joms.TextMessage;
import casa.joms.admin.AdminTools;
import casa.joms.admin.AdminToolsSingleton;
import casa.joms.jndi.ContextSingleton;

import java.io.PrintStream;

import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;

public class Sender
{

	public void send(Queue queue, String[] args, PrintStream out)
	{
		QueueConnection qc=null;

		try
		{
			/**
			 * Parsing the arguments list: Mandatory and optional arguments.
			 */
			String  payload=ArgumentParsing.searchString ("-p",args);
			// Without -p nothing is opened; the finally block still runs but finds qc null.
			if(payload==null){
				out.println("Please enter the payload of the message using -p parameter");
				return;
			}
			/*Optional: Message Selector*/
			String messageSelector=null;
			boolean okMsgSel=false;
			for( int i=0; i<args.length; i++ )
			{
				if (args[i].equalsIgnoreCase("-s"))
				{
					okMsgSel=true;
				}
			}
			if(okMsgSel)
				messageSelector=ArgumentParsing.searchString ("-s", args);


			/*Optional: Message ID*/
			String messageID=null;
			boolean okMsgID=false;
			for( int i=0; i<args.length; i++ )
			{
				if (args[i].equalsIgnoreCase("-id"))
				{
					okMsgID=true;
				}
			}
			if(okMsgID)
				messageID=ArgumentParsing.searchString ("-id", args);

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
			 * create connections, sessions and senders
			 */
			qc = qcf.createQueueConnection();
			QueueSession qs=qc.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
			// The connection is not started here, because JMS needs a started connection only for
			// delivery to consumers, not for sending.
			QueueSender qSender=qs.createSender(queue);

			/**
			 * Create a text message
			 */
			TextMessage msg=(TextMessage)qs.createTextMessage(payload);

			/**
			 * Set the attributes of the Message
			 */
			if(okMsgSel){
				// -s is parsed as comma-separated name=value pairs rather than a selector
				// expression, so k=v,x=y sets attributes k and x on the descriptor. A pair without
				// = throws, and the catch below prints it.
				String[] attrList=messageSelector.split(",");
				for(int i=0; i<attrList.length; i++){
					String[] attrValue=attrList[i].split("=");
					msg.getDescriptor().setAttribute(attrValue[0], attrValue[1]);
				}
			}

			if(messageID !=null)
				msg.setJMSMessageID(messageID);

			/**
			 * send the message
			 */
			qSender.send(msg);
			out.println( "  The message has been sent"); 

		}
		catch(Exception e)
		{
			out.println(e);
			e.printStackTrace();
		}
		finally
		{
			try
			{
				// Closing releases the connection whether or not the send threw.
				if(qc!=null)
					qc.close();
			}
			catch(Exception e)
			{
				out.println(e);
			}
		}
	}// end of send
}
