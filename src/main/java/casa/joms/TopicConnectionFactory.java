package casa.joms;

import javax.jms.JMSException;

/**
 * Creates JOMS topic connections; user names and passwords are not used.
 */
public class TopicConnectionFactory extends ConnectionFactory implements javax.jms.TopicConnectionFactory{

	@Override
	public javax.jms.TopicConnection createTopicConnection() throws JMSException {
		return new Connection();
	}

	@Override
	public javax.jms.TopicConnection createTopicConnection(String userName, String password) throws JMSException {
		return createTopicConnection();
	}

}
