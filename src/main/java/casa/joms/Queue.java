package casa.joms;

import casa.dodwan.docware.Descriptor;
import casa.dodwan.docware.DescriptorZipBufferizer;
import casa.dodwan.run.Dodwan;
import casa.dodwan.util.FileBasedRepository;
import casa.dodwan.util.Processor;
import casa.dodwan.util.SystemEnvironment;
import casa.joms.configuration.Configuration;
import casa.joms.utile.DodwanSingleton;
import casa.joms.utile.MessageQueue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import javax.jms.JMSException;

/**
 * Queue destination for DodWAN JMS 
 * 
 * @see Destination
 * @see casa.joms.utile.MessageQueue
 */
public class Queue extends Destination implements javax.jms.Queue{

	private static final long serialVersionUID = 1L;
	protected MessageQueue mQueue=null;
	private Dodwan dodwan=null;
	private LineNumberReader browserLNR=null;
	private PrintWriter browserPW=null;
	private ArrayList<String> id; // list of all receivers on the same node of  queue queue C,D,..
	private FileBasedRepository<Descriptor> rec_descriptor=null;//selectors of queue receiver on node queue
	private ArrayList<String> browse;
	private HashMap<Integer, DoubleObject> map = null; // message id and queue receiver id
	int noo=0;
    private LineNumberReader deadlineLNR=null;
	private PrintWriter deadlinePW =null;
	
	private ArrayList<String>  rec=null; 
	private LineNumberReader recLNR;
	private PrintWriter recPW ;

	
	
	public Queue (){
		 
		super();
	}

	public Queue (Destination dest) throws JMSException{
		
		if (dest.getType().equalsIgnoreCase("QUEUE")){
			
			destID =dest.getDestId();
			type =dest.getType();
			deadline =dest.deadline;
			
			
		}else{
			
			throw new JMSException("Can not convert this destination object into Queue");
		}
	}

	public Queue(String queueID, boolean isLocal){
		super("QUEUE",queueName(queueID));
		id = new ArrayList<String>();
		browse= new ArrayList<String>();
		rec=  new ArrayList<String>();  
		map = new HashMap<Integer,DoubleObject>();
		
		if(isLocal){
		
		try {
			createQueue(getDestId());
		} catch (JMSException e) {
			e.printStackTrace();
		}
		}

		
	}

	public static String queueName(String queueID){
		String name =queueID;
		

		if (!name.contains("@"+SystemEnvironment.host))
			name+="@"+SystemEnvironment.host;
		return name;



	}


	/**
	 * Create a queue file with a new destination id. Obtain the Dodwan instance. Initialise the queue receiver and file 
	 * @param queueID
	 * @throws JMSException
	 */
	private void createQueue(String queueID) throws JMSException{

		//Create a Message queue file with the location and Id by the configuration
		try {
			File queue= new File(Configuration.getSuperDir(),"queue");
			File file = new File (queue,queueID);
			mQueue= new MessageQueue(file);
			initQueueReceiver();
			
			if (!okToDelete()){
				//Register this queue to dodwan and insure that it is not a durable subscriber
				dodwan =DodwanSingleton.getDodwan();

				Descriptor pattern = new Descriptor();
				pattern.setAttribute("DESTINATION_ID", getQueueName());
				pattern.setAttribute("DESTINATION_TYPE","QUEUE");

				if (!dodwan.pubSubService.getKeys().contains(queueID)){
					dodwan.pubSubService.addSubscription(queueID,pattern, new MyProcessor());

				} else System.out.println("This queue subscription exists already");

			}  else {
				try {
					removeQueue();
				} catch (Throwable e) {
					e.printStackTrace();
				}


			}

		} catch (Exception e) {
			e.printStackTrace();
		}


	}
	
