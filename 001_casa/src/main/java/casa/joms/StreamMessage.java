package casa.joms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.jms.JMSException;

/**
 * JMS stream message: each value written is kept as an object in a buffer that reset() puts into
 * the payload; the read methods read those objects back in order.
 */
public class StreamMessage extends Message implements javax.jms.StreamMessage{

	private static final long serialVersionUID = 1L;
	private transient ObjectInputStream in = null;
	private transient ByteArrayOutputStream buffer = null;
	private transient ObjectOutputStream out = null;

	public StreamMessage() {
		try {
			setJMSType("STREAM");
		}
		catch (Exception e){
			System.out.println(e);
		}

	}
	public StreamMessage(casa.dodwan.message.Message msg) {
		super(msg.getDescriptor(), msg.getPayload());
		try {
			setJMSType("STREAM");
		}catch(Exception e){
			System.out.println(e);
		}

	}

	@Override
	public Object readObject() throws JMSException {
		try {
			if (in == null)
				in = new ObjectInputStream(new ByteArrayInputStream(getPayload()));
			return in.readObject();
		}catch (EOFException e) {
			throw new javax.jms.MessageEOFException("End of the message");
		}catch (Exception e) {
			throw new JMSException(e.toString());
		}
	}

	@Override
	public boolean readBoolean() throws JMSException {
		return (Boolean) readObject();
	}

	@Override
	public byte readByte() throws JMSException {
		return (Byte) readObject();
	}

	@Override
	public short readShort() throws JMSException {
		return (Short) readObject();
	}

	@Override
	public char readChar() throws JMSException {
		return (Character) readObject();
	}

	@Override
	public int readInt() throws JMSException {
		return (Integer) readObject();
	}

	@Override
	public long readLong() throws JMSException {
		return (Long) readObject();
	}

	@Override
	public float readFloat() throws JMSException {
		return (Float) readObject();
	}

	@Override
	public double readDouble() throws JMSException {
		return (Double) readObject();
	}

	@Override
	public String readString() throws JMSException {
		Object value = readObject();
		return value == null ? null : value.toString();
	}

	@Override
	public int readBytes(byte[] value) throws JMSException {
		byte[] bytes = (byte[]) readObject();
		if (bytes == null)
			return -1;
		System.arraycopy(bytes, 0, value, 0, Math.min(bytes.length, value.length));
		return Math.min(bytes.length, value.length);
	}

	@Override
	public void writeObject(Object value) throws JMSException {
		if(getReadOnly()) throw new JMSException("It is read-only message");
		try {
			if (out == null) {
				buffer = new ByteArrayOutputStream();
				out = new ObjectOutputStream(buffer);
			}
			out.writeObject(value);
		}catch (Exception e) {
			throw new JMSException(e.toString());
		}
	}

	@Override
	public void writeBoolean(boolean value) throws JMSException {
		writeObject(value);
	}

	@Override
	public void writeByte(byte value) throws JMSException {
		writeObject(value);
	}

	@Override
	public void writeShort(short value) throws JMSException {
		writeObject(value);
	}

	@Override
	public void writeChar(char value) throws JMSException {
		writeObject(value);
	}

	@Override
	public void writeInt(int value) throws JMSException {
		writeObject(value);
	}

	@Override
	public void writeLong(long value) throws JMSException {
		writeObject(value);
	}

	@Override
	public void writeFloat(float value) throws JMSException {
		writeObject(value);
	}

	@Override
	public void writeDouble(double value) throws JMSException {
		writeObject(value);
	}

	@Override
	public void writeString(String value) throws JMSException {
		writeObject(value);
	}

	@Override
	public void writeBytes(byte[] value) throws JMSException {
		writeObject(value);
	}

	@Override
	public void writeBytes(byte[] value, int offset, int length) throws JMSException {
		byte[] bytes = new byte[length];
		System.arraycopy(value, offset, bytes, 0, length);
		writeObject(bytes);
	}

	/**
	 * Puts the written values into the payload and the message in read-only mode.
	 */
	@Override
	public void reset() throws JMSException {
		try {
			if (out != null) {
				out.flush();
				setPayload(buffer.toByteArray());
			}
		}catch (Exception e) {
			System.out.println(e);
		}
		buffer = null;
		out = null;
		in = null;
		setReadOnly(true);
	}

}
