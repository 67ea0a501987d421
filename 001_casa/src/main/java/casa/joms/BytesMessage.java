package casa.joms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.jms.JMSException;

/**
 * JMS bytes message: the write methods fill a buffer that reset() puts into the payload; the read
 * methods read the payload.
 */
public class BytesMessage extends Message implements javax.jms.BytesMessage{

	private static final long serialVersionUID = 1L;
	private transient DataInputStream in = null;
	private transient ByteArrayOutputStream buffer = null;
	private transient DataOutputStream out = null;

	public BytesMessage() {
		try {
			setJMSType("BYTE");
		}
		catch (Exception e){
			System.out.println(e);
		}

	}
	public BytesMessage(casa.dodwan.message.Message msg) {
		super(msg.getDescriptor(), msg.getPayload());
		try {
			setJMSType("BYTE");
		}catch(Exception e){
			System.out.println(e);
		}

	}

	private DataInputStream in() {
		if (in == null)
			in = new DataInputStream(new ByteArrayInputStream(getPayload() == null ? new byte[0] : getPayload()));
		return in;
	}

	private DataOutputStream out() throws JMSException {
		if(getReadOnly()) throw new JMSException("It is read-only message");
		if (out == null) {
			buffer = new ByteArrayOutputStream();
			out = new DataOutputStream(buffer);
		}
		return out;
	}

	@Override
	public long getBodyLength() throws JMSException {
		return getPayload() == null ? 0 : getPayload().length;
	}

	@Override
	public boolean readBoolean() throws JMSException {
		try { return in().readBoolean(); } catch (IOException e) { throw new JMSException(e.toString()); }
	}

	@Override
	public byte readByte() throws JMSException {
		try { return in().readByte(); } catch (IOException e) { throw new JMSException(e.toString()); }
	}

	@Override
	public int readUnsignedByte() throws JMSException {
		try { return in().readUnsignedByte(); } catch (IOException e) { throw new JMSException(e.toString()); }
	}

	@Override
	public short readShort() throws JMSException {
		try { return in().readShort(); } catch (IOException e) { throw new JMSException(e.toString()); }
	}

	@Override
	public int readUnsignedShort() throws JMSException {
		try { return in().readUnsignedShort(); } catch (IOException e) { throw new JMSException(e.toString()); }
	}

	@Override
	public char readChar() throws JMSException {
		try { return in().readChar(); } catch (IOException e) { throw new JMSException(e.toString()); }
	}

	@Override
	public int readInt() throws JMSException {
		try { return in().readInt(); } catch (IOException e) { throw new JMSException(e.toString()); }
	}

	@Override
	public long readLong() throws JMSException {
		try { return in().readLong(); } catch (IOException e) { throw new JMSException(e.toString()); }
	}

	@Override
	public float readFloat() throws JMSException {
		try { return in().readFloat(); } catch (IOException e) { throw new JMSException(e.toString()); }
	}

	@Override
	public double readDouble() throws JMSException {
		try { return in().readDouble(); } catch (IOException e) { throw new JMSException(e.toString()); }
	}

	@Override
	public String readUTF() throws JMSException {
		try { return in().readUTF(); } catch (IOException e) { throw new JMSException(e.toString()); }
	}

	@Override
	public int readBytes(byte[] value) throws JMSException {
		return readBytes(value, value.length);
	}

	@Override
	public int readBytes(byte[] value, int length) throws JMSException {
		try { return in().read(value, 0, length); } catch (IOException e) { throw new JMSException(e.toString()); }
	}

	@Override
	public void writeBoolean(boolean value) throws JMSException {
		try { out().writeBoolean(value); } catch (IOException e) { throw new JMSException(e.toString()); }
	}

	@Override
	public void writeByte(byte value) throws JMSException {
		try { out().writeByte(value); } catch (IOException e) { throw new JMSException(e.toString()); }
	}

	@Override
	public void writeShort(short value) throws JMSException {
		try { out().writeShort(value); } catch (IOException e) { throw new JMSException(e.toString()); }
	}

	@Override
	public void writeChar(char value) throws JMSException {
		try { out().writeChar(value); } catch (IOException e) { throw new JMSException(e.toString()); }
	}

	@Override
	public void writeInt(int value) throws JMSException {
		try { out().writeInt(value); } catch (IOException e) { throw new JMSException(e.toString()); }
	}

	@Override
	public void writeLong(long value) throws JMSException {
		try { out().writeLong(value); } catch (IOException e) { throw new JMSException(e.toString()); }
	}

	@Override
	public void writeFloat(float value) throws JMSException {
		try { out().writeFloat(value); } catch (IOException e) { throw new JMSException(e.toString()); }
	}

	@Override
	public void writeDouble(double value) throws JMSException {
		try { out().writeDouble(value); } catch (IOException e) { throw new JMSException(e.toString()); }
	}

	@Override
	public void writeUTF(String value) throws JMSException {
		try { out().writeUTF(value); } catch (IOException e) { throw new JMSException(e.toString()); }
	}

	@Override
	public void writeBytes(byte[] value) throws JMSException {
		writeBytes(value, 0, value.length);
	}

	@Override
	public void writeBytes(byte[] value, int offset, int length) throws JMSException {
		try { out().write(value, offset, length); } catch (IOException e) { throw new JMSException(e.toString()); }
	}

	@Override
	public void writeObject(Object value) throws JMSException {
		if (value instanceof Boolean) writeBoolean((Boolean) value);
		else if (value instanceof Byte) writeByte((Byte) value);
		else if (value instanceof Short) writeShort((Short) value);
		else if (value instanceof Character) writeChar((Character) value);
		else if (value instanceof Integer) writeInt((Integer) value);
		else if (value instanceof Long) writeLong((Long) value);
		else if (value instanceof Float) writeFloat((Float) value);
		else if (value instanceof Double) writeDouble((Double) value);
		else if (value instanceof String) writeUTF((String) value);
		else if (value instanceof byte[]) writeBytes((byte[]) value);
		else throw new JMSException("It is not Java primitive type");
	}

	/**
	 * Puts the written bytes into the payload and the message in read-only mode.
	 */
	@Override
	public void reset() throws JMSException {
		if (buffer != null)
			setPayload(buffer.toByteArray());
		buffer = null;
		out = null;
		in = null;
		setReadOnly(true);
	}

}
