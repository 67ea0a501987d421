/*
 * Implements a JMS message producer that publishes through Dodwan. The delivery mode, priority,
 * time to live (15 minutes by default), message-id switch and timestamp switch can be read or
 * changed only while the producer is open. Every send overload ends in the five-argument send.
 * That method stamps the JMS headers and fills in the deadline, cachable flag, unique id, source
 * host and a "MyNameIs" label. In a non-transacted session it records the message in the session,
 * publishes it, logs it to the "S" file and, in AUTO_ACKNOWLEDGE mode, acknowledges it. In a
 * transacted session it only collects the message until commit() publishes the batch.
 */
package casa.joms;

import casa.dodwan.run.Dodwan;
import casa.dodwan.util.StringGenerator;
import casa.dodwan.util.SystemEnvironment;
import casa.joms.configuration.Configuration;
import casa.joms.utile.DodwanSingleton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;

public class MessageProducer implements javax.jms.MessageProducer{
	protected Boolean closed = null;
	protected Boolean isQueue = null;
	private Destination dest = null;
	private int deliveryMode;
	private int priority;
	private long timeToLive;
	private boolean messageIDDisabled = false;
	private boolean messageTimestampDisabled = false;
	private Dodwan dodwan = null;
	private Session session;
	private File testDir = null;
	private PrintWriter pWriter = null;

	private ArrayList<casa.dodwan.message.Message> commitMsgList = null;

	public MessageProducer(){

	}

