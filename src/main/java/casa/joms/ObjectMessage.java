/*
 * A message whose payload is one Java-serialized object. setObject writes it into the payload with
 * ObjectOutputStream. getObject reads it back through a filter that admits only java.lang and
 * java.util classes, casa.joms.Message and Descriptor. Both constructors set the JMS type to
 * "OBJECT"; the second wraps the descriptor and payload of an existing Dodwan message.
 */
package casa.joms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.MessageFormatException;

public class ObjectMessage extends Message implements javax.jms.ObjectMessage{

	private static final long serialVersionUID = 1L;
	public ObjectMessage() {
		try {
			setJMSType("OBJECT");
		}
		catch (Exception e){
			System.out.println(e);
		}

	}
	public ObjectMessage(casa.dodwan.message.Message msg) {
		super(msg.getDescriptor(), msg.getPayload());
		try {
			setJMSType("OBJECT");
		}catch(Exception e){
			System.out.println(e);
		}

	}

	@Override
	public Serializable getObject() throws JMSException {
		Object obj = null;
		if (getPayload() == null) return null; // no object set yet
		try {
			ByteArrayInputStream in = new ByteArrayInputStream(getPayload());
			ObjectInputStream objectInputStream = new ObjectInputStream(in);
			// The JDK's lang and util classes, and the messages a queue browser's answer carries
			objectInputStream.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
					"java.lang.*;java.util.*;casa.joms.Message;casa.dodwan.docware.Descriptor;!*"));
			// A class outside the filter makes readObject fail. As with any other failure, it is
			// reported as a MessageFormatException. "java.util.*" covers that package only, not
			// its subpackages.
			obj=objectInputStream.readObject();
		}catch(Exception e) {
			throw new MessageFormatException(e.toString());
		}
		return (Serializable) obj;
	}

	@Override
	public void setObject(Serializable object) throws JMSException {
		// A read-only message cannot be given a new object.
		if(getReadOnly()) throw new JMSException("It is read-only message");
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream(); 
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(out);
			objectOutputStream.writeObject(object);
			out.flush();
			// The object stream must be flushed before toByteArray, or bytes still in its buffer
			// would be missing from the payload.
			objectOutputStream.flush();
			setPayload(out.toByteArray());
			out.close();
			objectOutputStream.close();
		}catch(Exception e) {
			throw new MessageFormatException(e.toString());
		}
	}


}
