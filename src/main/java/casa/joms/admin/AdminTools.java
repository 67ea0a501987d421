package casa.joms.admin;

import casa.dodwan.docware.Descriptor;
import casa.dodwan.run.Dodwan;
import casa.joms.ConnectionFactory;
import casa.joms.Destination;
import casa.joms.MessageConsumer;
import casa.joms.Queue;
import casa.joms.QueueConnectionFactory;
import casa.joms.QueueReceiver;
import casa.joms.Session;
import casa.joms.Topic;
import casa.joms.TopicConnectionFactory;
import casa.joms.TopicSubscriber;
import casa.joms.configuration.Configuration;
import casa.joms.future.Mediator;
import casa.joms.future.MediatorSingleton;
import casa.joms.jndi.Context;
import casa.joms.jndi.ContextSingleton;
import casa.joms.utile.DodwanSingleton;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.jms.JMSException;

/**
 * This class is meant to hold functionnalities which can be used by a JOMS
 * administrator. This class give admin a way to configure JOMS as well as to
 * have the status of JOMS local queues, etc.
 */

public class AdminTools {

    /**
     * These fields hold the last object created by the matching method, not a collection of all of
     * them.
     */
    Queue queue = null;
    Topic topic = null;
    QueueReceiver queueReceiver = null;
    TopicSubscriber topicSubscriber = null;

    public Context jndi = null;
    Dodwan dodwan = null;
    Mediator mediator = null;
    ConnectionFactory connectionFactory = null;
    TopicConnectionFactory topicConnectionFactory = null;
    QueueConnectionFactory queueConnectionFactory = null;

    // Constructor
    protected AdminTools() {

        // The constructor binds the Dodwan, JNDI and Mediator singletons before reloading the
        // local queues from disk.
        dodwan = DodwanSingleton.getDodwan();
        jndi = ContextSingleton.getInstance();
        mediator = MediatorSingleton
                .getInstance();

// re init all local queues
        File queueDir = new File(Configuration.getSuperDir(), "queue");

        if (queueDir.exists()) {
            // Every entry under the queue directory is treated as a queue id and reopened with the
            // flag set to true.
            for (File x : queueDir.listFiles()) {
                System.out.println("Admintools::AdminTools(): Init local queues: "
                        + x.getName());
                new Queue(x.getName(), true);
            }
        }

    }

// Dodwan sub
    /**
     * Delete a specific subscription in Mediator using the subscriotion id
     * @param subscriptionID
     */

    public void deleteDodwanSubscription(PrintStream out, String subscriptionID) {

        try {

            // The success message is printed only if the delete does not throw. Failures are
            // reported to out and stderr but never rethrown, so callers cannot tell the two
            // outcomes apart.
            mediator.deleteDodwanDescriptor(subscriptionID);
            out.println("  The subscription has been deleted successfully");

        } catch (Exception e) {
            out.println(e);
            e.printStackTrace();
        }

    }

    /**
     * Print all current Dodwan subscriptions within JOMS and prints them in the file "out"
     * @param out file where to print out the list of current subscriptions 
     */
    public void listDodwanSubscription(PrintStream out) {


        // An empty map means no Dodwan subscriptions, and only a notice is printed.
        HashMap<String, Descriptor> map = mediator.namedListDodwanDescriptor();

        if (map.size() < 1) {
            out.println("  There is no active-dodwan subscription");
            return;
        }

        Iterator<Map.Entry<String, Descriptor>> it = map.entrySet().iterator();


        while (it.hasNext()) {
            Map.Entry<String, Descriptor> entry = it.next();
            out.println("Descriptor id: " + entry.getKey());
            out.println("  " + entry.getValue());
        }
    }

