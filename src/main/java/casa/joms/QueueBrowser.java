/*
 * Browses a queue over the dodwan publish/subscribe service. getEnumeration() registers a receiver
 * with the mediator under a cache id, publishes a request naming the queue, the optional selector
 * and that id, then blocks until the mediator's answer file for the id exists. It reads the answer
 * back as an ObjectMessage holding a Vector of messages. Once close() has run, getQueue,
 * getMessageSelector and getEnumeration throw JMSException.
 */
package casa.joms;

import casa.dodwan.docware.Descriptor;
import casa.dodwan.util.StringGenerator;
import casa.dodwan.util.SystemEnvironment;
import casa.joms.configuration.Configuration;
import casa.joms.future.Mediator;
import casa.joms.future.MediatorSingleton;
import casa.joms.utile.DodwanSingleton;
import casa.joms.utile.MyProcess;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.jms.JMSException;

/**
 * Lists the messages of a queue without removing them: the request goes to the node of the queue,
 * which answers with the matching messages.
 */
public class QueueBrowser implements javax.jms.QueueBrowser{

	private Session session = null;
	private Queue queue = null;
	private String messageSelector = null;
	private String id = null;
	private boolean closed = false;

	public QueueBrowser(Session session, Queue queue, String messageSelector) {
		this.session = session;
		this.queue = queue;
		this.messageSelector = messageSelector;
	}

	public void setID(String id) {
		this.id = id;
	}

	@Override
	public javax.jms.Queue getQueue() throws JMSException {
		if (!closed)
			return queue;
		else
			throw new JMSException("Queue Browser is closed");
	}

	@Override
	public String getMessageSelector() throws JMSException {
		if (!closed)
			return messageSelector;
		else
			throw new JMSException("Queue Browser is closed");
	}

	/**
	 * Asks the queue for its messages and waits for the answer.
	 * @return the messages, or a single NO_MSG message when the queue is empty
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Enumeration<Message> getEnumeration() throws JMSException {
		if (closed)
			throw new JMSException("Queue Browser is closed");
		try {
			Mediator mediator = MediatorSingleton.getInstance();
			// An id fixed by setID is reused on each call; otherwise each call gets a fresh
			// generated id.
			String cacheID = (id != null) ? id : StringGenerator.getGenerator().newString();
			String queueName = queue.getDestId();
			Object lock = new Object();

			Descriptor pattern = new Descriptor();
			// The pattern matches only answers carrying this request's id and queue name, so
			// answers meant for other browsers are ignored.
			pattern.setAttribute("ID", cacheID);
			pattern.setAttribute("BROWSER", queueName);
			Descriptor dodwanDescriptor = new Descriptor();
			dodwanDescriptor.setAttribute("BROWSER", queueName);
			// The receiver is registered before the request is published, so it exists by the time
			// the answer can come back.
			mediator.addReceiverDescriptor(cacheID, queueName + "b", pattern, dodwanDescriptor, lock,
					new MyProcess(session));

			Descriptor desc = new Descriptor();
			desc.setAttribute("DESTINATION_ID", queueName);
			desc.setAttribute("DESTINATION_TYPE", "QUEUE");
			desc.setAttribute("JMS_GENERAL", "QUEUE_BROWSER");
			// RID carries the cache id to the queue's node, which is what ties its answer to this
			// request.
			desc.setAttribute("RID", cacheID);
			if (messageSelector != null)
				desc.setAttribute("SELECTOR", messageSelector);
			desc.setAttribute("cachable", "true");
			desc.setUniqueDocumentId();
			desc.setSource(SystemEnvironment.host);
			// The request itself is in the descriptor; the payload is only the fixed text
			// JMS_GENERAL.
			DodwanSingleton.getDodwan().pubSubService.publish(desc, (new String("JMS_GENERAL")).getBytes());

			// it is waiting until the answer is arrived
			File answer = new File(new File(new File(Configuration.getSuperDir(), "mediator"), "answer"), cacheID);
			// wait(1000) returns when the lock is notified or after one second, and the file is
			// then checked again; there is no overall timeout, so the call blocks until the answer
			// file appears.
			synchronized (lock) {
				while (!answer.exists())
					lock.wait(1000);
			}
			Vector<Message> v = (Vector<Message>) new ObjectMessage(mediator.getAnswer(cacheID)).getObject();
			return v.elements();
		} catch (Exception e) {
			// Any failure here, including an interrupted wait or an answer that is not a Vector,
			// reaches the caller as a JMSException holding only the exception's text.
			throw new JMSException(e.toString());
		}
	}

	@Override
	public void close() throws JMSException {
		closed = true;
	}

}
