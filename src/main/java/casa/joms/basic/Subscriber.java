/*
 * Receives one message from a durable topic subscription and prints it. subscribe reads the
 * optional -n, -s and -nolcl flags and builds a connection, session and durable subscriber through
 * the AdminTools singleton's factory. It starts the connection, blocks for one message and closes
 * the connection in finally. main runs it on topic jdoe.
 */
package casa.joms.basic;

import casa.dodwan.util.ArgumentParsing;
import casa.joms.Message;
import casa.joms.TopicSubscriber;
import casa.joms.admin.AdminTools;
import casa.joms.admin.AdminToolsSingleton;
import casa.joms.jndi.ContextSingleton;

import java.io.PrintStream;

import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;

public class Subscriber 
{
  
	public void subscribe(Topic topic, String[] args, PrintStream out)
	{
		TopicConnection tc=null;

		try
		{
			String messageSelector=null;
			// noLocal stays false unless -nolcl is given with the value true in any letter case,
			// because new Boolean(String) is false for anything else.
			boolean noLocal=false;
			boolean okNoLocal=false;
			boolean okMsgSel=false;

			String name=null;
			boolean okName=false;
			for( int i=0; i<args.length; i++ )
			{
				if (args[i].equalsIgnoreCase("-n"))
				{
					okName=true;
					break;
				}
			}

			if(okName)
				name=ArgumentParsing.searchString ("-n", args);

			for( int i=0; i<args.length; i++ )
			{
				if (args[i].equalsIgnoreCase("-s"))
				{
					okMsgSel=true;
				}
				if(args[i].equalsIgnoreCase("-nolcl"))
				{
					okNoLocal=true;
				}
			}
			if(okMsgSel)
				messageSelector=ArgumentParsing.searchString ("-s", args);
			if(okNoLocal)
				noLocal=new Boolean( ArgumentParsing.searchString ("-nolcl", args)).booleanValue();

			/**
			 * get the InitialContext
			 */
			ContextSingleton.getInstance();
			/**
			 * Create Topic Connection Factory
			 */
			AdminTools atools=AdminToolsSingleton.getInstance();
			TopicConnectionFactory tcf = atools.createTopicConnectionFactory();

			/**
			 * create Topic Connection
			 */
			tc = tcf.createTopicConnection();
			/**
			 * create Topic Session
			 */
			TopicSession ts = tc.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
			/**
			 * create subscriber
			 */
			TopicSubscriber tsub = (TopicSubscriber)ts.createDurableSubscriber( topic, name, messageSelector, noLocal);
			/**
			 * Setting name for this durable message consumer.
			 */
			tsub.setMessageConsumerID(name);
			/**
			 * start
			 */
			tc.start();
			out.println("Waiting ....");
			// The receive call blocks with no timeout until a message arrives. The name from -n
			// serves as both the durable subscription name and the consumer id, and it is null
			// when -n is absent.
			Message msg=(Message)tsub.receive();
			out.println(msg);

		}
		catch ( Exception e )
		{
			out.println(e);
			e.printStackTrace();
		}
		finally
		{
			try
			{
				// tc is null if connection creation failed; an error while closing is only
				// printed.
				if(tc!=null)
					tc.close();
			}
			catch ( Exception e )
			{
				out.println(e);
			}
		}

	}
	public static void main(String[] args)
	{
		try{
			Topic topic=new casa.joms.Topic("jdoe");
			new Subscriber().subscribe(topic,args,System.out);
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}
}