    /**
     * Print all current JMS subscriptions in the file "out"
     * @param out file where to print out the list of current subscriptions (Dodwan format) 
     */
    public void listJMSSubscription(PrintStream out) {

        ArrayList<Descriptor> list =
                mediator.listReceiverDescriptor();
        // With an empty list, only the notice is printed.
        if (list.size() < 1) {
            out.println("  There is no active-JMS subscription");
            return;
        }
        for (int i = 0; i < list.size(); i++) {

            Descriptor temp = list.get(i);

            out.println("Descriptor id= " + temp.getAttribute("CACHE_ID"));

            // The id is printed before the attribute is removed, so that the descriptor printed on
            // the next line does not repeat it. Swapping these two steps would lose the id.
            temp.removeAttribute("CACHE_ID");
            out.println("  " + temp);
        }
    }

    // Queue management
    /**
     * Add a queue to JOMS and publish it, or return the existing one. (Used internally) 
     * @param queueID name of the queue id. 
     * @return jms queue 
     */
    private Queue addQueue(String queueID, Date deadline) {

 // before creating a new queue, we need to check if it already exists locally

        File Dir = new File(Configuration.getSuperDir(), "queue");
        // The existence check uses the name from Queue.queueName(queueID). If that file is
        // present, no new queue is created and the deadline argument is ignored.
        File localqueue = new File(Dir, Queue.queueName(queueID));

        if (localqueue.exists()) {
            Queue temp = null;

            try {
                // If the lookup throws, the trace is printed and null is returned. The queue field
                // is left untouched on this path.
                temp = (Queue) jndi.lookup(Queue.queueName(queueID));
            } catch (Exception e) {
                e.printStackTrace();
            }

            System.out.println("Admintools:: addQueue(): this queue already exists " + temp);

            return temp;

        }


        // This replaces the queue field, which only ever holds the most recently added queue.
        queue = new Queue(queueID, true);

        
/* The deadline is only set when one is given. 
 */
        if (deadline != null) {
            queue.setDeadline(deadline);
        }

        // The deadline, if any, is set before the destination is published.
        queue.publishDistination();

        return queue;
    }

    // Topic management

    /**
     *
     * @param topicID name of the topic
     * @return  topic
     */
    private Topic addTopic(String topicID, Date deadline) {

       // add the configured default TTL to each topic unless there is a specify param. 

        topic = new Topic(topicID);

        if (deadline != null) {
            topic.setDeadline(deadline);
        } else {
            // The default deadline is now plus the configured TTL, added to
            // System.currentTimeMillis() and so taken in milliseconds. For example, a TTL of 60000
            // gives a deadline one minute from now.
            Date dline = new Date(System.currentTimeMillis() + new Configuration().getTTL());
            topic.setDeadline(dline);
        }
        topic.publishDistination();
        return topic;
    }

    /**
     * This method is called when there is a request of new queue or topic
     * @param destinationType type of  destination( topic or queue )
     * @param destinationID name of the destination
     * @return a new destination
     * @throws JMSException when destinationType is not specified correctly
     */

    public Destination addDestination(String destinationType, String destinationID, Date deadline)
            throws JMSException {

        Destination dest = null;

        // The match ignores case, so "Topic" and "QUEUE" are accepted. A null destinationType
        // throws NullPointerException here, not JMSException.
        if (destinationType.equalsIgnoreCase("topic")) {

            dest = addTopic(destinationID, deadline);

        } else if (destinationType.equalsIgnoreCase("queue")) {

            dest = addQueue(destinationID, deadline);


        } else {
            throw new JMSException("  Destination type non supported");
        }

        return dest;
    }


    /**
     * Creates a new queueReceiver using the selectorString
     * @param session jms session
     * @param queue queue on which this queueReceiver will be attatched
     * @param messageSelector selector of this queueReceiver
     * @param ID name of this consumer (Is used only when Dodwan is used as a consumer. i.e Dodwan has a queueReceiver attached)  
     */

    private void addQueueReceiver(
            Session session,
            Queue queue, String messageSelector,
            String ID) {

        queueReceiver =
                new QueueReceiver(
                session,
                queue, messageSelector);

        // ID is stored as the consumer id after construction. Only the last receiver created is
        // kept in the queueReceiver field.
        queueReceiver.setMessageConsumerID(ID);

    }

