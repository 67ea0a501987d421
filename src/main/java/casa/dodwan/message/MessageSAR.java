package casa.dodwan.message;

import casa.dodwan.cache.Cache;
import casa.dodwan.docware.Descriptor;
import casa.dodwan.docware.Payload;
import casa.dodwan.util.Logger;
import casa.dodwan.util.StringGenerator;
import casa.dodwan.util.Verbosity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Date;

/**
 * <p>
 * Description : A helper to publish/getAsBytes/getAsFile SEQUENCES : messages fragmented into
 * smaller chunks.
 * </p>
 *  ATTRIBUTES : "_tsize" stores the total size of the document sequence.
 *              "_cancelled" stores cancellation of the transmission.
 */
public class MessageSAR {

	/**
	 * Verbosity switch
	 */
	public static Verbosity verbosity = new Verbosity();

	/**
	 * Publish a given byte buffer
	 * 
	 * @param descriptor
	 *            the descriptor
	 * @param buffer
	 *            Buffer to publish
	 * @param threshold
	 *            Size of the fragments
	 * @param cache
	 *            Cache to publish in
	 * @throws Exception
	 */
	public static void publish(Descriptor descriptor, byte[] buffer,
			int threshold, Cache cache) throws Exception {
		if (verbosity.isEnabled())
			System.out.println("MessageSAR.publish()");

		int size = buffer.length;

		// Document id
		String docId = descriptor.getDocumentId();
		if (docId == null)
			docId = StringGenerator.getGenerator().newString();
		Logger.log("sar","publish(id=" + docId
				+ ",buffer[" + buffer.length + "])");

		// Attributes for fragmentation
		descriptor.setAttribute("_cancelled", "false");
		descriptor.setOriginalDocumentId(docId);

		// Fragment the buffer
		int fragmentSize = threshold;
		int nbFrags = (size + fragmentSize - 1) / fragmentSize;
		int curLength = 0;
		for (int i = 0; i < nbFrags; i++) {
			// Copy the fragment descriptor
			Message fragment = new Message(new Descriptor(descriptor));
			Descriptor desc = fragment.getDescriptor();
 
			// Timestamp
			// TODO: efficient time stamps
			desc.setDate(new Date(System.currentTimeMillis()));
			// Document Id
			desc.setDocumentId(docId + "-" + i);
			// Sequence position and size, so that we can identify messages
			desc.setFragmentId(i);
			desc.setNbFragments(nbFrags);
			// In addition of the original document size
			if (i == 0)
				desc.setAttribute("_tsize", String.valueOf(size));

			// Reads the payload
			if (i < nbFrags - 1)
				curLength = fragmentSize; 
			else 
				curLength = size - i * fragmentSize;  
			byte[] payload = new byte[curLength];
			System.arraycopy(buffer, i * fragmentSize, payload, 0, curLength);
			fragment.setPayload(payload);

			// Send the fragment
			cache.add(fragment);
		}
	}

