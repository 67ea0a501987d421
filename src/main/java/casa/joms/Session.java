/*
 * Creates a connection's messages, producers, consumers, browsers and destinations, and keeps each
 * producer and consumer it makes so that session-wide calls reach them. Every factory call first
 * checks that the session is open, and each created message is made writable and stamped with this
 * session, its id and the connection's id. commit() commits and then clears each kept producer and
 * afterwards commits each consumer, while rollback() only clears the producers. start() and stop()
 * pass to every kept consumer, and a consumer created after the connection has started is started
 * at once.
 */
package casa.joms;

import casa.dodwan.util.StringGenerator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.jms.JMSException;

/**
 * JMS session of JOMS, for topics and queues. It keeps its producers and consumers, so that
 * commit() and rollback() reach their messages and Connection.start() starts its consumers.
 * Every message it creates is writable and carries its session and connection ids.
 */
public class Session implements javax.jms.TopicSession, javax.jms.QueueSession{

	/**
	 * Set only by close(); from then on checkOpen() refuses the factory, commit and rollback
	 * calls.
	 */
	protected boolean closed = false;
	/**
	 * Messages awaiting acknowledgement; acknowledge() drops the first entry equal to the given
	 * one, and nothing happens if none matches.
	 */
	protected List<casa.dodwan.message.Message> msgList = new ArrayList<casa.dodwan.message.Message>();
	public javax.jms.MessageListener messageListener = null;
	public List<casa.joms.Message> commitRecMsgList = new ArrayList<casa.joms.Message>();
	private Connection connection = null;
	private boolean transacted;
	private int acknowledgeMode;
	/**
	 * Drawn once per session from the shared StringGenerator and copied into every message this
	 * session creates.
	 */
	private String sessionID = StringGenerator.getGenerator().newString();
	/**
	 * Kept so that commit(), rollback() and close() reach every producer made here.
	 */
	private List<MessageProducer> producers = new ArrayList<MessageProducer>();
	/**
	 * Kept so that start(), stop(), commit() and close() reach every consumer made here; browsers
	 * are never added.
	 */
	private List<MessageConsumer> consumers = new ArrayList<MessageConsumer>();

	public Session(Connection connection, boolean transacted, int acknowledgeMode) {
		this.connection = connection;
		this.transacted = transacted;
		this.acknowledgeMode = acknowledgeMode;
	}

	public Connection getConnection() {
		return connection;
	}

	private void checkOpen() throws JMSException {
		if (closed)
			throw new JMSException("Session is closed");
	}

	/**
	 * Common set-up for each created message type: it refuses on a closed session, clears the
	 * read-only flag so setters such as setText() can work, and stamps the session, session id and
	 * connection id.
	 */
	private <M extends Message> M init(M msg) throws JMSException {
		checkOpen();
		msg.setReadOnly(false);
		msg.setSession(this);
		msg.setSessionID(sessionID);
		msg.setConnectionID(connection.getConnectionID());
		return msg;
	}

	/**
	 * Registers a new producer and returns it with its own type, so that each create method can
	 * return it directly.
	 */
	private <P extends MessageProducer> P keep(P producer) throws JMSException {
		checkOpen();
		producers.add(producer);
		return producer;
	}

	/**
	 * Registers a new consumer and starts it now if the connection is already started, because
	 * start() only reaches the consumers listed at the time it is called.
	 */
	private <C extends MessageConsumer> C keep(C consumer) throws JMSException {
		checkOpen();
		consumers.add(consumer);
		if (connection.isStarted())
			consumer.start();
		return consumer;
	}

	/**
	 * Starts delivery to the consumers of this session.
	 */
	protected void start() throws JMSException {
		for (MessageConsumer consumer : consumers)
			consumer.start();
	}

	/**
	 * Stops delivery to the consumers of this session.
	 */
	protected void stop() throws JMSException {
		for (MessageConsumer consumer : consumers)
			consumer.stop();
	}

	/**
	 * Forgets a message that has been acknowledged
	 * @param msg
	 */
	public void acknowledge(casa.dodwan.message.Message msg) {
		msgList.remove(msg);
	}

	@Override
	public javax.jms.BytesMessage createBytesMessage() throws JMSException {
		throw new JMSException("BytesMessage is not supported");
	}

	@Override
	public javax.jms.MapMessage createMapMessage() throws JMSException {
		return init(new MapMessage());
	}

	@Override
	public javax.jms.Message createMessage() throws JMSException {
		return init(new Message());
	}

	@Override
	public javax.jms.ObjectMessage createObjectMessage() throws JMSException {
		return init(new ObjectMessage());
	}

	@Override
	public javax.jms.ObjectMessage createObjectMessage(Serializable object) throws JMSException {
		// The object is set only after init() has cleared the read-only flag.
		ObjectMessage msg = init(new ObjectMessage());
		msg.setObject(object);
		return msg;
	}

	@Override
	public javax.jms.StreamMessage createStreamMessage() throws JMSException {
		throw new JMSException("StreamMessage is not supported");
	}

	@Override
	public javax.jms.TextMessage createTextMessage() throws JMSException {
		return init(new TextMessage());
	}

	@Override
	public javax.jms.TextMessage createTextMessage(String text) throws JMSException {
		// init() has to run first, because setText() throws on a read-only message.
		TextMessage msg = init(new TextMessage());
		msg.setText(text);
		return msg;
	}

	@Override
	public boolean getTransacted() throws JMSException {
		return transacted;
	}

	@Override
	public int getAcknowledgeMode() throws JMSException {
		return acknowledgeMode;
	}

