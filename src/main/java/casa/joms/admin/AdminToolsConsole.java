package casa.joms.admin;

import casa.dodwan.docware.Descriptor;
import casa.dodwan.run.Dodwan;
import casa.dodwan.util.ArgumentParsing;
import casa.dodwan.util.Console;
import casa.dodwan.util.Processor;
import casa.joms.basic.AsynReceiver;
import casa.joms.basic.AsynSubscriber;
import casa.joms.basic.Browser;
import casa.joms.basic.Publisher;
import casa.joms.basic.Receiver;
import casa.joms.basic.Sender;
import casa.joms.basic.Subscriber;
import casa.joms.basic.TransactedPublisher;
import casa.joms.basic.TransactedSender;
import casa.joms.basic.jndiListener;
import casa.joms.jndi.Context;
import casa.joms.jndi.ContextSingleton;
import casa.joms.utile.DodwanSingleton;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.util.Date;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.Topic;

/**
 * 
 * This class implements helpfull method to have some kind of a JMS console
 * <P>
 * 
 * It uses an instance of an AdminTools to perform the JMS specific operations
 * 
 *
 */
public class AdminToolsConsole extends Console {

	/**
	 * AdminTools object means the tool itself.<P>
	 */
	public AdminTools adminTools = null;
	

    /**
     * AdminToolsConsole Constructor.
     */
	public AdminToolsConsole(){
		adminTools = AdminToolsSingleton.getInstance();
		prompt_    = "jms% ";		
	}


    /**
     * AdminToolsConsole Constructor.
     * @param adminTools -- a reference of an AdminTools object
     */
	public AdminToolsConsole(AdminTools adminTools){
		this.adminTools = adminTools;
		prompt_          = "jms% ";
	}

    /**
     * AdminToolsConsole Constructor.
     * @param prompt -- the prompt to be used 
     * @param adminTools -- a reference of an AdminTools object
     */
	public AdminToolsConsole(String prompt, AdminTools adminTools){
		this.adminTools = adminTools;
		prompt_ = prompt;		
	}

	/**
	 * The help command
	 *
	 * @param offset  -- an offset to display before each command
	 * @param out     -- a stream where the result of the command is supposed to be printed
	 */

	public void help(String offset, PrintStream out){

		out.println("JMS provider: Command Set :\n"
				+ offset + "[startD]oDWAN / [stopD]oDWAN\n"
				+ offset + "[startJ]NDI / [stopJ]NDI\n"
				+ offset + "[+J]oms / [-J]oms\n"
				+ offset + "[listd]odwan subscribtion / [listJ]ms subscribtion\n"
				+ offset + "[delete] dodwan subscribtion [-n subscription id]\n"
				+ offset + "[?j]ndi satus\n"
				+ offset + "[?sta]tus of a queue [-q queue id]\n"
				+ offset + "[?m]essage  exist [-q queue id][-n message  name]\n"
				+ offset + "[?rec]eiver exist [-q queue id][-n receiver name]\n"
				+ offset + "[add] dest-Object [-t type][-n name]<-ttl timetolive in minutes>\n"
				+ offset + "[publish] [-t topic id][-p payload] [-u url] <-n messages number><-ttl timetolive in seconds><-s message selector><-id message id>\n"
				+ offset + "[test]\n"
				+ offset + "[subscribe] [-t topic id]<-n subscriber id><-s message selector><-nolcl no local message>  FOR TEST PURPOSE ONLY\n" 
				+ offset + "[asub]scribe [-t topic id]\n" 
				+ offset + "[tr_p]ublish [-t topic id]\n" 
				+ offset + "[send] [-q queue id][-p payload]<-s message selector><-id message id>\n" 
				+ offset + "[arec]eive [-q queue id]\n" 
				+ offset + "[receive] [-q queue id]<-n receiver id><-s message selector> FOR TEST PURPOSE ONLY\n"
				+ offset + "[browse] [-q queue id]<-n browser id><-s message selector> FOR TEST PURPOSE ONLY\n"
				+ offset + "[tr_s]end [-q queue id]\n"
				+ offset + "[h]elp\n" 
				+ offset + "[about]\n"				
				+ offset + "[q]uit");		
	}
	
