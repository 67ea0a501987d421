/*
 * Consumer bound to a topic. Its subscriber name, which is null unless Session creates it through
 * createDurableSubscriber, and its noLocal flag go to MessageConsumer, and both getters throw once
 * the consumer is closed.
 */
package casa.joms;

import javax.jms.JMSException;

/**
 * Receives the messages of a topic.
 *
 * @see MessageConsumer
 */
public class TopicSubscriber extends MessageConsumer implements javax.jms.TopicSubscriber{

	public TopicSubscriber(Session session, Topic topic, String messageSelector, String subscriberName,
			boolean noLocal) {
		super(session, topic, messageSelector, subscriberName, noLocal);
	}

	@Override
	public javax.jms.Topic getTopic() throws JMSException {
		if (!closed)
			return (javax.jms.Topic) dest;
		else
			throw new JMSException("Message Consumer is closed");
	}

	@Override
	public boolean getNoLocal() throws JMSException {
		if (!closed)
			return noLocal;
		else
			throw new JMSException("Message Consumer is closed");
	}

}
