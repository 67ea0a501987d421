package casa.joms;

/**
 * JMS stream message, as a received dodwan message of type STREAM comes to its consumer.
 */
public class StreamMessage extends Message{

	private static final long serialVersionUID = 1L;

	public StreamMessage(casa.dodwan.message.Message msg) {
		super(msg.getDescriptor(), msg.getPayload());
		try {
			setJMSType("STREAM");
		}catch(Exception e){
			System.out.println(e);
		}

	}
}
