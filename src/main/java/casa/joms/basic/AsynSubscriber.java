/*
 * Subscribes a listener to a topic for asynchronous delivery. subscribe reads the optional -n, -s
 * and -nolcl flags from args. It then builds a connection, a non-transacted auto-acknowledge
 * session and a durable subscriber through the AdminTools singleton's factory. It attaches the
 * given listener, or a default one that prints messages, and starts the connection. The connection
 * is not closed, so delivery to the listener can go on after subscribe returns; main subscribes to
 * topic jdoe and then calls doWait on the Dodwan singleton.
 */
package casa.joms.basic;

import casa.dodwan.util.ArgumentParsing;
import casa.joms.TopicSubscriber;
import casa.joms.admin.AdminTools;
import casa.joms.admin.AdminToolsSingleton;
import casa.joms.utile.DodwanSingleton;

import java.io.PrintStream;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;

/**
 * Asynchronous Subscriber
 *
 */
public class AsynSubscriber 
{
  /*Listener used to handel received messages*/
  MessageListener listener=null;
  
  /**
	 * Constructor
	 * @param listener
	 */
  public AsynSubscriber(MessageListener listener)
  {
	  this.listener=listener;
  }
  
	/**
	 * To subscribe asynchronously. 
	 * @param topic
	 * @param args
	 * @param out
	 */
  public void subscribe(Topic topic, String[] args, PrintStream out)
  {
    TopicConnection tc;
    
    try
    {
    	//get the arguments.
    	String messageSelector=null;
    	boolean noLocal=false;
    	boolean okNoLocal=false;
    	boolean okMsgSel=false;
    	
    	String name=null;
    	// okName records whether -n appears at all, so searchString is called only when the flag
    	// is present. Otherwise name stays null, and it is passed on as the durable subscription
    	// name either way.
    	boolean okName=false;
    	
    	if (!(args==null))
    	{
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
  		  // new Boolean(String) yields true only for the text true in any letter case; any other
  		  // value, or null, leaves noLocal false.
  		  if(okNoLocal)
  		  	noLocal=new Boolean( ArgumentParsing.searchString ("-nolcl", args)).booleanValue();
  		  	
    	}
    	/**
			 * create TopicConnectionFactory
			 */
			AdminTools atools=AdminToolsSingleton.getInstance();
			TopicConnectionFactory tcf = atools.createTopicConnectionFactory();
      tc = tcf.createTopicConnection();
      
      
      TopicSession ts = tc.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
      
      /**
       * Create  subscriber
       */
      TopicSubscriber tsub = (TopicSubscriber)ts.createDurableSubscriber(topic, name, messageSelector, noLocal);
      // The durable subscriber above is built from name, messageSelector and noLocal even when
      // they are still null or false, but the consumer id is set only when -n was given.
      if(okName )
      	tsub.setMessageConsumerID(name);
      
      /**
       * If no listener has been assigned to this subscriber, install a default listener
       */
      if(listener==null)
  		{
  			// A listener passed to the constructor is kept. Otherwise the field is replaced by one
  			// that prints each message, so later subscribe calls on this object reuse that
  			// printer.
  			listener=new MessageListener()
      	{
      		public void onMessage(Message message)
      		{
  			   System.out.println("Default listener:");
  			   System.out.println(message);
  		   }
      	};
      }
      /**
       * Set the listener to this subscriber object.
       */
      tsub.setMessageListener(listener);
      /**
       * Start delivery.
       */
      tc.start();
      out.println("Asynchronous Subscriber is started now");
    }
    catch ( Exception e )
    {
    	out.println(e);
      e.printStackTrace();
    }
    
  }
  /**
   * 
   * @param args
   */ 
  public static void main(String[] args){
  	try{
      Topic topic=new casa.joms.Topic("jdoe");
      new AsynSubscriber(null).subscribe(topic,args,System.out);
      DodwanSingleton.getDodwan().doWait();
  	}
    catch ( Exception e )
    {
      e.printStackTrace();
    }
}
}
