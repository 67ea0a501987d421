/*
 * Counts the messages passing through it, in total and per service type, and optionally forwards
 * each one to a downstream sink. Two sets of counters are kept: cumulative ones that only grow,
 * and step counters that getStepServices resets, so a caller polling at intervals reads the count
 * since its last poll. write updates both sets before forwarding.
 */
package casa.dodwan.util;

import casa.dodwan.message.Message;

import java.util.HashMap;

public class Monitor implements Sink<Message>
{
    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- fields of the instance ------------------------------------------ */
    /* ----------------------------------------------------------------------------------------- */

    private int allMessages_ = 0;
    private String name_;
    private Sink<Message> out_ = null;
    /**
     * Cumulative count per service type since creation; nothing resets it.
     */
    private HashMap<String, Integer> services_ = new HashMap<String, Integer>();

    private int stepMessages_ = 0;
    /**
     * Per-type counts since the last getStepServices call for that type; write adds keys to this
     * map and to services_ together.
     */
    private HashMap<String, Integer> stepServices_ = new HashMap<String, Integer>();

    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- class methods for instance management --------------------------- */
    /* ----------------------------------------------------------------------------------------- */

    public Monitor(String name)
    {
        name_ = name;
    }

    public Monitor(String name, Sink<Message> sink)
    {
        name_ = name;
        out_ = sink;
    }

    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- public method --------------------------------------------------- */
    /* ----------------------------------------------------------------------------------------- */

    public int getAllMessages()
    {
        return allMessages_;
    }

    public String getName()
    {
        return name_;
    }

    public int getServices(String serviceType)
    {
        if (services_.get(serviceType) != null)
        {
            System.out.println("Monitor : " + serviceType + " " + services_.get(serviceType));
            return services_.get(serviceType);
        }
        // A type never seen reads as zero rather than null.
        return 0;
    }

    public int getStepMessages()
    {
        return stepMessages_;
    }

    public int getStepServices(String serviceType)
    {
        if (stepServices_.get(serviceType) != null)
        {
            int value = stepServices_.get(serviceType);
            System.out.println("Monitor : " + serviceType + " " + value);
            // Reading one type resets that type's step count and also the global step message
            // count, but leaves the other types alone: after 3 "a" and 2 "b" writes,
            // getStepServices("a") returns 3, then getStepMessages returns 0 while "b" still reads
            // 2.
            stepServices_.put(serviceType, new Integer(0));
            stepMessages_ = 0;
            return value;
        }
        return 0;
    }

    public String toHtml()
    {
        return name_ + "masc.util.Monitor : TODO ecrire la m\u00e9thode";
    }

    @Override
    public void write(Message message) throws Exception
    {
        // If the descriptor gives a null service type, the message is counted under the null key,
        // which HashMap accepts.
        String serviceType = message.getDescriptor().getServiceType();

        // On the first sighting of a type, both maps start at 1; the else branch relies on both
        // maps holding the same keys.
        if (!services_.containsKey(serviceType))
        {
            services_.put(serviceType, new Integer(1));
            stepServices_.put(serviceType, new Integer(1));
        }
        else
        {
            services_.put(serviceType, services_.get(serviceType) + 1);
            stepServices_.put(serviceType, stepServices_.get(serviceType) + 1);
        }

        allMessages_++;
        stepMessages_++;

        // Counting happens before forwarding, so a message is counted even if the downstream write
        // throws.
        if (out_ != null)
        {
            out_.write(message);
        }
    }
}