	public MessageProducer(Session session, Destination dest) {
		try {
			testDir = new File(casa.joms.configuration.Configuration.getSuperDir(), "test");
			if (!testDir.exists())
				testDir.mkdir();
			File file = new File(testDir, new Configuration().getFileName() + "S");
			FileOutputStream fos = new FileOutputStream(file, true);
			pWriter = new PrintWriter(fos);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		this.session = session;
		this.dest = dest;
		// Copies the session's flag at construction; close() later changes only this producer's
		// copy.
		closed = session.closed;
		isQueue = false;
		deliveryMode = Message.DEFAULT_DELIVERY_MODE;
		priority = Message.DEFAULT_PRIORITY;
		// 900000 ms is 15 minutes.
		timeToLive = 900000L;
		try {
			// The pending list is created only for transacted sessions; commit() and clear() use
			// it.
			if (session.getTransacted())
				commitMsgList = new ArrayList<casa.dodwan.message.Message>();
			dodwan = DodwanSingleton.getDodwan();
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	@Override
	public void close() throws JMSException {
		if (!closed) 
			closed = true;
	}
	@Override
	public int getDeliveryMode() throws JMSException {
		if (!closed) 
			return deliveryMode;
		else throw new JMSException("Message Producer is closed");
	}
	@Override
	public javax.jms.Destination getDestination() throws JMSException {
		if (!closed) 
			return dest;
		else throw new JMSException("Message Producer is closed");
	}
	@Override
	public boolean getDisableMessageID() throws JMSException {
		if (!closed) 
			return messageIDDisabled;
		else throw new JMSException("Message Producer is closed");
	}
	@Override
	public boolean getDisableMessageTimestamp() throws JMSException {
		if (!closed) 
			return messageTimestampDisabled;
		else throw new JMSException("Message Producer is closed");
	}

	@Override
	public int getPriority() throws JMSException {
		if (!closed) 
			return priority;
		else throw new JMSException("Message Producer is closed");
	}

	@Override
	public long getTimeToLive() throws JMSException {
		if (!closed) 
			return timeToLive;
		else throw new JMSException("Message Producer is closed");
	}

	@Override
	public void send(javax.jms.Message message) throws JMSException {
		if (!closed) {
			// Fills in the producer's defaults and delegates to the full send.
			send(dest, message, deliveryMode, priority, timeToLive);
		}
		else throw new JMSException("Message Producer is closed");
	}

	@Override
	public void send(javax.jms.Destination destination, javax.jms.Message message)
			throws JMSException {
		if (!closed) {
			send(destination, message, deliveryMode, priority, timeToLive);
		}
		else throw new JMSException("Message Producer is closed");
	}

	@Override
	public void send(javax.jms.Message message, int deliveryMode, int priority,
			long timeToLive) throws JMSException {
		if (!closed) {
			send(dest, message, deliveryMode, priority, timeToLive);
		}
		else throw new JMSException("Message Producer is closed");
	}

	@Override
	public void send(javax.jms.Destination destination, javax.jms.Message message,
			int deliveryMode, int priority, long timeToLive)
					throws JMSException {
		if (!closed) {
			try {
				// Re-enables Dodwan if it is suspended, so the publish below is not held back.
				if(dodwan.isSuspended()) dodwan.enable();
				if(destination!=null)
					message.setJMSDestination(destination);
				message.setJMSDeliveryMode(deliveryMode);
				message.setJMSPriority(priority);
				if(!messageTimestampDisabled)
					message.setJMSTimestamp(System.currentTimeMillis());
				// The message must be a casa.dodwan.message.Message instance. Any other type fails
				// the cast and surfaces as a JMSException.
				casa.dodwan.message.Message msg=(casa.dodwan.message.Message)message ;
				// For example, a timeToLive of 900000 sent at time T gives a deadline of T+900000.
				// Zero or a negative value clears the deadline.
				if(timeToLive>0)msg.getDescriptor().setDeadline(new Date((System.currentTimeMillis()+timeToLive)));
				else msg.getDescriptor().setDeadline(null);

				msg.getDescriptor().setAttribute("cachable", "true");
				if(!messageIDDisabled) 
					if(msg.getKey()==null)
						msg.getDescriptor().setUniqueDocumentId();
				msg.getDescriptor().setSource(SystemEnvironment.host);

				Destination dest = (Destination)destination;
				// Gives a fresh label of the form "<type>-<generated string>" on every send. Both
				// this producer's log and the consumer's log record it.
				msg.getDescriptor().setAttribute("MyNameIs", dest.getType()+"-"+StringGenerator.getGenerator().newString());
				if (!session.getTransacted()) {
					// The message is added to the session's list before it is published.
					session.msgList.add(msg);
					long now = System.currentTimeMillis();
					dodwan.pubSubService.publish(msg.getDescriptor(), msg.getPayload());
					pWriter.println(msg.getDescriptor().getAttribute("MyNameIs") + " Key-" + msg.getKey() + " Time-"+ now);
					pWriter.flush();

					if (session.getAcknowledgeMode()==Session.AUTO_ACKNOWLEDGE)
						session.acknowledge(msg);
				}
				else {
					// In a transacted session nothing is published or logged until commit().
					commitMsgList.add(msg);

				}
			}
			catch(Exception e) {
				System.out.println(e);	
				// Every failure reaches the caller as a JMSException; one that is already a
				// JMSException is rethrown unchanged.
				throw e instanceof JMSException ? (JMSException) e : new JMSException(e.toString());
			}
		}
		else throw new JMSException("Message Producer is closed");



	}

	public void commit() throws JMSException {

		try {
			if (closed)
				throw new JMSException("Message Producer is closed");
			else if (!session.getTransacted())
				throw new JMSException("You can only use this function in Transacted mode");
			else {
				// Publishes in the order the messages were sent. The list is not emptied here;
				// clear() does that, so a second commit without clear() publishes the same
				// messages again.
				System.out.println("Msg n° "+commitMsgList.size());
				for (int i=0; i<commitMsgList.size(); i++) {
					casa.dodwan.message.Message msg=commitMsgList.get(i);
					System.out.println(msg.getKey());					
					dodwan.pubSubService.publish(msg.getDescriptor(), msg.getPayload());

				}
			} 
		}
		catch (Exception e) {
			System.out.println(e);
			throw e instanceof JMSException ? (JMSException) e : new JMSException(e.toString());
		} 
	}
	public void clear() {
		commitMsgList.clear();

	}


	@Override
	public void setDeliveryMode(int deliveryMode) throws JMSException {
		// The mode is validated before the closed check, so a closed producer given an unknown
		// mode reports the mode error.
		if (!(deliveryMode==DeliveryMode.PERSISTENT || deliveryMode==DeliveryMode.NON_PERSISTENT))
			throw new JMSException("It is not a known delivery mode");
		else if(!closed) 
			this.deliveryMode=deliveryMode;
		else throw new JMSException("Message Producer is closed");
	}

	@Override
	public void setDisableMessageID(boolean value) throws JMSException {
		if(!closed) messageIDDisabled=value;
		else throw new JMSException("Message Producer is closed");

	}

	@Override
	public void setDisableMessageTimestamp(boolean value) throws JMSException {
		if(!closed) messageTimestampDisabled=value;
		else throw new JMSException("Message Producer is closed");

	}

	@Override
	public void setPriority(int defaultPriority) throws JMSException {
		// The value is stored without any range check.
		if(!closed) priority=defaultPriority;
		else throw new JMSException("Message Producer is closed");

	}

	@Override
	public void setTimeToLive(long timeToLive) throws JMSException {
		if(!closed) this.timeToLive=timeToLive;
		else throw new JMSException("Message Producer is closed");
	}

}