	/**
	 * The Command processor
	 *
	 * @param arguments  -- arguments commande
	 * @param reader     -- provides a way to read data from standard input stream
	 * @param out        -- a stream where the result of the command is supposed to be print
	 */
	
	public void processCommand(String[] arguments, BufferedReader reader, PrintStream out)
                	                    	
	{
	    boolean ok = false;
	    
		if (arguments.length < 1) {
			ok = true;
			this.help("  ", out);
			return;
		}
		arguments[0] = arguments[0].toLowerCase();
		
		if (arguments[0].startsWith("listener")){
  			ok = true;
			listener(out);
			return;		
		}
		
		if (arguments[0].startsWith("+j")) {
			ok = true;
			joms(true, out);
			return;
		}
		
		if (arguments[0].startsWith("-j")) {
			ok = true;
			joms(false, out);
			return;
		}
		
		if (arguments[0].startsWith("startj")) {
			ok = true;
			adminTools.startJNDI(out);
			return;
		}
		
	    if(arguments[0].startsWith("test")){
	    	ok = true;
	    	test(out);
	    	return;
	    }
	    
		if (arguments[0].startsWith("tr_p")) {
			ok = true;
			TransactedPubllisher(arguments, reader, out);
			return;
		}

	    
		if (arguments[0].startsWith("tr_s")) {
			ok = true;
			TransactedSender(arguments, reader, out);
			return;
		}
		
		if (arguments[0].startsWith("?j")) {
			ok = true;
			adminTools.statOfJndi(out);
			return;
		}
		
		if (arguments[0].startsWith("stopj")) {
			ok = true;
			adminTools.stopJNDI(out);
			return;
		}		
		if (arguments[0].startsWith("startd")) {
			ok = true;
			adminTools.startDodwan(out);
			return;
		}
		
		if (arguments[0].startsWith("stopd")) {
			ok = true;
			adminTools.stopDodwan(out);
			return;
		}
		
		if (arguments[0].startsWith("add")) {
			ok = true;
			this.addDestination(arguments, out);			
			return;
		}
		
		if (arguments[0].startsWith("?sta")){
			ok = true;
			this.queueStatus(arguments, out);
			return;
		}		

		if (arguments[0].startsWith("?m")){
			ok = true;
			this.messageExist(arguments, out);
			return;
		}		

		if (arguments[0].startsWith("?rec")){
			ok = true;
			this.queueReceiverExist(arguments, out);
			return;
		}		
			
		if (arguments[0].startsWith("h")) {
			ok = true;
			this.help("  ", out);
			return;
		}
		
	
		if (arguments[0].startsWith("publish")) {
			ok = true;
			this.publish(arguments, out);
			return;
		}

	    
		if (arguments[0].startsWith("q")) {
			ok = true;
			adminTools.quitDodwan(out);
			return;
		}

	    
		if (arguments[0].startsWith("subscribe")) {
			ok = true;
			this.subscribe(arguments, out);
			return;
		}
	    
	    
		if (arguments[0].startsWith("asub")) {
			ok = true;
			this.asub(arguments, out);
			return;
		}

		
		if (arguments[0].startsWith("arec")) {
			ok = true;
			this.arec(arguments, out);
			return;
		}

		if (arguments[0].startsWith("send")) {
			ok = true;
			this.send(arguments, out);
			return;
		}
		
		if (arguments[0].startsWith("receive")) {
			ok = true;
			this.receive(arguments, out);
			return;
		}
		
		if (arguments[0].startsWith("browse")) {
			ok = true;
			this.browse(arguments, out);
			return;
		}
		
	
		if (arguments[0].startsWith("about")) {
			ok = true;
			this.about(arguments, out);
			return;
		}
		
		if (arguments[0].startsWith("listd")) {
			ok = true;
			this.listDodwanSubscription(arguments, out);
			return;
		}
 
		if (arguments[0].startsWith("listj")) {
			ok = true;
			this.listJMSSubscription(arguments, out);
			return;
		}	
		
		if (arguments[0].startsWith("delete")) {
			ok = true;
			this.deleteDodwanSubscription(arguments, out);
			return;
		}		
		
	    if(!ok) {
	    	out.println("  Wrong command, please use [h]elp for more informations");
	    	return;
	  
	    }
	}

	
	private class MyProcessor implements Processor<Descriptor> {
		 
