/*
 * Consumer bound to a queue: it passes MessageConsumer no subscriber name and noLocal false, and
 * gives back its queue only while it is still open.
 */
package casa.joms;

import javax.jms.JMSException;

/**
 * Receives the messages of a queue.
 *
 * @see MessageConsumer
 */
public class QueueReceiver extends MessageConsumer implements javax.jms.QueueReceiver{

	public QueueReceiver(Session session, Queue queue, String messageSelector) {
		super(session, queue, messageSelector, null, false);
	}

	@Override
	public javax.jms.Queue getQueue() throws JMSException {
		if (!closed)
			return (javax.jms.Queue) dest;
		else
			throw new JMSException("Message Consumer is closed");
	}

}