	/**
	 * Publishes the messages held by the producers and commits the consumers.
	 */
	@Override
	public void commit() throws JMSException {
		checkOpen();
		// Checked after checkOpen(), so a closed session reports that it is closed rather than
		// that it is not transacted.
		if (!transacted)
			throw new JMSException("You can only use this function in Transacted mode");
		// Each producer commits and is then cleared, so its held messages are not committed a
		// second time by a later commit.
		for (MessageProducer producer : producers) {
			producer.commit();
			producer.clear();
		}
		for (MessageConsumer consumer : consumers)
			consumer.commit();
	}

	/**
	 * Drops the messages held by the producers.
	 */
	@Override
	public void rollback() throws JMSException {
		checkOpen();
		if (!transacted)
			throw new JMSException("You can only use this function in Transacted mode");
		// Consumers are left as they are; only the messages held by producers are dropped.
		for (MessageProducer producer : producers)
			producer.clear();
	}

	@Override
	public void close() throws JMSException {
		// Every producer is closed, then every consumer, before the session is marked closed;
		// close() does not check the closed flag itself, so a second call closes them all again.
		for (MessageProducer producer : producers)
			producer.close();
		for (MessageConsumer consumer : consumers)
			consumer.close();
		closed = true;
	}

	@Override
	public void recover() throws JMSException {
		throw new JMSException("Recover is not supported");
	}

	@Override
	public javax.jms.MessageListener getMessageListener() throws JMSException {
		return messageListener;
	}

	@Override
	public void setMessageListener(javax.jms.MessageListener listener) throws JMSException {
		messageListener = listener;
	}

	@Override
	public void run() {

	}

	@Override
	public javax.jms.MessageProducer createProducer(javax.jms.Destination destination) throws JMSException {
		// The destination is cast to this package's Destination, so a destination from another JMS
		// implementation fails with a ClassCastException.
		return keep(new MessageProducer(this, (Destination) destination));
	}

	@Override
	public javax.jms.MessageConsumer createConsumer(javax.jms.Destination destination) throws JMSException {
		// Defaults: no message selector and noLocal false.
		return createConsumer(destination, null, false);
	}

	@Override
	public javax.jms.MessageConsumer createConsumer(javax.jms.Destination destination, String messageSelector)
			throws JMSException {
		return createConsumer(destination, messageSelector, false);
	}

	@Override
	public javax.jms.MessageConsumer createConsumer(javax.jms.Destination destination, String messageSelector,
			boolean noLocal) throws JMSException {
		// A Queue becomes a QueueReceiver, which has no noLocal; any other destination is cast to
		// Topic and becomes a subscriber.
		if (destination instanceof Queue)
			return createReceiver((Queue) destination, messageSelector);
		return createSubscriber((Topic) destination, messageSelector, noLocal);
	}

	@Override
	public javax.jms.Queue createQueue(String queueName) throws JMSException {
		// A queue wraps a Destination typed QUEUE, while a topic is built from its name alone and
		// the Topic constructor supplies the TOPIC type.
		return new Queue(new Destination("QUEUE", queueName));
	}

	@Override
	public javax.jms.Topic createTopic(String topicName) throws JMSException {
		return new Topic(topicName);
	}

	@Override
	public javax.jms.TopicSubscriber createSubscriber(javax.jms.Topic topic) throws JMSException {
		return createSubscriber(topic, null, false);
	}

	@Override
	public javax.jms.TopicSubscriber createSubscriber(javax.jms.Topic topic, String messageSelector, boolean noLocal)
			throws JMSException {
		// Passes null as the subscriber name; createDurableSubscriber below passes the given name
		// in that place.
		return keep(new TopicSubscriber(this, (Topic) topic, messageSelector, null, noLocal));
	}

	@Override
	public javax.jms.TopicSubscriber createDurableSubscriber(javax.jms.Topic topic, String name) throws JMSException {
		return createDurableSubscriber(topic, name, null, false);
	}

	@Override
	public javax.jms.TopicSubscriber createDurableSubscriber(javax.jms.Topic topic, String name,
			String messageSelector, boolean noLocal) throws JMSException {
		return keep(new TopicSubscriber(this, (Topic) topic, messageSelector, name, noLocal));
	}

	@Override
	public javax.jms.TopicPublisher createPublisher(javax.jms.Topic topic) throws JMSException {
		return keep(new TopicPublisher(this, (Topic) topic));
	}

	@Override
	public javax.jms.QueueReceiver createReceiver(javax.jms.Queue queue) throws JMSException {
		return createReceiver(queue, null);
	}

	@Override
	public javax.jms.QueueReceiver createReceiver(javax.jms.Queue queue, String messageSelector) throws JMSException {
		return keep(new QueueReceiver(this, (Queue) queue, messageSelector));
	}

	@Override
	public javax.jms.QueueSender createSender(javax.jms.Queue queue) throws JMSException {
		return keep(new QueueSender(this, (Queue) queue));
	}

	@Override
	public javax.jms.QueueBrowser createBrowser(javax.jms.Queue queue) throws JMSException {
		return createBrowser(queue, null);
	}

	@Override
	public javax.jms.QueueBrowser createBrowser(javax.jms.Queue queue, String messageSelector) throws JMSException {
		// A browser is checked against the closed flag but is not kept, so start(), stop(),
		// commit() and close() never reach it.
		checkOpen();
		return new QueueBrowser(this, (Queue) queue, messageSelector);
	}

	@Override
	public javax.jms.TemporaryQueue createTemporaryQueue() throws JMSException {
		throw new JMSException("Temporary destinations are not supported");
	}

	@Override
	public javax.jms.TemporaryTopic createTemporaryTopic() throws JMSException {
		throw new JMSException("Temporary destinations are not supported");
	}

	@Override
	public void unsubscribe(String name) throws JMSException {
		throw new JMSException("Please use MessageConsumer.unsubscribeFromTopic()");
	}

}