		 public MyProcessor () {}

		 public void process(Descriptor desc) throws Exception {}

	}
	   
	/**
	 * This method implements the "Listen to JNDI" command
	 * @param out   -- stream
	 */
	public void listener(PrintStream out) {
		
		jndiListener lis = new jndiListener(out);
		lis.start();		
	}

	
	/**
	 * This method implements the "makes this host a relay agent for JMS messages" command
	 * @param key  -- the command
	 * @param out   -- stream
	 */
	
	private void joms(boolean key, PrintStream out) {
		Dodwan dodwan = DodwanSingleton.getDodwan();
		if(key){
				Descriptor general = new Descriptor();
				general.setAttribute("DESTINATION_TYPE", "TOPIC");
				dodwan.pubSubService.addSubscription("general", general, new MyProcessor());
				Descriptor general2 = new Descriptor();
				general2.setAttribute("DESTINATION_TYPE", "QUEUE");
				dodwan.pubSubService.addSubscription("general2", general2, new MyProcessor());
				out.println("This host acts now as a relay agents");
		}else{
				dodwan.pubSubService.removeSubscription("general");
				dodwan.pubSubService.removeSubscription("general2");
				out.println("This host will not relay JOMS messages !!!!");
		}
	}
	   /**
	    * This method implements the "Delete Dodwan Subscription" command 
	    * @param arguments  -- the command's arguments
	    * @param out        -- stream
	    */
	   
	   private void deleteDodwanSubscription(String[] arguments, PrintStream out){
			String subscriptionID = null;
			try {
				subscriptionID = ArgumentParsing.searchString("-n", arguments);
				adminTools.deleteDodwanSubscription(out, subscriptionID);
			} catch (Exception e) {
				out.println(e);
				e.printStackTrace();
			}
	   }

	   /**
	    * This method will display information about the JMS Subscription
	    * @param arguments  -- the command's arguments
	    * @param out        -- stream
	    */
   
	   private void listJMSSubscription(String[] arguments, PrintStream out) {
			adminTools.listJMSSubscription(out);
		}	

		   /**
		    * This method will display information about the Dodwan subscription
		    * @param arguments  -- the command's arguments
		    * @param out        -- stream
		    */

 		private void listDodwanSubscription(String[] arguments, PrintStream out) {
			adminTools.listDodwanSubscription(out);			
		}


/**
 * This method will display some information about this JMS provider
 * @param arguments   -- the command's arguments
 * @param out         -- a stream
 */
       