    /**
     * Creates a new topicSubscriber using the selector String
     * @param session jms session
     * @param topic topic on which this topicSubscriber will be attatched
     * @param messageSelector selector of this topicSubscriber
     * @param subscriberName name of this topicSubscriber (Is used only when Dodwan is a consumer.) 
     * @param noLocal flag for this topicSubscriber
     *
     */
    private void addTopicSubscriber(Session session,
            Topic topic, String messageSelector,
            String subscriberName, boolean noLocal) {

        // Each call replaces the topicSubscriber field, so only the most recent subscriber is
        // kept.
        topicSubscriber =
                new TopicSubscriber(
                session, topic,
                messageSelector,
                subscriberName, noLocal);

    }

    /**
     * this method is called in order to create new consumer
     * @param session jms session
     * @param dest destination which will hold this consumer.
     * @param messageSelector msg slector for this consumer
     * @param subscriberName name of this consumer
     * @param noLocal flag for a topicSubscriber
     * @throws java.lang.Exception
     */
    public void addMessageConsumer(Session session, Destination dest,
            String messageSelector, String subscriberName, boolean noLocal, PrintStream out)
            throws Exception {

        // A null dest matches neither instanceof test and ends in the exception below.
        if (dest instanceof Topic) {
            addTopicSubscriber(session, (Topic) dest,
                    messageSelector, subscriberName, noLocal);
        } else if (dest instanceof Queue) {
            // The notice is printed for every queue consumer, whatever value noLocal has. The flag
            // is not passed on to the receiver.
            out.println("  noLocal parameter has no effect in Queue mode");
            addQueueReceiver(session, (Queue) dest,
                    messageSelector, subscriberName);
        } else {
            throw new Exception("  Destination type not supported");
        }
    }

// JNDI Functionalities 

    public Context startJNDI(PrintStream out) {
        // The singleton is fetched again before starting, so a jndi field that was cleared or
        // replaced is reset.
        jndi = ContextSingleton.getInstance();
        jndi.start();
        out.println("  Jndi has been started");

        return jndi;
    }

    public void stopJNDI(PrintStream out) {

        // Nothing is stopped or printed when the jndi field is null.
        if (jndi != null) {
            jndi.stop();
            out.println("  JNDI has been stopped");
        }

    }

// Dodwan functionalities

    /**
     * this method is called to start dodwan
     * 
     */

    public void startDodwan(PrintStream out) {

        // This only fetches the Dodwan singleton and stores it. No separate start call is made
        // here.
        dodwan = DodwanSingleton.getDodwan();
        out.println("Dodwan has been started");

    }

    /**
     * This method is called to suspend Dodwan
     * 
     */
    public void stopDodwan(PrintStream out) {
        // The message is printed before suspend() runs. This method performs the same suspend and
        // doNotify steps as quitDodwan; only the message differs.
        out.println("  Dodwan has been stopped");
        dodwan.suspend();
        dodwan.doNotify();
    }

    /**
     * this method is called to stop the console thread
     */

    public void quitDodwan(PrintStream out) {

        out.println("  TCP console is turning off.... You will be disconnected");
        // These are the same suspend and doNotify calls as in stopDodwan.
        dodwan.suspend();
        dodwan.doNotify();
    }

    // Unsubscribe method
    /**
     * this method is called for unsuscribing from a queue, or from a topic when topicName is given
     * @param messageConsumer
     * @throws java.lang.Exception
     */

    public void unsubscribe(MessageConsumer messageConsumer, String topicName)
            throws Exception {
        // A null topicName selects the queue unsubscribe. Any non-null name, even an empty one, is
        // treated as a topic.
        if (topicName == null) {
            messageConsumer.unsubscribeFromQueue();
        } else {
            messageConsumer.unsubscribeFromTopic(topicName);
        }

    }

