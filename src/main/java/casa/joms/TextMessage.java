/*
 * JMS text message stored as a byte payload: text is encoded with the platform default charset
 * when set and decoded the same way when read, and both constructors set the JMS type TEXT.
 */
package casa.joms;

import javax.jms.JMSException;

public class TextMessage extends Message implements javax.jms.TextMessage{

	private static final long serialVersionUID = 1L;
	public TextMessage() {
		try {
			setJMSType("TEXT");
		}
		catch (Exception e){
			System.out.println(e);
		}

	}
	public TextMessage(casa.dodwan.message.Message msg) {
		super(msg.getDescriptor(), msg.getPayload());
		try {
			setJMSType("TEXT");
		}catch(Exception e){
			System.out.println(e);
		}

	}

	@Override
	public String getText() throws JMSException {
		// A null payload, as left by setText(null), reads back as null text.
		if (getPayload() == null)
			return null;
		return new String(getPayload());
	}

	@Override
	public void setText(String text) throws JMSException {
		if(getReadOnly()) throw new JMSException("It is read-only message");
		setPayload(text == null ? null : text.getBytes());
	}

}