	/**
	 * Publish a given file
	 * 
	 * @param descriptor
	 *            the descriptor
	 * @param file
	 *            File to publish
	 * @param threshold
	 *            Size of the fragments
	 * @param cache
	 *            Cache to publish in
	 * @throws Exception
	 */
	public static void publish(Descriptor descriptor, File file,
			int threshold, Cache cache) throws Exception {
		if (verbosity.isEnabled())
			System.out.println("MessageSAR.publish()");

		int size = (int) file.length();

		InputStream in = new FileInputStream(file);

		// Document id
		String docId = descriptor.getDocumentId();
		if (docId == null)
			docId = StringGenerator.getGenerator().newString();
		Logger.log("sar","publish(id=" + docId
				+ ",file=" + file + "[" + size + "])");

		// Attributes for fragmentation
		descriptor.setAttribute("_cancelled", "false");
		descriptor.setOriginalDocumentId(docId);

		// Fragment the file
		int fragmentSize = threshold;
		int nbFrags = (size + fragmentSize - 1) / fragmentSize;
		int curLength = 0;
		for (int i = 0; i < nbFrags; i++) {
			// Copy the fragment descriptor
			Message fragment = new Message(new Descriptor(descriptor));
			Descriptor desc = fragment.getDescriptor();

			// Timestamp
			// TODO: efficient time stamps
			desc.setDate(new Date(System.currentTimeMillis()));
			// Document Id
			desc.setDocumentId(docId + "-" + i);
			// Sequence position and size, so that we can identify messages
			desc.setFragmentId(i);
			desc.setNbFragments(nbFrags);
			// In addition of the original document size
			if (i == 0)
				desc.setAttribute("_tsize", String.valueOf(size));

			// Reads the payload
			if (i < nbFrags - 1)
				curLength = fragmentSize; 
			else 
				curLength = size - i * fragmentSize;  
			byte[] payload = new byte[curLength];
			in.readNBytes(payload, 0, curLength);
			fragment.setPayload(payload);

			// Send the fragment
			cache.add(fragment);
		}

		in.close();
	}

	public static byte[] getAsBytes(String key, Cache cache) throws Exception {
		// TODO: test this one
		Logger.log("sar","getAsBytes(id=" + key + ")");
		if (verbosity.isEnabled())
			System.out.print("PubSubService.getAsBytes()");

		// Fetch the descriptor of the first fragment
		Descriptor desc = cache.getDescriptor(key + "-" + 0);
		if (desc == null)
			throw new Exception("Fragment " + key + "-" + 0
					+ " is missing");

		// Extract the number of fragments and the total size
		int nbFrags = desc.getNbFragments();
		int size = Integer.parseInt(desc.getAttribute("_tsize"));

		// Assemble the buffer out of the fragments
		byte[] buffer = new byte[size];
		int offset = 0;
		for (int cnt = 0; cnt < nbFrags; cnt++) {
			String id = key + "-" + cnt;
			// Fetch the fragment
			Payload payload = cache.getPayload(id);
			// Sanitization
			if (payload == null)
				throw new Exception("Fragment " + id
						+ " is missing");
			byte[] fragment = payload.getBytes();
			// Append the fragment to the buffer
			if (offset + fragment.length > buffer.length)
				throw new Exception("Buffer" + " overflow with fragment " + id);
			System.arraycopy(fragment, 0, buffer, offset, fragment.length);
			offset += fragment.length;
		}
		return buffer;
	}

	/**
	 * Fetches a distributed file and saves it as a file
	 * 
	 * @param key
	 *            The file Id
	 * @param file
	 *            The file where to store the contents
	 * @param cache
	 *            Cache to fetch the fragments from
	 * @throws Exception
	 */
	public static void getAsFile(String key, File file, Cache cache)
			throws Exception {
		Logger.log("sar","getAsFile(id=" + key + ",file=" + file + ")");
		if (verbosity.isEnabled())
			System.out.print("PubSubService.getAsFile()");

		// Fetch the descriptor of the first fragment
		Descriptor desc = cache.getDescriptor(key + "-" + 0);
		if (desc == null)
			throw new Exception("Fragment " + key + "-" + 0
					+ " is missing");

		// Open the file
		PrintStream out = new PrintStream(file);

		// Extract the number of fragments
		int nbFrags = desc.getNbFragments();

		// Write the sequence
		for (int cnt = 0; cnt < nbFrags; cnt++) {
			String id = key + "-" + cnt;
			// Fetch the fragment
			Payload payload = cache.getPayload(id);
			// Sanitization
			if (payload == null) {
				out.close();
				throw new Exception("Fragment " + id
						+ " is missing");
			}
			byte[] fragment = payload.getBytes();
			// Write the fragment
			out.write(fragment);
		}

		// Close the file
		out.flush();
		out.close();
	}

}
