/*
 * Turns a Descriptor into text lines of the form name=value and back, with the platform default
 * charset and line separator in both directions. Encoding collects the lines in memory before
 * copying or returning them, and decoding reads lines from the given slice of a byte array.
 */
package casa.dodwan.docware;

import casa.dodwan.util.BufferAccessException;
import casa.dodwan.util.Bufferizer;
import casa.dodwan.util.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;

public class DescriptorBufferizer extends Bufferizer<Descriptor> {
	/**
	 * Each line is split at its first '=', so values may contain '=' but names may not; lines
	 * beginning with # are skipped. An empty line or one without '=' makes substring throw, which
	 * fromBuffer reports as BufferAccessException.
	 */
	private Descriptor fromStream(InputStream is) throws Exception {
		Descriptor result = new Descriptor();
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		// ready() stays true while the array stream still has unread bytes, so the loop stops at
		// the end of the slice.
		while (reader.ready()) {
			String line = reader.readLine(); 
			if (!line.startsWith("#")) {
				int idx = line.indexOf('=');
				String name = line.substring(0, idx);
				String value = line.substring(idx + 1);
				result.setAttribute(name, value);
			}
		}
		return result;
	}
	private void toStream(Descriptor desc, OutputStream out) throws Exception {
		PrintWriter writer = new PrintWriter(out);		
		for (String name :desc.getNames()) {
			String value = desc.getAttribute(name);
			// A null value is written as the text null and reads back as that string.
			writer.println(name + "=" + value);
		}
		// Flushing pushes the buffered lines into out before the caller takes the bytes.
		writer.flush();
	}
	@Override
	public Descriptor fromBuffer(byte[] buffer, int offset, int length) throws BufferAccessException {
		try {
			InputStream is = new ByteArrayInputStream(buffer, offset, length);
			return fromStream(is);
		} catch (Exception e) {
			Logger.log("dbuf", "Failed to decode descriptor");
			e.printStackTrace();
			throw new BufferAccessException();
		}
	}
	@Override
	public int toBuffer(Descriptor desc, byte[] buffer, int offset) throws BufferAccessException {
		byte[] buf = toBuffer(desc);
		int length = buf.length;
		// The caller's buffer must hold the whole encoding from offset on.
		System.arraycopy(buf, 0, buffer, offset, length);
		return length;
	}
	@Override
	public byte[] toBuffer(Descriptor desc) throws BufferAccessException {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			toStream(desc, baos);
			return baos.toByteArray();
		} catch(Exception e) {
			e.printStackTrace();
			throw new BufferAccessException();
		}
	}
	public static void main(String[] args) throws Exception {
		Descriptor d1 = new Descriptor();
		d1.setAttribute("att1", "fg");
		d1.setAttribute("att2", "rg jg");
		d1.setAttribute("att3", "pg");
		System.out.println("d1=" + d1);

		Bufferizer<Descriptor> db = new DescriptorBufferizer();
		db.toFile(d1, "/tmp/d1");
		
		Descriptor tmp = db.fromFile("/tmp/d1");		
		System.out.println("d1 from file ok: " + tmp.equals(d1));
	}
}
