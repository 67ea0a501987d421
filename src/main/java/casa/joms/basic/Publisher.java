/*
 * Publishes text messages on a topic, or hands the call to ObjectPublisher when a file is given.
 * publish checks args for -u first and, if it is found, delegates the whole call. Otherwise it
 * reads -p (the required payload), the -n count, -ttl seconds, -s attributes and -id, and builds a
 * connection, session and publisher through the AdminTools singleton's factory. It then publishes
 * one text message the requested number of times without pausing. The constructor opens an
 * append-mode log file the same way ObjectPublisher does, and main publishes to topic 5 with the
 * command-line args.
 */
package casa.joms.basic;

import casa.dodwan.util.ArgumentParsing;
import casa.joms.TextMessage;
import casa.joms.admin.AdminTools;
import casa.joms.admin.AdminToolsSingleton;
import casa.joms.configuration.Configuration;
import casa.joms.jndi.ContextSingleton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;

import javax.jms.DeliveryMode;
import javax.jms.Message;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;

public class Publisher
{
  private File testDir = null;
	private PrintWriter pWriter = null;

  
  public Publisher(){
    try {
      // The file lives under Configuration.getSuperDir()/test and is named getFileName() plus S;
      // if it cannot be opened, the error is printed and pWriter stays null.
      testDir =new File(Configuration.getSuperDir(),"test");
  		if (!testDir.exists())
  			testDir.mkdir();
  		File file=new File(testDir,new Configuration().getFileName()+"S");
  		FileOutputStream fos=new FileOutputStream(file,true);
  		pWriter=new PrintWriter(fos) ;
    } catch (FileNotFoundException e1) {
      e1.printStackTrace();
    }

    
  }

  
  /**
   * Create a Topic Connection, Session and Publisher to publish Messages to topic.<br>
   * @see casa.joms.TopicPublisher
   * @param topic
   * @param args
   * @param out
   */
  public void publish(Topic topic, String[] args, PrintStream out)
  {
	  /*Check if the message is ObjectMessage*/
	  boolean okObjMsg=false;
	  // This scan runs before the try, so a null args throws out of publish instead of being
	  // printed to out.
	  for( int i=0; i<args.length; i++ )
	  {
		  if (args[i].equalsIgnoreCase("-u"))
		  {
			  okObjMsg=true;
		  }
	  }
	  if(okObjMsg)
	  {
		  // A new ObjectPublisher for each call opens its own log file and parses the same args,
		  // so -p plays no part when -u is present.
		  ObjectPublisher oPub=new ObjectPublisher();//To publish ObjectMessage
		  oPub.publish(topic,args,out);
		  return;
	  }

	  TopicConnection tc=null;

	  try
	  {

		  /**
		   * Parsing the arguments list: Mandatory and optional arguments.
		   */
		  /*Mandatory: Message Payload*/
		  String  payload=ArgumentParsing.searchString ("-p",args);
		  if(payload==null){
			  out.println("Please enter the payload of the message using -p parameter");
			  return;
		  }
		  // Without -n one message is published; -n 3 publishes it three times.
		  int MsgNum=1;
		  /*Number of Messages*/
		  boolean okMsgNum=false;
		  for( int i=0; i<args.length; i++ )
		  {
			  if (args[i].equalsIgnoreCase("-n"))
			  {
				  okMsgNum=true;
			  }
		  }
		  if(okMsgNum)
			  MsgNum=Integer.valueOf(ArgumentParsing.searchString ("-n", args));

		  /*Optional: Time To Live*/
		  boolean ttlexist=false;
		  for( int i=0; i<args.length; i++ )
		  {
			  if (args[i].equalsIgnoreCase("-ttl"))
			  {
				  ttlexist=true;
			  }
		  }
		  long ttl=0;
		  if(ttlexist)
			  ttl=Long.valueOf(ArgumentParsing.searchString ("-ttl", args)).longValue();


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
		   * Create Topic Connection Factory
		   */
		  AdminTools atools=AdminToolsSingleton.getInstance();
		  TopicConnectionFactory tcf = atools.createTopicConnectionFactory();


		  /**
		   * create connections, sessions and publishers
		   */
		  tc = tcf.createTopicConnection();
		  TopicSession ts = tc.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
		  TopicPublisher tp = ts.createPublisher(topic);


		  /**
		   * Create a text message
		   */
		  TextMessage msg=(TextMessage)ts.createTextMessage(payload);
		  /**
		   * Set attributes of the message.
		   */
			if(okMsgSel){
				// -s holds comma-separated name=value pairs that are copied onto the descriptor as
				// attributes, so a=1,b=2 gives a=1 and b=2.
				String[] attrList=messageSelector.split(",");
				for(int i=0; i<attrList.length; i++){
					String[] attrValue=attrList[i].split("=");
					msg.getDescriptor().setAttribute(attrValue[0], attrValue[1]);
				}
			}

			if(messageID !=null)
				msg.setJMSMessageID(messageID);
		  for(int i=1; i<=MsgNum; i++)
		  {
			  /**
			   * Publish the message
			   */
			  tp.publish( tp.getTopic(), msg, DeliveryMode.PERSISTENT, Message.DEFAULT_PRIORITY, ttl*1000 );//TTL in sec.
			  // Each printed descriptor is followed by setUniqueDocumentId before the same msg
			  // object is published again. The ttl*1000 above turns seconds into milliseconds, and
			  // 0 means no expiry.
			  out.println(msg.getDescriptor());
			  msg.getDescriptor().setUniqueDocumentId();
		  }
	  }catch (Exception e){
		  out.println(e);
		  e.printStackTrace();
	  }finally{
		  try{
			  if(tc!=null)
				  tc.close();
		  }catch (Exception e){
			  out.println(e);
		  }
	  }
  }
  
  
 public static void main(String[] args){
   
   // The arg array is only printed; the publication itself uses the command-line args.
   String[] arg={"heelo","dd"};
   System.out.println(arg[0]);
   System.out.println(arg[1]);
   Publisher pub=new Publisher();
   pub.publish(new casa.joms.Topic("5"), args, System.out);
   
   System.out.println("okkkkkkkkkkkkkkkkkk");
   
 }
}
