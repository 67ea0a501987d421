package casa.dodwan.docware;

import casa.dodwan.util.BufferAccessException;
import casa.dodwan.util.Bufferizer;

/**
 * The buffer of a payload is its bytes, with no header and no size limit.
 */
public class PayloadBufferizer extends Bufferizer<Payload> {
	public Payload fromBuffer(byte[] buffer, int offset, int length) throws BufferAccessException {
		byte[] bytes = new byte[length];
		System.arraycopy(buffer, offset, bytes, 0, length);
		return new Payload(bytes);
	}
	public int toBuffer(Payload payload, byte[] buf, int offset) throws BufferAccessException {
		byte[] bytes = payload.getBytes();
		if (offset + bytes.length > buf.length) {
			throw new BufferAccessException();
		}
		System.arraycopy(bytes, 0, buf, offset, bytes.length);
		return bytes.length;
	}
	/**
	 * Copies the bytes directly, since a payload may not fit the inherited scratch buffer.
	 */
	public byte[] toBuffer(Payload payload) throws BufferAccessException {
		return payload.getBytes().clone();
	}
}
