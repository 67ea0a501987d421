/*
 * Compresses DescriptorBufferizer's text encoding with Compressor and reverses it when decoding,
 * turning any failure into a BufferAccessException.
 */
package casa.dodwan.docware;

import casa.dodwan.util.BufferAccessException;
import casa.dodwan.util.Bufferizer;
import casa.dodwan.util.Compressor;
import casa.dodwan.util.Logger;

public class DescriptorZipBufferizer extends Bufferizer<Descriptor> {
	private Bufferizer<Descriptor> db_ = new DescriptorBufferizer();
	@Override
	public Descriptor fromBuffer(byte[] buffer, int offset, int length) throws BufferAccessException {
		try {
			// Only the slice from offset for length bytes is uncompressed; the plain bytes are
			// then decoded in full.
			byte[] plain = Compressor.uncompress(buffer, offset, length);
			return db_.fromBuffer(plain, 0, plain.length);
		} catch (Exception e) {
			throw new BufferAccessException();
		}
	}
	@Override
	public int toBuffer(Descriptor desc, byte[] buffer, int offset) throws BufferAccessException {
		try {
			byte[] plain = db_.toBuffer(desc);
			byte[] compressed = Compressor.compress(plain);
			System.arraycopy(compressed, 0, buffer, offset, compressed.length); 
			// Only this variant logs. The ratio is the compressed size as a whole percentage of
			// the plain size, so 40 bytes from 200 logs 20%, and empty plain input logs 0 instead
			// of dividing by zero.
			Logger.log("zip", "size=" + compressed.length
					+ ",ratio=" + (plain.length > 0 ? (100 * compressed.length) / plain.length : 0) + "%");
			return compressed.length;
		} catch (Exception e) {
			throw new BufferAccessException();
		}
	}
	@Override
	public byte[] toBuffer(Descriptor desc) throws BufferAccessException {
		try {
			byte[] plain = db_.toBuffer(desc);
			// Returns a new array rather than copying into a caller's buffer, and logs nothing.
			return Compressor.compress(plain);
		} catch (Exception e) {
			throw new BufferAccessException();
		}
	}
	/**
	 * Writes the compressed form to /tmp/d1, the same path the DescriptorBufferizer demo uses.
	 * equals here is Descriptor's equals, which compares mappings.
	 */
	public static void main(String[] args) throws Exception {
		Descriptor d1 = new Descriptor();
		d1.setAttribute("att1", "fg");
		d1.setAttribute("att2", "rg jg");
		d1.setAttribute("att3", "pg");
		System.out.println("d1=" + d1);

		Bufferizer<Descriptor> db = new DescriptorZipBufferizer();
		db.toFile(d1, "/tmp/d1");
		
		Descriptor tmp = db.fromFile("/tmp/d1");		
		System.out.println("d1 from file ok: " + tmp.equals(d1));
	}	
}
