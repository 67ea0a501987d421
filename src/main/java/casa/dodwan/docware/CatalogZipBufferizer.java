/*
 * Wraps CatalogBufferizer: encoding compresses its plain bytes with Compressor, decoding
 * uncompresses the given slice and parses the result, and each failure becomes a
 * BufferAccessException.
 */
package casa.dodwan.docware;

import casa.dodwan.util.BufferAccessException;
import casa.dodwan.util.Bufferizer;
import casa.dodwan.util.Compressor;

public class CatalogZipBufferizer extends Bufferizer<Catalog> {
	private CatalogBufferizer cb_ = new CatalogBufferizer();
	@Override
	public Catalog fromBuffer(byte[] buffer, int offset, int length) throws BufferAccessException {
		try {
			byte[] plain = Compressor.uncompress(buffer, offset, length);
			return cb_.fromBuffer(plain);
		} catch(Exception e) {
			throw new BufferAccessException();
		}
	}
	@Override
	public int toBuffer(Catalog cat, byte[] buffer, int offset) throws BufferAccessException {
		try {
			byte[] plain = cb_.toBuffer(cat);
			byte[] compressed = Compressor.compress(plain);
			// The caller's buffer must hold the whole compressed form from offset on; the count
			// returned is the compressed size, not the plain one.
			System.arraycopy(compressed, 0, buffer, offset, compressed.length);
			return compressed.length;
		} catch(Exception e) {
			throw new BufferAccessException();
		}
	}
	@Override
	public byte[] toBuffer(Catalog cat) throws BufferAccessException {
		try {
			byte[] plain = cb_.toBuffer(cat);
			return Compressor.compress(plain);
		} catch(Exception e) {
			throw new BufferAccessException();
		}
	}

}
