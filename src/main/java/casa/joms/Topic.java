/*
 * Topic destination that is either built from a name with type TOPIC or copied from a Destination
 * whose type is TOPIC in any letter case, keeping its id, its type string and its deadline.
 */
package casa.joms;

import javax.jms.JMSException;

/**
 * Topic destination for DodWAN JMS
 *
 * @see Destination
 */
public class Topic extends Destination implements javax.jms.Topic{

	private static final long serialVersionUID = 1L;

	public Topic(String topicID) {
		super("TOPIC", topicID);
	}

	public Topic(Destination dest) throws JMSException {
		if (dest.getType().equalsIgnoreCase("TOPIC")) {
			destID = dest.getDestId();
			type = dest.getType();
			deadline = dest.deadline;
		} else {
			throw new JMSException("Can not convert this destination object into Topic");
		}
	}

	@Override
	public String getTopicName() throws JMSException {
		return getDestId();
	}

}
