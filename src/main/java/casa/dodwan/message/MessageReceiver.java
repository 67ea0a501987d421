package casa.dodwan.message;

import casa.dodwan.docware.Descriptor;
import casa.dodwan.pubsub.PubSubListener;
import casa.dodwan.util.Processor;
import casa.dodwan.util.Sink;
import casa.dodwan.util.Verbosity;

/**
 * <p>
 * Description : A processor that assembles incoming messages and forwards them
 * to other processes. In addition an assembler forwards non-fragmented messages
 * to processes.
 * </p>
 */
public class MessageReceiver implements Sink<Descriptor> {

    /**
     * The pattern
     */
    private Descriptor pattern_;

    /**
     * The downstream message assembler
     */
    private MessageAssembler assembler_;

    /**
     * Verbosity switch
     */
    public Verbosity verbosity = new Verbosity();

    /**
     * Constructs a message receiver
     * @param pattern The pattern of the documents to match to
     * @param processor The processor receiving the assembled documents
     * @param listener The listener notified of received fragments and messages
     * @throws Exception
     */
    public MessageReceiver(Descriptor pattern,
            Processor<Descriptor> processor, PubSubListener listener)
            throws Exception {
        pattern_ = pattern;
        assembler_ = new MessageAssembler(processor, listener);
    }

    /**
     * @return the pattern this message receiver is using
     */
    public Descriptor getPattern() {
        return pattern_;
    }

    /**
     * @return the downstream message assembler
     */
    public MessageAssembler getAssembler() {
        return assembler_;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "MessageReceiver(pattern=" + pattern_ + ", " 
        		+ "processor=" + assembler_ + ")";
    }

    /**
     * @see Sink#write(Object)
     */
    public void write(Descriptor desc) throws Exception {

        if (verbosity.isEnabled())
            System.out.println("MessageReceiver.write('"
                            + desc.getDocumentId() + "')");

        // Filter
        if (pattern_ == null || desc.matches(pattern_))  {
            if (verbosity.isEnabled())
                System.out.println("  Accepted matching document");
            assembler_.write(desc);
        }

    }

}
