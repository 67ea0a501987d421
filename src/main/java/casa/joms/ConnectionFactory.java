package casa.joms;

import javax.jms.JMSException;

/**
 * Creates JOMS connections; user names and passwords are not used.
 */
public class ConnectionFactory implements javax.jms.ConnectionFactory{

	@Override
	public javax.jms.Connection createConnection() throws JMSException {
		return new Connection();
	}

	@Override
	public javax.jms.Connection createConnection(String userName, String password) throws JMSException {
		return createConnection();
	}

}