   private void about(String[] arguments, PrintStream out){
	   String offset = "  ";
	   out.println(offset+"This console is a test tool that can help you to run very simple JMS applications ");
	   out.println(offset+"I have used it for testing my JMS provider over dell netbooks");
	   out.println(offset+"Good luck... Sam");
   }

/**
 * This method implements the "browse" command i.e, browe a given queue
 * @param arguments   -- the command's arguments
 * @param out         -- a stream
 * 
 */
 private void browse(String[] arguments, PrintStream out){
	 try {
		 String queueid = null;
		 queueid = ArgumentParsing.searchString("-q", arguments);
		 Context cntxt = ContextSingleton.getInstance();
		 Destination dest = cntxt.lookup(queueid);
		 Queue queue = null;
		 System.out.println(dest);
		 if(dest!=null) 
			 queue = new casa.joms.Queue((casa.joms.Destination)dest);
		 if(queue == null){
			 queue = (Queue) adminTools.addDestination("queue", queueid, null);
		 }
			 new Browser().browse(queue, arguments, out);	 
	} catch (JMSException e1) {
		out.println(e1);
		e1.printStackTrace();
	} catch (Exception e) {
		out.println(e);
		e.printStackTrace();
	}		
 } 
 
/**
 * This method implements the "asynchronous receive" command
 * @param arguments   -- the command's arguments
 * @param out         -- a stream
 * 
 */

private void arec(String[] arguments, PrintStream out){
	try{
		String queueid = null;
		queueid = ArgumentParsing.searchString("-q", arguments);
		Context cntxt = ContextSingleton.getInstance();
		Destination dest = cntxt.lookup(queueid);
		Queue queue = null;
		if(dest!=null)
			queue = new casa.joms.Queue((casa.joms.Destination)dest);
		if(queue == null){
			out.println("  There is no such queue in JNDI. Be sure that you have this queue in JNDI!!");
			return;
		}
		(new AsynReceiver(null)).receive(queue, arguments, out);
			
	}catch (JMSException e1) {
		out.println(e1);
		e1.printStackTrace();
	} catch (Exception e) {
		out.println(e);
		e.printStackTrace();
	}
}

/**
 * This method implements the "synchrone receive" command
 * @param arguments   -- the command's arguments
 * @param out         -- a stream
 * 
 */
private void receive(String[] arguments, PrintStream out){
	try{
		String queueid = null;
		queueid = ArgumentParsing.searchString("-q", arguments);
		Context cntxt = ContextSingleton.getInstance();
		Destination dest = cntxt.lookup(queueid);
		Queue queue = null;
		if(dest!=null)
			queue = new casa.joms.Queue((casa.joms.Destination)dest);
		if(queue == null){
			out.println("  There is no such queue in JNDI. Be sure that you have this queue in JNDI!!");
			return;
		}
		new Receiver().receive(queue, arguments, out);
	}catch (JMSException e1) {
		out.println(e1);
		e1.printStackTrace();
	} catch (Exception e) {
		out.println(e);
		e.printStackTrace();
	}
	
}


/**
 * This method implements the "synchrone send" command
 * @param arguments   -- the command's arguments
 * @param out         -- a stream
 * 
 */
private void send(String[] arguments, PrintStream out){
	try{
		String queueid = null;
		queueid = ArgumentParsing.searchString("-q", arguments);
		Context cntxt = ContextSingleton.getInstance();
		Destination dest = cntxt.lookup(queueid);
		Queue queue = null;
		if(dest!=null)
			queue = new casa.joms.Queue((casa.joms.Destination)dest);
		if(queue == null){
			out.println("  There is no such queue in JNDI. Be sure that you have this queue in JNDI!!");
			return;
		}
		new Sender().send(queue, arguments, out);
	}catch (JMSException e1) {
		out.println(e1);
		e1.printStackTrace();
	} catch (Exception e) {
		out.println(e);
		e.printStackTrace();
	}
	
}


/**
 * This method implements the "asynchrone subscribe" command
 * @param arguments   -- the command's arguments
 * @param out         -- a stream
 * 
 */
private void asub(String[] arguments, PrintStream out) {
    try{
    	String topicid = null;
		topicid = ArgumentParsing.searchString("-t", arguments);
		Context cntxt = ContextSingleton.getInstance();
    	Destination dest = cntxt.lookup(topicid);
		Topic topic = null;
		if(dest!=null)
			topic = new casa.joms.Topic((casa.joms.Destination)dest);    
	    if(topic == null){
			out.println("  There is no such topic in JNDI. Be sure that you have this topic in JNDI!!");
			return;
		}    	
	    (new AsynSubscriber(null)).subscribe(topic, arguments, out);
	
    }catch (JMSException e1) {
    	out.println(e1);
		e1.printStackTrace();
	} catch (Exception e) {
		out.println(e);
		e.printStackTrace();
	}

}




/**
 * This method implements the "subscribe to a topic" command. 
 * @param arguments   -- the command's arguments
 * @param out         -- stream where the message has to be printed.
 */
	private void subscribe(String[] arguments, PrintStream out) {
	    try{
	    	String topicid = null;
			topicid = ArgumentParsing.searchString("-t", arguments);
			Context cntxt = ContextSingleton.getInstance();
	    	Destination dest = cntxt.lookup(topicid);
			Topic topic = null;
			if(dest!=null)
				topic = new casa.joms.Topic((casa.joms.Destination)dest);    
		    if(topic == null){
				out.println("  There is no such topic in JNDI. Be sure that you have this topic in JNDI!!");
				return;
			}
		    new Subscriber().subscribe(topic, arguments, out);		    
	
	    }catch (JMSException e1) {
	    	out.println(e1);
			e1.printStackTrace();
		} catch (Exception e) {
			out.println(e);
			e.printStackTrace();
		}
	}
	