    // Queue Methods
    public void queueStatus(String queueID, PrintStream out) {
        Queue queue = new Queue(queueID, true);

        File queueDir = new File(Configuration.getSuperDir(),
                "queue");
        // This check uses the raw queueID as the file name, not Queue.queueName(queueID) as
        // addQueue does.
        File file = new File(queueDir, queueID);

        if (!file.exists()) {
            out.println("  There is no such local queue");
            return;
        }

        ArrayList<String> browser = queue.getQueueBrowser();
        ArrayList<String> receiver = queue.getQueueReceiver();
        ArrayList<String> messages = queue.getQueueMessage();

        String preffix = "   ";
        // The counts come from the three lists read above. For example, 2 messages, 1 receiver and
        // 0 browsers prints "2 messages, 1 queue receivers and 0 queue browsers".
        out.println("The queue: " + queueID + " has :\n"
                + messages.size() + " messages, "
                + receiver.size() + " queue receivers and "
                + browser.size() + " queue browsers");

        if (messages.size() > 0) {
            out.println(" Here is the list of messages id");
            for (int i = 0; i < messages.size(); i++) {
                out.println(preffix + messages.get(i));
            }
        }

        if (receiver.size() > 0) {
            out.println(" Here is the list of queue-receivers id");
            for (int i = 0; i < receiver.size(); i++) {
                out.println(preffix + receiver.get(i));
            }
        }

        if (browser.size() > 0) {
            out.println(" Here is the list of queue-browsers id");
            for (int i = 0; i < browser.size(); i++) {
                out.println(preffix + browser.get(i));
            }
        }

    }

    /**
     * 
     * @param queueID name of the queue to work on
     * @param queueReceiverID name of the queue receiver in queue with queueID
     * @return a boolean value: true if queue receiver exists else false.
     */
    public boolean queueReceiverExist(String queueID,
            String queueReceiverID, PrintStream out) {

        boolean exist = false;
        File queueDir = new File(Configuration.getSuperDir(),
                "queue");
        File queue = new File(queueDir, queueID);

        if (!queue.exists()) {
            out.println(" There is no local queue with such id \\"
                    + queueID + "\\");
            return false;
        }

        // The Queue object is only built once the directory entry is known to exist.
        Queue localQueue = new Queue(queueID, true);
        exist = localQueue.queueReceiverExist(queueReceiverID);
        if (!exist) {
            out.println("  There is no such queue receiver \\"
                    + queueReceiverID + "\\ in the local queue \\"
                    + queueID + "\\");

            return false;
        } else {
            out.println("  This queue receiver \\" + queueReceiverID
                    + "\\ exists in the local queue \\" + queueID
                    + "\\");
        }

        return true;
    }

    /**
     *
     * @param queueID name of the queue to work on
     * @param messageID name of the message to search for in queue with queueID
     * @return a boolean value: true if the message exists else false.
     */
    public boolean messageExist(String queueID,
            String messageID, PrintStream out) {
        boolean exist = false;

        File queueDir = new File(Configuration.getSuperDir(),
                "queue");
        File queue = new File(queueDir, queueID);

        if (!queue.exists()) {
            out.println("  There is no local queue with such id \\"
                    + queueID + "\\");
            return false;
        }

        // The Queue object is only built once the directory entry is known to exist.
        Queue localQueue = new Queue(queueID, true);
        exist = localQueue.messageExist(messageID);
        if (!exist) {
            out.println("  There is no such message \\" + messageID
                    + "\\ in the local queue \\" + queueID + "\\");
            return false;
        } else {
            out.println("  This message \\" + messageID
                    + "\\ exists in the local queue \\" + queueID
                    + "\\");
        }

        return true;

    }

    // ConnectionFactory methods

    public ConnectionFactory createConnectionFactory() {
        // Each call creates a new factory and replaces the stored one.
        connectionFactory = new ConnectionFactory();

        return connectionFactory;
    }

    public TopicConnectionFactory createTopicConnectionFactory() {
        topicConnectionFactory = new TopicConnectionFactory();
        return topicConnectionFactory;
    }

    public QueueConnectionFactory createQueueConnectionFactory() {
        queueConnectionFactory = new QueueConnectionFactory();
        return queueConnectionFactory;
    }

    public void statOfJndi(PrintStream out) {

        Context cntxt = ContextSingleton.getInstance();
        cntxt.stateOfJndi(out);
    }
}
