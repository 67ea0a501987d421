package casa.joms;

import javax.jms.JMSException;

/**
 * Creates JOMS queue connections; user names and passwords are not used.
 */
public class QueueConnectionFactory extends ConnectionFactory implements javax.jms.QueueConnectionFactory{

	@Override
	public javax.jms.QueueConnection createQueueConnection() throws JMSException {
		return new Connection();
	}

	@Override
	public javax.jms.QueueConnection createQueueConnection(String userName, String password) throws JMSException {
		return createQueueConnection();
	}

}