	/**
	 *  This method implements the command to publish a transacted message.
	 *  @param arguments   -- the command's arguments
	 *  @param reader      -- a reader stream
	 *  @param out         -- stream where the message has to be printed.
	 */
	
	private void TransactedPubllisher(String[] arguments, BufferedReader reader, PrintStream out){
		try{
			String topicid = null;
			topicid = ArgumentParsing.searchString("-t", arguments);
			Context cntxt = ContextSingleton.getInstance();
	    	Destination dest = cntxt.lookup(topicid);
			Topic topic = null;
			if(dest!=null)
				topic = new casa.joms.Topic((casa.joms.Destination)dest);    
		    if(topic == null){
				out.println("  There is no such topic in JNDI. Be sure that you have this topic in JNDI!!");
				return;
			}
		    new TransactedPublisher().publish(topic, arguments, reader, out);
		}catch (Exception e) {
			out.println(e);
			e.printStackTrace();
		}
	}
	
	/**
	 *  This method implements the command to send a transacted message.
	 *  @param arguments   -- the command's arguments
	 *  @param reader      -- a reader stream
	 *  @param out         -- stream where the message has to be printed.
	 */
	private void TransactedSender(String[] arguments, BufferedReader reader, PrintStream out){
		   try {
				String queueid = null;
				queueid = ArgumentParsing.searchString("-q", arguments);
				Context cntxt = ContextSingleton.getInstance();
		    	Destination dest = cntxt.lookup(queueid);
				Queue queue = null;
				if(dest!=null)
				    queue = new casa.joms.Queue((casa.joms.Destination)dest);
		    	if(queue == null){
					out.println("  There is no such queue in JNDI. Be sure that you have this queue in JNDI!!");
					return;
		    	}
		    	(new TransactedSender()).send(queue, arguments, reader, out);
		
		    }catch (Exception e) {
		    	out.println(e);
				e.printStackTrace();
			}
	}

	
	
