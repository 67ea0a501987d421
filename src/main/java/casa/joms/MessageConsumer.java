/*
 * Implements a JMS message consumer on top of the Dodwan publish/subscribe layer, with a shared
 * Mediator that holds the waiting receivers. The constructor turns the destination and an optional
 * "attribute=value,..." selector into a descriptor, then leaves the consumer stopped, so start()
 * must run before any receive call. receive(timeout) registers a receiver with the Mediator under
 * cacheID. For a queue it also publishes a QUEUE_RECEIVER registration. It then waits on a lock
 * until a file named cacheID appears in the mediator's answer directory. f_receive, and start()
 * when a listener is set, use the same path but return a FutureMessage at once instead of
 * blocking.
 */
package casa.joms;

import casa.dodwan.docware.Descriptor;
import casa.dodwan.run.Dodwan;
import casa.dodwan.util.StringGenerator;
import casa.dodwan.util.SystemEnvironment;
import casa.joms.configuration.Configuration;
import casa.joms.future.FutureMessage;
import casa.joms.future.Mediator;
import casa.joms.future.MediatorSingleton;
import casa.joms.utile.DodwanSingleton;
import casa.joms.utile.MyProcess;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Future;

import javax.jms.JMSException;

public class MessageConsumer implements javax.jms.MessageConsumer {
	protected Mediator mediator = null;
	public javax.jms.MessageListener messageListener = null;
	private boolean consumerListenersEnabled = false;
	protected Boolean closed = null;
	protected boolean futureEnabled = false;
	protected Future<Message> futureMessage = null;
	protected Boolean stoped = null;
	protected Destination dest = null;
	protected String messageSelector;
	protected Boolean noLocal = null;
	protected String subscriberName = null;
	protected Dodwan dodwan = null;
	private Descriptor desc = null;
	protected Session session = null;
	protected MyProcess myProcess = null;
	protected String cacheID = null;
	protected Object myLock = null;
	protected String id = null;
	private File testDir = null;
	private PrintWriter pWriter = null;

	/**
	 * Splits on commas, then each pair on "=", so "color=red,size=2" sets color to red and size to
	 * 2. A pair without "=" throws and is caught: the usage hint is printed and the descriptor
	 * keeps only the pairs parsed before it.
	 */
	private Descriptor selectorDescriptor(String messageSelector) throws JMSException {
		Descriptor tdesc = new Descriptor();
		try {
			String[] attrList = messageSelector.split(",");
			for (int i = 0; i < attrList.length; i++) {
				String[] attrValue = attrList[i].split("=");
				tdesc.setAttribute(attrValue[0], attrValue[1]);
			}
		} catch (Exception e) {
			System.out.print("The form of the selector is: Attribute=value,attribute=value,... ");
			System.out.println(e.getMessage());
		}
		return tdesc;
	}

	public MessageConsumer() {
	}

