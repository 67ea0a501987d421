/*
 * Encodes a Catalog as back-to-back records, each a 4-byte int length written by DataBufferizer
 * followed by that many bytes of DescriptorBufferizer output, and decodes the same layout. Records
 * follow the set's iteration order, and an empty catalog encodes to zero bytes.
 */
package casa.dodwan.docware;

import casa.dodwan.util.BufferAccessException;
import casa.dodwan.util.Bufferizer;
import casa.dodwan.util.DataBufferizer;

public class CatalogBufferizer extends Bufferizer<Catalog> {
	private Bufferizer<Descriptor> descriptorBufferizer_ = new DescriptorBufferizer();

	// Each descriptor is stored after a 4-byte length prefix.
	@Override
	public Catalog fromBuffer(byte[] buffer, int offset, int length) throws BufferAccessException {
		// Reads records until length bytes are used; for length 0 the loop never runs and an empty
		// Catalog comes back.
		Catalog result = new Catalog();
		int rlength = 0;
		try {
			while (rlength < length) {
				int dLength = DataBufferizer.readInt(buffer, offset);
				// The body must fit in what is left after its prefix: with length 58 and a first
				// record of 4+20, the next prefix may announce at most 58-24-4 = 30 bytes. Any
				// failure, this one included, is rethrown as a fresh BufferAccessException.
				if (dLength < 0 || dLength > length - rlength - 4) {
					throw new BufferAccessException();
				}
				Descriptor desc = descriptorBufferizer_.fromBuffer(buffer, offset + 4, dLength);
				offset += (dLength + 4);
				rlength += (dLength + 4);
				result.add(desc);
			}
			return result;
		} catch (Exception e) {
			throw new BufferAccessException();
		}
	}
	@Override
	public int toBuffer(Catalog cat, byte[] buffer, int offset) throws BufferAccessException {
		int length = 0;
		try {
			for (Descriptor desc : cat.descriptors()) {
				// The body goes first at offset+4 because its size is only known once written; the
				// prefix then fills the 4 skipped bytes. Bodies of 20 and 30 bytes return 58.
				int dLength = descriptorBufferizer_.toBuffer(desc, buffer, offset + 4);
				DataBufferizer.writeInt(dLength, buffer, offset);
				offset += (dLength + 4);
				length += (dLength + 4);
			}
			return length;
		} catch (Exception e) {
			throw new BufferAccessException();
		}
	}
	public static void main(String[] args) throws Exception {
		Descriptor d1 = new Descriptor();
		d1.setAttribute("att1", "fg");
		d1.setAttribute("att2", "rg jg");
		d1.setAttribute("att3", "pg");
		
		Descriptor d2 = new Descriptor();
		d2.setAttribute("att1", "f.*");
		d2.setAttribute("att2", ".*rg.*");
		
		Catalog cat = new Catalog();
		cat.add(d1);
		cat.add(d2);
		System.out.println("cat=" + cat);

		Bufferizer<Catalog> cb = new CatalogZipBufferizer();
		cb.toFile(cat, "/tmp/cat");
		Catalog tmp = cb.fromFile("/tmp/cat");
		System.out.println("cat from file=" + tmp);

	}
}