	   /**
	    * This method publishes a series of test files of increasing size on the "topic" topic
	    */
	    private void test(PrintStream out){
	    	// 1K
	    	String[]ar1={"-t","topic","-n", "10",  "-ttl", "2","-u","files/1K.out"};
	    	publish(ar1,out);
	    	
	    	String[]ar2={"-t","topic","-n", "10",  "-ttl", "2","-u","files/50K.out"};
	    	publish(ar2,out);
	    	
	    	String[]ar3={"-t","topic","-n", "10",  "-ttl", "3","-u","files/100K.out"};
	    	publish(ar3,out);
	    	
	    	
	    	String[]ar4={"-t","topic","-n", "10",  "-ttl", "3","-u","files/500K.out"};
	    	publish(ar4,out);
	    	
	    	String[]ar5={"-t","topic","-n", "10",  "-ttl", "4","-u","files/1M.out"};
	    	publish(ar5,out);
	    	
	    	String[]ar6={"-t","topic","-n", "10",  "-ttl", "4","-u","files/1-5M.out"};
	    	publish(ar6,out);
	    	
	    	String[]ar7={"-t","topic","-n", "10",  "-ttl", "5","-u","files/2M.out"};
	    	publish(ar7,out);
	    	
	    	String[]ar8={"-t","topic","-n", "10",  "-ttl", "5","-u","files/2-5M.out"};
	    	publish(ar8,out);
	    	
	    	
	    }


/**
 *  This method implements the command to publish a message
 *  @param arguments   -- the command's arguments
 *  @param out         -- stream where the message has to be printed.
 */
private void publish(String[] arguments, PrintStream out){

	try{
		String topicid = null;
		topicid = ArgumentParsing.searchString("-t", arguments);
		Context cntxt = ContextSingleton.getInstance();
    	Destination dest = cntxt.lookup(topicid);
		Topic topic = null;
		if(dest!=null)
			topic = new casa.joms.Topic((casa.joms.Destination)dest);    
	    if(topic == null){
			out.println("  There is no such topic in JNDI. Be sure that you have this topic in JNDI!!");
			return;
		}
	    (new Publisher()).publish(topic, arguments, out);
	}catch (Exception e) {
		out.println(e);
		e.printStackTrace();
	}
}


/**
 *  This method implements the command to add a new destination object 
 *  @param arguments   -- the command's arguments
 *  @param out         -- stream where the message has to be printed.
 */
private void addDestination(String[] arguments, PrintStream out){
	String type = null;
	String name = null;
	String ttl = null;
	Date deadline = null;
	boolean ttlexist = false;
	try {		
    	type = ArgumentParsing.searchString("-t", arguments);
    	name = ArgumentParsing.searchString("-n", arguments);
		for(int i=0; i<arguments.length; i++){
			if(arguments[i].equalsIgnoreCase("-ttl")){
				ttlexist = true;				
			}
		}
		
		if(ttlexist){
			ttl = ArgumentParsing.searchString("-ttl", arguments);
		}
		if(type==null){
			out.println("type can not be null");
			return;
		}
		
		if(!type.equalsIgnoreCase("topic")&&!type.equalsIgnoreCase("queue")){
			out.println("Type can be either topic or queue");
			return;
		}
		
		if(name==null){
			out.println("Name can not be null");
			return;
	    }
		
		if(ttl!=null)
		{
			deadline = new Date(System.currentTimeMillis() + (1000 * 60 * (new Long(ttl)).longValue()));		
		}
		adminTools.addDestination(type, name, deadline);
		out.println("  The destination object has been created");
			
		}catch (Exception e) {		
			out.println(e);
		} 
		
}

/**
 *  This method implements the command to have queue's status 
 *  @param arguments   -- the command's arguments
 *  @param out         -- stream where the message has to be printed.
 */
private void queueStatus(String[] arguments, PrintStream out){
	String queueID = null;
	try {		
		queueID = ArgumentParsing.searchString("-q", arguments);		
		}catch (Exception e) {		
			out.println(e);
			e.printStackTrace();
		}
    if(queueID==null){
	    out.println("Queue name can not be null");
		return;
	}
	adminTools.queueStatus(queueID, out);	
}

/**
 *  This method implements the command to test if a specific message exists on a specific queue
 *  @param arguments   -- the command's arguments
 *  @param out         -- stream where the message has to be printed.
 */
private void messageExist(String[] arguments, PrintStream out){
	String queueID = null;
	String messageID = null;
	try {		
		queueID = ArgumentParsing.searchString("-q", arguments);
		messageID = ArgumentParsing.searchString("-n", arguments);
		}catch (Exception e) {		
			out.println(e);
			e.printStackTrace();
		}
    if(queueID==null){
	    out.println("Queue name can not be null");
		return;
	}
    
    if(messageID==null){
	    out.println("Message name can not be null");
		return;
	}    
	adminTools.messageExist(queueID, messageID, out);	
}

/**
 *  This method implements the command to test if a specific receiver exist on a specific quueu
 *  @param arguments   -- the command's arguments
 *  @param out         -- stream where the message has to be printed.
 */
private void queueReceiverExist(String[] arguments, PrintStream out){
	String queueID = null;
	String queueRecID = null;
	try {		
		queueID = ArgumentParsing.searchString("-q", arguments);
		queueRecID = ArgumentParsing.searchString("-n", arguments);
		}catch (Exception e) {		
			out.println(e);
			e.printStackTrace();
		}
    if(queueID==null){
	    out.println("Queue name can not be null");
		return;
	}
    
    if(queueRecID==null){
	    out.println("Message receiver name can not be null");
		return;
	}    
	adminTools.queueReceiverExist(queueID, queueRecID, out);	
}



}