	public MessageConsumer(Session session, Destination dest, String messageSelector, String subscriberName,
			boolean noLocal) {
		try {
			// Received messages are appended to the "test" directory, in the configured file name
			// plus "R", so repeated runs add to the same log. If the file cannot be opened,
			// pWriter stays null.
			testDir = new File(casa.joms.configuration.Configuration.getSuperDir(), "test");
			if (!testDir.exists())
				testDir.mkdir();
			File file = new File(testDir, new Configuration().getFileName() + "R");
			FileOutputStream fos = new FileOutputStream(file, true);
			pWriter = new PrintWriter(fos);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

		StringGenerator strGen = StringGenerator.getGenerator();
		this.session = session;
		myProcess = new MyProcess(this.session);
		this.dest = dest;
		this.noLocal = noLocal;
		// Copies the session's flag at construction. Later changes to the session's field are not
		// seen here, and close() sets only this consumer's copy.
		closed = session.closed;
		dodwan = DodwanSingleton.getDodwan();
		mediator = MediatorSingleton.getInstance();
		if (subscriberName == null)
			this.subscriberName = strGen.newString();
		else
			this.subscriberName = subscriberName;
		try {
			// Leaves the consumer stopped, so every receive variant throws until start() clears
			// the flag. stop() reads closed, which the line above has just set.
			stop();
			if (messageSelector != null) {
				this.messageSelector = messageSelector;
				desc = selectorDescriptor(messageSelector);
			} else
				desc = new Descriptor();
			// The destination id and type are added to any selector attributes, so a receiver
			// matches on all of them.
			desc.setAttribute("DESTINATION_ID", dest.getDestId());
			desc.setAttribute("DESTINATION_TYPE", dest.getType());

			Iterator<Map.Entry<String, String>> x = desc.getEntrySet().iterator();

			while (x.hasNext()) {

				System.out.println(x.next().toString());
			}
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	// register a Receiver informations to the queue
	private void registerInQueue() {
		// Writes straight into the shared desc, so these attributes stay on it for later calls.
		// Each call gives it a new unique document id. When there is no selector, "SUPER=*" is
		// used. RID must already hold id, which receive() sets before calling this.
		try {
			casa.dodwan.message.Message message = new casa.dodwan.message.Message();

			desc.setAttribute("cachable", "true");
			desc.setUniqueDocumentId();
			desc.setSource(SystemEnvironment.host);
			desc.setAttribute("JMS_GENERAL", "QUEUE_RECEIVER");

			if (messageSelector != null)
				desc.setAttribute("SELECTOR", messageSelector);
			else
				desc.setAttribute("SELECTOR", "SUPER=*");
			desc.setAttribute("RID", id);

			Iterator<Map.Entry<String, String>> x = desc.getEntrySet().iterator();
			System.out.println("Register in queue():");

			while (x.hasNext()) {

				System.out.println(x.next().toString());
			}
			message.setDescriptor(desc);

			// The payload is only the constant text; what the document asks for is carried by its
			// attributes.
			message.setPayload((new String("JMS_GENERAL")).getBytes());

			dodwan.pubSubService.publish(message.getDescriptor(), message.getPayload());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// unsubscribe from a queue.
	public void unsubscribeFromQueue() throws JMSException {
		// Builds a fresh descriptor rather than reusing desc, so the selector and RID are not
		// sent. The local subscription is dropped before the QUEUE_UNSUBSCRIBE notice naming id is
		// published.
		if (closed) {
			throw new JMSException("Message Consumer is closed");
		} else {
			try {
				Descriptor desc = new Descriptor();
				desc.setAttribute("cachable", "true");
				desc.setUniqueDocumentId();
				desc.setSource(SystemEnvironment.host);
				desc.setAttribute("DESTINATION_ID", dest.getDestId());
				desc.setAttribute("DESTINATION_TYPE", dest.getType());

				desc.setAttribute("JMS_GENERAL", "QUEUE_UNSUBSCRIBE");
				casa.dodwan.message.Message message = new casa.dodwan.message.Message();
				desc.setAttribute("UNSUBSCRIBE", id);
				message.setDescriptor(desc);
				message.setPayload((new String("JMS_GENERAL")).getBytes());

				dodwan.pubSubService.removeSubscription(id);
				dodwan.pubSubService.publish(message.getDescriptor(), message.getPayload());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void close() throws JMSException {
		// Only sets the flag; receivers already registered with the Mediator or Dodwan are left in
		// place.
		closed = true;
	}

	@Override
	public javax.jms.MessageListener getMessageListener() throws JMSException {
		return messageListener;
	}

	@Override
	public String getMessageSelector() throws JMSException {
		if (!closed)
			return messageSelector;
		else
			throw new JMSException("Message Consumer is closed");
	}

	@Override
	public javax.jms.Message receive() throws JMSException {
		// Delegates with Long.MAX_VALUE as the timeout. A consumer that is both closed and stopped
		// reports the stopped error, because that branch is tested first.
		if ((!closed) && (!stoped)) {
			return receive(Long.MAX_VALUE);
		} else if (stoped)
			throw new JMSException("Message Consumer is temporarely stoped, please use Connection.start()");
		else
			throw new JMSException("Message Consumer is closed");

	}

	/**
	 * Sets futureEnabled so that receive() registers, stores futureMessage and returns null
	 * without waiting. Returns whatever futureMessage holds after that call.
	 */
	public Future<Message> f_receive() throws JMSException {

		futureEnabled = true;
		receive();
		futureEnabled = false;
		System.out.println(futureMessage);
		return futureMessage;
	}

	@Override
	public javax.jms.Message receive(long timeout) throws JMSException {

		Message msg;

		if ((!closed) && (!stoped)) {
			try {
				// The id is generated once and kept, so every receive by this consumer reuses the
				// same cacheID, unless a listener call adds the "LISTENER" prefix.
				if (id == null)
					id = new StringGenerator().newString();
				cacheID = id;
				// A plain receive gets a new lock object. Listener mode uses the listener itself
				// as the lock, and the "LISTENER" prefix keeps its answer apart from blocking
				// receives that share the same id.
				myLock = new Object();
				if (consumerListenersEnabled) {
					cacheID = "LISTENER" + id;
					myLock = messageListener;
					// a queue serves a registration once: register again after each message, from
					// another thread so that the queue has first dropped the served one
					if (dest instanceof Queue)
						myLock = new javax.jms.MessageListener() {
							public void onMessage(javax.jms.Message m) {
								messageListener.onMessage(m);
								new Thread() {
									public void run() {
										registerInQueue();
									}
								}.start();
							}
						};
				}
				// The queue branch later overrides this to false.
				myProcess.setNoLocal(noLocal);
				if (dest instanceof Topic) {
					if (dodwan.isSuspended())
						dodwan.enable();
					System.out.println();
					System.out.println("Subscriber is waiting for these attributes");

					Iterator<Map.Entry<String, String>> x = desc.getEntrySet().iterator();

					while (x.hasNext()) {

						System.out.println(x.next().toString());
					}
					System.out.println("...");
					// The Mediator is given desc for matching and a copy without SELECTOR as the
					// Dodwan-side descriptor.
					Descriptor dodwanDescriptor = new Descriptor(desc);
					dodwanDescriptor.removeAttribute("SELECTOR");
					try {
						mediator.addReceiverDescriptor(cacheID, dest.getDestId(), desc, dodwanDescriptor, myLock,
								myProcess);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// In future mode the registration is already done. The returned FutureMessage
					// shares cacheID and the lock, so it can find the same answer later.
					if (futureEnabled) {
						futureMessage = new FutureMessage(cacheID, myLock);
						futureEnabled = false;
						return null;
					}

					// it is waiting until the msg is arrived
					File mediatorf = new File(casa.joms.configuration.Configuration.getSuperDir(), "mediator");
					File answerFile = new File(mediatorf, "answer");
					File answer = new File(answerFile, cacheID);
					long now = System.currentTimeMillis(), start = now;
					// The existence check and the wait both run while holding myLock, as
					// Object.wait requires.
					synchronized (myLock) {
						while (!answer.exists()) {
							// 0 waits without end; a negative timeout (receiveNoWait) does not wait
							if (timeout != 0 && now - start >= timeout)
								return null;
							System.out.println("Waiting");
							// Waits only for the time left. For example, with a 5000 ms timeout
							// and 2000 ms gone, it calls wait(3000). Each wake-up rechecks the
							// file and the elapsed time.
							myLock.wait(timeout == 0 ? 0 : timeout - (now - start));
							now = System.currentTimeMillis();
						}
					}
					msg = null;

					try {
						// Fetches the message stored under cacheID. The log line uses the same
						// "name Key- Time-" format as the producer's "S" log, so the two files can
						// be paired by MyNameIs and key.
						msg = mediator.getAnswer(cacheID);
						pWriter.println(
								msg.getDescriptor().getAttribute("MyNameIs") + " Key-" + msg.getKey() + " Time-" + now);
						pWriter.flush();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				else if (dest instanceof Queue) {
					// Sets a deadline only for a positive timeout whose sum with the current time
					// cannot overflow. Long.MAX_VALUE from receive() and -1 from receiveNoWait()
					// both leave no deadline.
					if (timeout > 0 && timeout < Long.MAX_VALUE - System.currentTimeMillis())
						desc.setDeadline(new Date((System.currentTimeMillis() + timeout)));
					else
						desc.setDeadline(null);
					System.out.println("QueueReceiver: " + id);

					// Queue answers are matched on ID (this consumer's id) and ANSWER (the
					// destination id). The Dodwan-side copy drops ID, and the Mediator key is the
					// destination id plus "a".
					Descriptor pattern = new Descriptor();
					pattern.setAttribute("ID", id);
					pattern.setAttribute("ANSWER", dest.getDestId());

					System.out.println("Receiver is waiting for these attributes:");
					Iterator<Map.Entry<String, String>> x = pattern.getEntrySet().iterator();
					while (x.hasNext()) {

						System.out.println(x.next().toString());
					}
					myProcess.setNoLocal(false);
					Descriptor dodwanDescriptor = new Descriptor(pattern);
					dodwanDescriptor.removeAttribute("ID");
					try {
						mediator.addReceiverDescriptor(cacheID, dest.getDestId() + "a", pattern, dodwanDescriptor,
								myLock, myProcess);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Published only after the Mediator holds the receiver. In the reverse order,
					// an answer could come back before anything is waiting for it.
					registerInQueue();
					if (futureEnabled) {
						futureMessage = new FutureMessage(cacheID, myLock);
						futureEnabled = false;
						return null;
					}

					// it is waiting until the msg is arrived
					File mediatorf = new File(casa.joms.configuration.Configuration.getSuperDir(), "mediator");
					File answerFile = new File(mediatorf, "answer");
					File answer = new File(answerFile, cacheID);
					long now = System.currentTimeMillis(), start = now;
					synchronized (myLock) {
						while (!answer.exists()) {
							if (timeout != 0 && now - start >= timeout)
								return null;
							System.out.println("Waiting");
							myLock.wait(timeout == 0 ? 0 : timeout - (now - start));
							now = System.currentTimeMillis();
							System.out.println("Noooooooo Waiting");
						}
					}
					msg = null;
					try {
						msg = mediator.getAnswer(cacheID);
						pWriter.println(
								msg.getDescriptor().getAttribute("MyNameIs") + " Key-" + msg.getKey() + " Time-" + now);
						pWriter.flush();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else
					return null;

				return msg;
			} catch (InterruptedException e) {

				// An interrupt during the wait ends the call here, and it then returns null.
				System.out.println("A message has been arrived: " + e.getMessage());
			}

		} else if (stoped)
			throw new JMSException("Message Consumer is temporarely stoped, please use Connection.start()");
		else
			throw new JMSException("Message Consumer is closed");
		return null;

	}

	@Override
	public javax.jms.Message receiveNoWait() throws JMSException {

		// A negative timeout returns null unless the answer file already exists. For a queue, the
		// registration has still been published by then.
		if ((!closed) && (!stoped))
			return receive(-1);
		else if (stoped)
			throw new JMSException("Message Consumer is temporarely stoped, please use Connection.start()");
		else
			throw new JMSException("Message Consumer is closed");
	}

	@Override
	public void setMessageListener(javax.jms.MessageListener listener) throws JMSException {
		// Only stores the listener. It takes effect at the next start(), which runs one
		// future-mode receive that uses the listener as its lock.
		messageListener = listener;
	}

	public void unsubscribeFromTopic(String topicName) throws JMSException {
		if (!closed) {
			// Acts only for topics. The argument is passed unchanged as the subscription id to
			// remove.
			if (dest instanceof Topic)
				dodwan.pubSubService.removeSubscription(topicName);
		} else
			throw new JMSException("Message Consumer is closed");
	}

	public void stop() throws JMSException {
		if (!closed)
			stoped = true;
		else
			throw new JMSException("Message Consumer is closed");
	}

	public void start() throws JMSException {
		if (!closed) {
			stoped = false;
			if (messageListener != null) {
				// Listener mode is switched on only around this single future receive. For a
				// queue, the wrapper built in receive() then registers again after each delivered
				// message.
				consumerListenersEnabled = true;
				f_receive();
				consumerListenersEnabled = false;
			}
		} else
			throw new JMSException("Message Consumer is closed");
	}

	public void commit() throws JMSException {
		if (closed)
			throw new JMSException("Message Consumer is closed");
		else if (!session.getTransacted())
			throw new JMSException("You can only use this function in Transacted mode");
		else {
			// Requires an open, transacted session. Committing here means interrupting the
			// consumer's MyProcess.
			myProcess.interrupt();
		}

	}

	/**
	 * Setting an id before the first receive stops receive() from generating one.
	 */
	public void setMessageConsumerID(String id) {
		this.id = id;
	}

	public String getMessageConsumerID() {
		return id;
	}

}
