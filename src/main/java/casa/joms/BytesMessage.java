package casa.joms;

/**
 * JMS bytes message, as a received dodwan message of type BYTE comes to its consumer.
 */
public class BytesMessage extends Message{

	private static final long serialVersionUID = 1L;

	public BytesMessage(casa.dodwan.message.Message msg) {
		super(msg.getDescriptor(), msg.getPayload());
		try {
			setJMSType("BYTE");
		}catch(Exception e){
			System.out.println(e);
		}

	}
}
