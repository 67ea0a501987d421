/*
 * Publishes the bytes of a file as an object message on a topic. The constructor opens an
 * append-mode log file under the configured super directory. publish reads -u (the required path),
 * the -n count, -ttl seconds, -s attributes and -id, loads the file into a byte array and logs its
 * size. It then publishes the same message the requested number of times, pausing between
 * publications, and closes the topic connection in finally whether publishing succeeded or not.
 */
package casa.joms.basic;

import casa.dodwan.util.ArgumentParsing;
import casa.joms.admin.AdminTools;
import casa.joms.admin.AdminToolsSingleton;
import casa.joms.configuration.Configuration;
import casa.joms.jndi.ContextSingleton;

import java.io.File;
import java.io.FileInputStream;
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

/**
 * Create a joms publisher
 *
 */
public class ObjectPublisher 
{

	private File testDir = null;
	private PrintWriter pWriter = null;

	/**
	 * Constructor
	 */
	public ObjectPublisher(){
		try {
			// The log goes in a test subdirectory of Configuration.getSuperDir(), created if
			// absent, in a file named getFileName() plus S. Opening with append set to true keeps
			// lines from earlier runs; if the file cannot be opened, pWriter stays null.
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

		TopicConnection tc=null;

		try
		{
			/**
			 * Parsing the arguments list: Mandatory and optional arguments.
			 */
			/*Mandatory: File URL*/
			String  url=ArgumentParsing.searchString ("-u",args);
			if(url==null){
				out.println("Please enter the url of the object using -u parameter");
				return;
			}
			File file=new File(url);
			if (!file.exists()){
				out.println("The object does not exist");
				return;
			}
			// Without -n a single message is published; a non-numeric value throws
			// NumberFormatException, which the catch below prints.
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
			// ttl is in seconds and defaults to 0. It is multiplied by 1000 for the JMS time to
			// live, where 0 means the message does not expire.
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
			
			
			FileInputStream fis=new FileInputStream(file);
			int len=(int)file.length();
			pWriter.println();
			pWriter.println("--------------------------------------");
			// The logged size is in thousands of bytes with integer division, so a 2500-byte file
			// logs 2.
			pWriter.println("File lenght= "+ (len/1000));
			pWriter.println("--------------------------------------");
			pWriter.flush();
			byte[] payload=new byte[len];
			fis.read(payload, 0, len);
			fis.close();
			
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
			 * Create an Object Message
			 */
			casa.joms.ObjectMessage msg=(casa.joms.ObjectMessage)ts.createObjectMessage();
			msg.setPayload(payload);

			/**
			 * Set the attributes of the Message
			 */
			if(okMsgSel){
				// -s is read as comma-separated name=value pairs, each set as a descriptor
				// attribute: color=red,size=2 sets color to red and size to 2. A pair without =
				// throws an index exception that the catch below prints.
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
				out.println(msg.getDescriptor());
				// Each pass sleeps ttl seconds plus one before the next, so -ttl 5 waits 6000 ms
				// and no ttl waits 1000 ms. The descriptor then gets setUniqueDocumentId before
				// the same msg object is published again.
				Thread.sleep(ttl*1000+1000);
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
}
