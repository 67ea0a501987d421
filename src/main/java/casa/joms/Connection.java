/*
 * Implements a JMS connection that serves as both a topic connection and a queue connection. It
 * creates Session objects, keeps each in a list, and passes start, stop and close on to all of
 * them. Two flags guard the lifecycle: once closed, createSession, start and stop throw
 * JMSException, and start does nothing if already started. Metadata and connection consumers are
 * not supported and always throw.
 */
package casa.joms;

import casa.dodwan.util.StringGenerator;

import java.util.ArrayList;
import java.util.List;

import javax.jms.JMSException;

/**
 * JMS connection of JOMS, for topics and queues: it creates sessions, and start() and stop()
 * turn the delivery to their consumers on and off.
 */
public class Connection implements javax.jms.TopicConnection, javax.jms.QueueConnection{

	/**
	 * Generated once when the connection is built and never changed.
	 */
	private String connectionID = StringGenerator.getGenerator().newString();
	private String clientID = null;
	private javax.jms.ExceptionListener exceptionListener = null;
	/**
	 * start(), stop() and close() reach only the sessions in this list, which createSession fills.
	 */
	private List<Session> sessions = new ArrayList<Session>();
	private boolean started = false;
	private boolean closed = false;

	public String getConnectionID() {
		return connectionID;
	}

	public boolean isStarted() {
		return started;
	}

	@Override
	public javax.jms.Session createSession(boolean transacted, int acknowledgeMode) throws JMSException {
		if (closed)
			throw new JMSException("Connection is closed");
		Session session = new Session(this, transacted, acknowledgeMode);
		sessions.add(session);
		return session;
	}

	@Override
	public javax.jms.TopicSession createTopicSession(boolean transacted, int acknowledgeMode) throws JMSException {
		// The cast holds because createSession always builds a casa.joms.Session, and returning it
		// as a TopicSession compiles only if that class implements the interface; the same holds
		// for queue sessions below.
		return (Session) createSession(transacted, acknowledgeMode);
	}

	@Override
	public javax.jms.QueueSession createQueueSession(boolean transacted, int acknowledgeMode) throws JMSException {
		return (Session) createSession(transacted, acknowledgeMode);
	}

	@Override
	public String getClientID() throws JMSException {
		return clientID;
	}

	@Override
	public void setClientID(String clientID) throws JMSException {
		this.clientID = clientID;
	}

	@Override
	public javax.jms.ConnectionMetaData getMetaData() throws JMSException {
		throw new JMSException("Connection metadata is not supported");
	}

	@Override
	public javax.jms.ExceptionListener getExceptionListener() throws JMSException {
		return exceptionListener;
	}

	@Override
	public void setExceptionListener(javax.jms.ExceptionListener listener) throws JMSException {
		exceptionListener = listener;
	}

	/**
	 * Starts the delivery of messages to the consumers of every session.
	 */
	@Override
	public void start() throws JMSException {
		if (closed)
			throw new JMSException("Connection is closed");
		// A second start() returns here, so sessions are not started twice.
		if (started)
			return;
		started = true;
		for (Session session : sessions)
			session.start();
	}

	@Override
	public void stop() throws JMSException {
		if (closed)
			throw new JMSException("Connection is closed");
		// Unlike start(), there is no early return, so each call stops every session again.
		started = false;
		for (Session session : sessions)
			session.stop();
	}

	@Override
	public void close() throws JMSException {
		// Sessions are closed before the flag is set, so if a session's close throws, closed stays
		// false and the connection can still be used.
		for (Session session : sessions)
			session.close();
		closed = true;
	}

	@Override
	public javax.jms.ConnectionConsumer createConnectionConsumer(javax.jms.Destination destination,
			String messageSelector, javax.jms.ServerSessionPool sessionPool, int maxMessages) throws JMSException {
		throw new JMSException("Connection consumers are not supported");
	}

	@Override
	public javax.jms.ConnectionConsumer createConnectionConsumer(javax.jms.Topic topic, String messageSelector,
			javax.jms.ServerSessionPool sessionPool, int maxMessages) throws JMSException {
		throw new JMSException("Connection consumers are not supported");
	}

	@Override
	public javax.jms.ConnectionConsumer createConnectionConsumer(javax.jms.Queue queue, String messageSelector,
			javax.jms.ServerSessionPool sessionPool, int maxMessages) throws JMSException {
		throw new JMSException("Connection consumers are not supported");
	}

	@Override
	public javax.jms.ConnectionConsumer createDurableConnectionConsumer(javax.jms.Topic topic,
			String subscriptionName, String messageSelector, javax.jms.ServerSessionPool sessionPool,
			int maxMessages) throws JMSException {
		throw new JMSException("Connection consumers are not supported");
	}

}
