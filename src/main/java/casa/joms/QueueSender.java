/*
 * Producer bound to a queue that adds the queue-typed JMS methods, each handing its arguments
 * straight to MessageProducer.
 */
package casa.joms;

import javax.jms.JMSException;

/**
 * Sends messages to a queue.
 *
 * @see MessageProducer
 */
public class QueueSender extends MessageProducer implements javax.jms.QueueSender{

	public QueueSender(Session session, Queue queue) {
		super(session, queue);
	}

	@Override
	public javax.jms.Queue getQueue() throws JMSException {
		// Cast back to the queue type, since the constructor takes only a Queue as destination.
		return (javax.jms.Queue) getDestination();
	}

	@Override
	public void send(javax.jms.Queue queue, javax.jms.Message message) throws JMSException {
		super.send(queue, message);
	}

	@Override
	public void send(javax.jms.Queue queue, javax.jms.Message message, int deliveryMode, int priority,
			long timeToLive) throws JMSException {
		super.send(queue, message, deliveryMode, priority, timeToLive);
	}

}
