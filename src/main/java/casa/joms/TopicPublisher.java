/*
 * Producer bound to a topic. Each publish overload calls the MessageProducer send that takes the
 * same arguments, so publishing and sending behave alike, and getTopic() casts the stored
 * destination back to the Topic given at construction.
 */
package casa.joms;

import javax.jms.JMSException;

/**
 * Publishes messages to a topic.
 *
 * @see MessageProducer
 */
public class TopicPublisher extends MessageProducer implements javax.jms.TopicPublisher{

	public TopicPublisher(Session session, Topic topic) {
		super(session, topic);
	}

	@Override
	public javax.jms.Topic getTopic() throws JMSException {
		return (javax.jms.Topic) getDestination();
	}

	@Override
	public void publish(javax.jms.Message message) throws JMSException {
		send(message);
	}

	@Override
	public void publish(javax.jms.Message message, int deliveryMode, int priority, long timeToLive)
			throws JMSException {
		send(message, deliveryMode, priority, timeToLive);
	}

	@Override
	public void publish(javax.jms.Topic topic, javax.jms.Message message) throws JMSException {
		send(topic, message);
	}

	@Override
	public void publish(javax.jms.Topic topic, javax.jms.Message message, int deliveryMode, int priority,
			long timeToLive) throws JMSException {
		send(topic, message, deliveryMode, priority, timeToLive);
	}

}
