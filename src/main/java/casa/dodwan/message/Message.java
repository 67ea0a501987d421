package casa.dodwan.message;

import casa.dodwan.docware.Descriptor;
import casa.dodwan.util.Keyable;

/**
 * <p>
 * Description : A Message, consists of a descriptor and a payload. Both are
 * specific to Dodwan.
 * </p>
 * 
 */

public class Message implements Keyable<String> {
    
    /**
     * The messages's descriptor
     */
    private Descriptor descriptor_ = null;

    /**
     * The payload
     */
    private byte[] payload_ = null;

    /**
     * Constructs an empty message.
     */
    public Message() {
    }

    /**
     * Constructs a message with a given descriptor.
     * 
     * @param descriptor the descriptor
     */
    public Message(Descriptor descriptor) {
        descriptor_ = descriptor;
    }

    /**
     * Constructs a message with a given descriptor and a given payload.
     * 
     * @param descriptor the descriptor
     * @param payload the payload
     */
    public Message(Descriptor descriptor, byte[] payload) {
        descriptor_ = descriptor;
        payload_ = payload;
    }

    /**
     * Builds a message by copying the attributes of another message.
     *  
     * @param other The other message
     */
    public Message(Message other) {
        descriptor_ = new Descriptor(other.descriptor_);
        if (other.payload_ == null)
            payload_ = null;
        else {
            payload_ = new byte[other.payload_.length];
            System.arraycopy(other.payload_, 0, payload_, 0,
                    other.payload_.length);
        }
    }

    /**
     * @see java.lang.Object#clone()
     */
    @Override
    public Object clone() {
        Message clone = new Message();
        clone.descriptor_ = new Descriptor(this.descriptor_);
        if (this.payload_ == null)
            clone.payload_ = null;
        else {
            clone.payload_ = new byte[this.payload_.length];
            System.arraycopy(this.payload_, 0, clone.payload_, 0,
                    this.payload_.length);
        }
        return clone;
    }

    /**
     * @see casa.dodwan.util.Keyable#getKey()
     */
    public String getKey() {
        return descriptor_.getKey();
    }

    /**
     * Accessor for the payload
     * 
     * @return the payload
     */
    public byte[] getPayload() {
        return payload_;
    }

    /**
     * Accessor for the descriptor
     * 
     * @return the descriptor
     */
    public Descriptor getDescriptor() {
        return descriptor_;
    }

    /**
     * Sets the payload
     * 
     * @param payload the new payload
     */
    public void setPayload(byte[] payload) {
        payload_ = payload;
    }

    /**
     * Sets the descriptor
     * 
     * @param descriptor the new descriptor
     */
    public void setDescriptor(Descriptor descriptor) {
        descriptor_ = descriptor;
    }

}
