package casa.dodwan.docware;

/**
 * The content of a document: the bytes that travel beside its descriptor.
 */
public class Payload {
	private byte[] bytes;
	public Payload(byte[] bytes) {
		this.bytes = bytes;
	}
	public byte[] getBytes() {
		return bytes;
	}
}