	private void initQueueReceiver(){
		try {
			 rec_descriptor=
					new FileBasedRepository<Descriptor>
					(new File(mQueue.getPath(),"rec_descriptors"),new DescriptorZipBufferizer());
			//Browser part
			File browserFile = new File(mQueue.getPath(),"browser");
			browserPW = new PrintWriter(new FileOutputStream(browserFile, browserFile.exists()), true); 
			browserLNR = new LineNumberReader (new FileReader (browserFile));
			//Rec part
			
			File recFile = new File(mQueue.getPath(),"rec");
			recPW = new PrintWriter(new FileOutputStream(recFile, recFile.exists()), true); 
			recLNR = new LineNumberReader (new FileReader (recFile));
			
			File directory = new File(mQueue.getPath(),"rec_descriptors");
			File[]files =directory.listFiles();
			for (File x : files){
				System.out.println("Queue::initQueueReceiver(): "
						+ destID+" "+
						" Rec :"+ x.getName());
				id.add(x.getName());
				
			}
			String line =browserLNR.readLine();
			while (line!=null){
				browse.add(line);
				line =browserLNR.readLine();
				
			}
			//rec 
		    line =recLNR.readLine();
			while (line!=null){
				rec.add(line);
				line =recLNR.readLine();
				
			}
			
			//Deadline part 
			File deadlineFile = new File(mQueue.getPath(),"deadline");
			deadlinePW = new PrintWriter(new FileOutputStream(deadlineFile, deadlineFile.exists()), true); 
			deadlineLNR = new LineNumberReader ( new FileReader (deadlineFile));
			
			String s= deadlineLNR.readLine();
			if(s!=null){
				System.out.println("init deadline");
				deadline =new Date( new Long(s));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}


	/**
	 * Return the queue name.
	 * @see javax.jms.Queue#getQueueName()
	 */
	@Override
	public String getQueueName() throws JMSException {

		return super.getDestId(); 

	}
	
	public String getQueuePath() throws JMSException{
		
		
		return mQueue.getPath().getAbsolutePath();
	}

	//------------------------------------------------------------------------------------------

	private class MyComparator implements Comparator <Descriptor>{

		@Override
		public int compare(Descriptor o1, Descriptor o2) {

			Integer x1 =o1.getNbAttributes();
			String sup1 = o1.getAttribute("SUPER");
			if (sup1 != null && sup1.equalsIgnoreCase("*") ) 
				x1--;

			Integer x2 =o2.getNbAttributes();
			String sup2 = o2.getAttribute("SUPER");
			if (sup2 != null && sup2.equalsIgnoreCase("*"))
				x2--;
			System.out.println(o1);
			System.out.println(x1);
			System.out.println(o2);
			System.out.println(x2);
			return x1.compareTo(x2);
		}

	}

	/**
	 * return an ordered array list of all receiver in the queue
	 * ordring is based on the number of specific attribute
	 */
	private  ArrayList<Descriptor> sortDescriptor() {
		ArrayList<Descriptor> arrayList = new ArrayList<Descriptor>();

		// Load all descriptors
		File[] files = new File(mQueue.getPath(),
				"rec_descriptors").listFiles();

		for (File x : files) {
			Descriptor pattern = rec_descriptor.get(x.getName());
			pattern.setAttribute("RID", x.getName());
			arrayList.add(pattern);
		} 

		Collections.sort(arrayList, new MyComparator());
		Collections.reverse(arrayList);
		return arrayList;
	} // end sortDescriptor



	/** Return a hashMap containing  message Id and receiver's Id for which the message should be delivered to. The Hash map had been created on arbitrary policy
	 * @param message
	 */
	public HashMap<Integer, DoubleObject> matching(casa.dodwan.message.Message message) {

		HashMap<Integer, DoubleObject> hashMap= new HashMap<Integer,DoubleObject>();
		ArrayList<String> tempQR = new ArrayList<String>();
		ArrayList<Message> msgArrayList = new ArrayList<Message>();
		ArrayList<Descriptor> descArrayList = new ArrayList<Descriptor>();
		try {
			msgArrayList= sort();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		boolean doIt =false;


		// if message is null we will match the receiver and message in the queue

		if (message==null){
			System.out.println("message null "+ msgArrayList.size());
			for( int i = 0; i< msgArrayList.size();i++){//for message m 'i'
				Descriptor r= mQueue.getDescriptor().get(msgArrayList.get(i).getKey());
				System.out.println(r);
				descArrayList= sortDescriptor();
				for (int jj=0; jj<descArrayList.size();jj++){
				System.out.println(descArrayList.get(jj));	
				}

				for (int j= 0; j< descArrayList.size(); j++){ //find suitable receiver for this message

					Descriptor rD= descArrayList.get(j);
					doIt=false;
					System.out.println(rD);
					String sup = rD.getAttribute("SUPER");
					String rid = rD.getAttribute("RID");
					rD.removeAttribute("RID");
					if (sup != null && sup.equalsIgnoreCase("*")){
								doIt=true;
					}
					if (doIt||r.matches(rD) )
						if (!tempQR.contains(rid))  { // insure that a message will be delivered only for one receiver from the same node but it can be deliver to many others from other nodes 
							try {
								tempQR.add(rid);
								System.out.println(msgArrayList.get(i).getKey());
								casa.dodwan.message.Message msg=mQueue.get(msgArrayList.get(i).getKey());
								hashMap.put(hashMap.size(),new DoubleObject(rid, msg));
								System.out.println("Message added on MAP");
								break;

							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
				}// end for j Desc


			}//end for i Messages

			System.out.println("sort 1");
		} else if (message!=null){
			System.out.println("Start matching 2");
			Descriptor myMsgDesc= message.getDescriptor();
			System.out.println(myMsgDesc);
			descArrayList= sortDescriptor();
			for (int jj=0; jj<descArrayList.size();jj++){
				System.out.println(descArrayList.get(jj));	
			}
			for (int i= 0; i< descArrayList.size(); i++){ //find suitable receiver for this message

				Descriptor rD= descArrayList.get(i);
				doIt=false;
				System.out.println(rD);
				String sup = rD.getAttribute("SUPER");
				String rid = rD.getAttribute("RID");
				rD.removeAttribute("RID");
				if (sup != null && sup.equalsIgnoreCase("*")){
							doIt=true;
				}
				if (doIt||myMsgDesc.matches(rD) )
						try {
							hashMap.put(hashMap.size(),new DoubleObject(rid, message));
							System.out.println("Message added on MAP");
							return hashMap;
							

						} catch (Exception e1) {
							e1.printStackTrace();
						}
			}

		}

		return hashMap;
	}// end matching





	/**
	 *  Return an ordered array list of all messages in the queue
	 * @return arrayList
	 * @throws Exception
	 */
	public ArrayList<Message> sort() throws Exception { // Sorting

		ArrayList < Message > arrayList = new ArrayList <Message>();
		// load descript
		try {
			File queueDir = 
					new File(Configuration.getSuperDir(), 
							"queue");
			File queue = new File (queueDir, getDestId());

			File[] rFiles = 
					new File(queue,
							"descriptors").listFiles();

			// create list to instantiate fifo

			for (File x : rFiles) {
				try {
					Message msg = new Message();
					msg.setPayload(mQueue.get(x.getName()).getPayload());
					msg.setDescriptor(mQueue.get(x.getName()).getDescriptor());
					arrayList.add(msg);
				} catch (Exception e) {	e.printStackTrace();}
			} // end for

			Collections.sort(arrayList);
			Collections.reverse(arrayList);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return arrayList;
	}

	
	
	/**
	 * Return the messages of the queue matching the message selector,
	 * or all messages if the message selector is null
	 * @param messageSelector
	 * @return v
	 */
	public Vector<Message> browse(String messageSelector){
		Vector< Message > v = new Vector <Message>();
		boolean doIt= false;
		Descriptor   desc= new Descriptor();
		if (messageSelector!= null) {
			desc= stringToDescriptor(messageSelector);
		}else 
			doIt= true;
		
		File[] files = new File(mQueue.getPath(),"descriptors").listFiles();
		for (int i=0; i< files.length; i++) {
			Descriptor dodwanFile =mQueue.getDescriptor().get(files[i].getName());
			
			if (doIt||dodwanFile.matches(desc))
			
					try {

						casa.dodwan.message.Message dMsg =mQueue.get(files[i].getName());
					Message  msg= new Message();
						msg.setDescriptor(dMsg .getDescriptor());
						msg.setPayload(dMsg.getPayload());

						v.add(msg);
					} catch (Exception e) {
						
						e.printStackTrace();
					}
		}

		return v;
	}

	/**
	 * Remove the served receivers' descriptors and delete the transmitted messages from the queue 
	 * @param map
	 */
	public void delete(HashMap<Integer, DoubleObject> map) {
		System.out.println("Clear "+ map.size());
		File queueDir = new File(Configuration.getSuperDir(), 
				"queue");
		File queue = new File (queueDir,getDestId());
		File descriptor = new File(queue,"rec_descriptors");
		
			for (int i=0; i< map.size(); i++) {
				File descaDEL= new File (descriptor, map.get(i).getID());
				System.out.println("QUEUE::Delete(): " + Configuration.isAndroid());
				if (!Configuration.isAndroid()) {
					System.out.println(id.remove(map.get(i).getID()));
				   
					System.out.println(descaDEL.delete());
				}

				mQueue.delete(map.get(i).getMsg().getDescriptor().getAttribute("MSG_ID"));
				
			}
			map.clear();
			System.out.println(rec.size());

	}

	/**
	 * Set the Asnwer attribute property with the queue ID to each entry of the incoming map before to send it to dodwan
	 * @param map
	 */
	public void trasmit(HashMap<Integer, DoubleObject> map) {
		int i=0;
		try {
			System.out.println("Transmit "+ map.size());
			for (i=0; i<map.size(); i++){
				DoubleObject dObj= map.get(i);
				casa.dodwan.message.Message msg = dObj.getMsg();

				msg.getDescriptor().setAttribute("cachable", "true");
				msg.getDescriptor().setSource(SystemEnvironment.host );
				msg.getDescriptor().setAttribute("MSG_ID",  msg.getKey());
				msg.getDescriptor().setAttribute("ID", dObj.getID());
				msg.getDescriptor().setAttribute("ANSWER", getDestId());
				msg.getDescriptor().setUniqueDocumentId();
				msg.getDescriptor().removeAttribute("DESTINATION_ID");
				msg.getDescriptor().removeAttribute("DESTINATION_TYPE");
				msg.getDescriptor().removeAttribute("RID");
				System.out.println(msg.getDescriptor());
				System.out.println(new String (msg.getPayload()).trim());
				dodwan.pubSubService.publish(msg.getDescriptor(), msg.getPayload());
				System.out.println("msg has been sended by dodwan to "+ msg.getDescriptor().getAttribute("ID"));

			}

		} catch (Exception e) {
			e.printStackTrace();
			// the entries from the failed one on stay in the queue: delete drops only those sent
			while (map.size() > i)
				map.remove(map.size()-1);
		}


	}

	public void policy_Arbitrary(casa.dodwan.message.Message message){ // what to do when new message arrive
		if(id.size() >0&& mQueue.getDescriptor().size() >0){
		System.out.println("The arbitrary policy has been started");
						map= matching(message);
			
						trasmit(map);
			
						delete(map); }
	}// end arbitrary policy method

	public class MyProcessor implements Processor<Descriptor>{

		@Override
		public void process(Descriptor mydesc) throws Exception {
			if (!okToDelete()) {
			 

		  casa.dodwan.message.Message message =
					new casa.dodwan.message.Message(mydesc, dodwan.pubSubService.getAsBytes(mydesc.getDocumentId()));
			Descriptor desc= message.getDescriptor();

		

			// Retrieve jmsGeneral attribute
			String jmsGeneral = desc.getAttribute("JMS_GENERAL");


			//if null so this message does not conatin any dodwan domain 
			// request and we should save it on the queue as reqular msg
			if (jmsGeneral == null) {

				mQueue.put(message);
				// invoke arbitrary
				policy_Arbitrary(message);

			}else   if (jmsGeneral.equalsIgnoreCase("QUEUE_RECEIVER")){
				//Add queue Receiver
				if (!rec.contains(desc.getDocumentId()) && !id.contains(desc.getAttribute("RID"))) {

					// Add rid to the active receiver list, and the registration to the served ones and
					// their file
					System.out.println("Queue()::AddQueueReceiver: " + desc.getAttribute("RID"));
					String rid =desc.getAttribute("RID");
					id.add(rid);
					rec.add(desc.getDocumentId());
					recPW.println(desc.getDocumentId());
					recPW.flush();
					Descriptor  pattern= new Descriptor();
					 
					 pattern= stringToDescriptor(desc.getAttribute("SELECTOR"));

					 rec_descriptor.put(rid,pattern); //add rid and descriptor

					 
					policy_Arbitrary( null);

				}else if(rec.contains(desc.getDocumentId()) && !id.contains(desc.getAttribute("RID")))
					System.out.println("This queue receiver has already been answered by dodwan");
				else
					System.out.println("This queue receiver already exist");
			}

			else if (jmsGeneral.equalsIgnoreCase("QUEUE_BROWSER") ){

				if (!browse.contains(desc.getAttribute("RID")))  {

					browse.add(desc.getAttribute("RID")); // record this browse Id
					browserPW.println(desc.getAttribute("RID"));  

					System.out.println("QUEUE_BROWSER");
					String id= desc.getAttribute("RID");

					Vector<Message> vMsg= browse(desc.getAttribute("SELECTOR"));

					Descriptor pattern = new Descriptor();
					pattern.setAttribute("cachable", "true");
					pattern.setUniqueDocumentId();
					pattern.setSource(SystemEnvironment.host);
					pattern.setAttribute("ID", id);
					pattern.setAttribute("BROWSER", getDestId());


					if ( vMsg.size()==0) {

						Message msg = new Message();
						Descriptor destemp = new Descriptor();

						destemp.setAttribute("NO_MSG", "true");

						msg.setDescriptor(destemp);

						byte[] payload= new String ("There is no message in \\"
								+getDestId()+"\\ queue").getBytes();

						msg.setPayload(payload);
						vMsg.add(msg);
					}


					ObjectMessage oMsg = new ObjectMessage();
					oMsg.setReadOnly(false);
					oMsg.setObject(vMsg);

					oMsg.setDescriptor(pattern);
					dodwan.pubSubService.publish(oMsg.getDescriptor(), 
							oMsg.getPayload());

					System.out.println("the messages has been sended by dodwan to "
							+		oMsg.getDescriptor().getAttribute("ID"));
				}else 
					System.out.println("Queue has already answered this request");

			}			
			else if (jmsGeneral.equalsIgnoreCase("QUEUE_UNSUBSCRIBE")){

				String remove = message.getDescriptor().getAttribute("UNSUBSCRIBE");
				System.out.println("QUEUE_UNSUBSCRIBE "+ remove);
				File tfile = new File (mQueue.getPath(),"rec_descriptors");
				File file = new File (tfile,remove);

				if (isInsideDirectory(tfile, file)) {
					file.delete();
					id.remove(remove);
				} else
					System.out.println("Unknown queue receiver "+ remove);
			 
			

		}

		}else {
			try {
				System.out.println("This queue will be deleted");
				removeQueue();
			} catch (Throwable e) {
				e.printStackTrace();
			}

		}

		}
		
		


	}

	
	@Override
	public void setDeadline(Date deadline) {
		
		try {
            LineNumberReader lnr = new LineNumberReader(new FileReader(new File(mQueue.getPath(),"deadline")));
            
            String s= lnr.readLine();
            if (s==null){

			this.deadline = deadline;
			
			deadlinePW.println(deadline.getTime());
			
            }else System.out.println("Deadline has already a value, you can not set an another value");

		} catch (IOException e) {
			e.printStackTrace();
		}
	
	}
	
	public Date getTimeToLive(){
		
		return deadline;
	}
	
	 
	public boolean  okToDelete(){
		//dont need to check the expirationTime in the messages 
		//because a message will be expired when we reach the 
		//queue TimeToLive 

		//Check the queue lifetime if expired
		Date now = new Date( System.currentTimeMillis());
		if (deadline == null) return false;
		
		if (now.compareTo(deadline) > 0)
			return true;
		return false;

		}
	
	public void removeQueue() throws Throwable {

		try {
			System.out.println("deleting");
			removeDirs(mQueue.getPath());

			finalize();

		} catch (Throwable e) {

			e.printStackTrace();
		}


	}

	private static boolean isInsideDirectory(File directory, File file) throws IOException {
		String base = directory.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	private void removeDirs(File file) {
		if (!file.exists())
			return;
		if (file.isDirectory())
			for (File x: file.listFiles())
				removeDirs(x);
		file.delete();


	}
	
	
	
	public Descriptor stringToDescriptor(String str){
		Descriptor desc= new Descriptor ();
		String [] patterns= str.split(",");

		for (int i=0; i<patterns.length; i++){

			String[] tpattern=patterns[i].split("=");
			desc.setAttribute(tpattern[0], tpattern[1]);

		}

		return desc;

		
		
	}
	

	public class DoubleObject {

		private casa.dodwan.message.Message msg=null;

		private String id=null;

		public DoubleObject (){

			super();
		}

		public DoubleObject( String id, casa.dodwan.message.Message msg){

			super();
			this.id=id;
			this.msg=msg;
		}

		public casa.dodwan.message.Message getMsg(){

			return msg;
		}

		public String getID(){
			return id;
		}


		@Override
		public String toString() {

			return "the message: "+ msg + "will be sended to "+ id +"."; 

		}


	}
	  public  ArrayList<String> getQueueBrowser(){
	        return browse;
	   }
      
	  public  ArrayList<String> getQueueReceiver(){
		  return id;
		  
	  }
	  
	  public ArrayList<String> getQueueMessage(){
		  
		  File descriptor =new File(mQueue.getPath(),"descriptors");
		  ArrayList<String> res= new ArrayList<>();
		  
		  for (File x : descriptor.listFiles()){ 
			  
			  res.add(x.getName());
		  }
		  
		return res;  
	  }
	  
	  public boolean queueReceiverExist( String queueReceiverID){
		  
		  File recDescriptor = new File (mQueue.getPath(),"rec_descriptors");
		  
		  for(File x :recDescriptor.listFiles()){
			  
			  if (x.getName().equalsIgnoreCase(queueReceiverID)){
				  
				  return true;
			  }
		  
		  }
		  
		return false;
		  
	  } 
	  
		public boolean messageExist(String messageID){
			
			File descriptor =new File(mQueue.getPath(),"descriptors");
			for(File x: descriptor.listFiles()){
				
				if (x.getName().equalsIgnoreCase(messageID)){
					
					return true;
				}
				
			}
			
			
			
			return false;
			
		}

	public static void main(String[] args) {


	}

}
