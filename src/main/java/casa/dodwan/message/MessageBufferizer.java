/*
 * Encodes a Message as a 4-byte header length, then the descriptor written by a
 * DescriptorBufferizer, then the raw payload bytes, and decodes that layout back. The payload
 * length is not stored; fromBuffer derives it from the total length it is given. Failures in
 * either direction are rethrown as BufferAccessException.
 */
package casa.dodwan.message;

import casa.dodwan.docware.Descriptor;
import casa.dodwan.docware.DescriptorBufferizer;
import casa.dodwan.util.BufferAccessException;
import casa.dodwan.util.Bufferizer;
import casa.dodwan.util.DataBufferizer;
import casa.dodwan.util.Logger;
import casa.dodwan.util.Verbosity;

/**
 * <p>
 * Description : The bufferizer used in fragmented transmissions.
 * </p>
 */
public class MessageBufferizer extends Bufferizer<Message> {

	private Bufferizer<Descriptor> descriptorBufferizer_ = 
		new DescriptorBufferizer();
	
	
	/**
	 * Verbosity switch
	 */
	public Verbosity verbosity = new Verbosity(); 

	/*
	 * @see casa.dodwan.util.Bufferizer#fromBuffer(byte[],int,int)
	 */
	public Message fromBuffer(byte[] buffer, int offset, int length)
			throws BufferAccessException {
		if (verbosity.isEnabled()) {
			System.out.println("MessageBufferizer.fromBuffer(" 
				+ buffer + ", " 
				+ offset + ", " + length + ")");
		}
		Message message = new Message();
		try {
			// Header size
			int hLength = DataBufferizer.readInt(buffer,offset);
			// Skips the 4-byte length prefix that toBuffer writes ahead of the header.
			offset += 4;
			
			// Header
			Descriptor desc = descriptorBufferizer_.fromBuffer(buffer,
				offset,hLength);
			message.setDescriptor(desc);
			offset += hLength;

			// Payload
			int pLength = length - 4 - hLength;
			// The payload fills the rest of the frame. For example, length 100 with hLength 30
			// gives 100 - 4 - 30 = 66 bytes. A negative result throws here and is rethrown below.
			byte[] payload = new byte[pLength];
			System.arraycopy(buffer,offset,payload,0,pLength);
			message.setPayload(payload);
			return message;
		} catch (Exception e) {
			Logger.log("mbuf", "Failed to decode message");
			throw new BufferAccessException(
				"MessageBufferizer.fromBuffer(...): " + e);
		}
	}

	/*
	 * @see casa.dodwan.util.Bufferizer#toBuffer(java.lang.Object,byte[],int)
	 */
	public int toBuffer(Message message, byte[] buffer, int offset)
			throws BufferAccessException {
		int length = 0;
		try {
			// Descriptor
			Descriptor desc = message.getDescriptor();

			// Write the header
			int hLength = descriptorBufferizer_.toBuffer(desc,
					buffer, offset+4);
			// The header length is known only after the descriptor has been written at offset+4,
			// so the prefix is filled in afterwards.
			DataBufferizer.writeInt(hLength, buffer, offset);
			offset += 4 + hLength;
			length += 4 + hLength;
					
			// Payload
			byte[] payload = message.getPayload();
			// A null payload writes no bytes; decoding then yields an empty payload rather than
			// null.
			if (payload != null) {
				System.arraycopy(payload, 0, buffer, offset, payload.length);
				length += payload.length;			
			}
			
			// The total is 4 + hLength + payload length, which is the length fromBuffer expects
			// back.
			return length;
		} catch (Exception e) {
			throw new BufferAccessException("MessageBufferizer.toBuffer(...): "
					+ e);
		}
	}

}
