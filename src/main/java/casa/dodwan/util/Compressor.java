/*
 * Deflate compression of byte arrays with java.util.zip, plus a main that measures speed and ratio
 * on random data. compress drains a Deflater into a growing byte stream in 1024-byte chunks.
 * uncompress does the same with an Inflater until the stream ends, and releases the Inflater both
 * on success and on data errors.
 */
package casa.dodwan.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class Compressor {	

	public static byte[] compress (byte[] src)
	throws Exception
	{
		return (compress (src, 0, src.length));
	}
	
	public static byte[] compress (byte[] src, int offset, int length)
	throws Exception
	{
	    // BEST_SPEED favours throughput over compression ratio.
	    Deflater deflater = new Deflater(Deflater.BEST_SPEED);
	    deflater.setInput(src, offset, length);
	    deflater.finish();
	    // Sized to src.length as a first guess; the stream grows if the output is larger.
	    final ByteArrayOutputStream bos = new ByteArrayOutputStream(
	            src.length);

	    final byte[] buf = new byte[1024];
	    // finish() must come before this loop, otherwise finished() would not become true once the
	    // input is consumed.
	    while (!deflater.finished()) {
	        final int count = deflater.deflate(buf);
	        bos.write(buf, 0, count);
	    }

	    try {
	        bos.close();
	    } catch (final IOException e) {
	    	e.printStackTrace();
	    }
	    return (bos.toByteArray());
	}
	
	public static byte[] uncompress (byte[] src, int offset, int length)
	throws Exception
	{
	    Inflater inflater = new Inflater();
	    inflater.setInput(src, offset, length);
	    final ByteArrayOutputStream bos = new ByteArrayOutputStream(
	            src.length);

	    final byte[] buf = new byte[1024];
	    // Runs until the inflater reaches the end of the compressed stream. Corrupt input, or input
	    // that ends before the stream does, throws DataFormatException.
	    while (!inflater.finished()) {
	    	try {
	    		final int count = inflater.inflate(buf);
	    		if (count == 0 && !inflater.finished() && (inflater.needsInput() || inflater.needsDictionary()))
	    			throw new DataFormatException("truncated input");
	    		bos.write(buf, 0, count);
	    	}
	    	catch (DataFormatException e) {
	    		inflater.end();
	    		throw e;
		    }
	    }

	    try {
	        bos.close();
	    } catch (final IOException e) {
	    	e.printStackTrace();
	    }
	    inflater.end();
	    return (bos.toByteArray());
	}
	
	public static byte[] uncompress (byte[] src)
	throws Exception
	{
		return (uncompress (src, 0, src.length));
	}
	
	public static void main (String[] args)
	throws Exception
	{
		final Random random = new Random (System.currentTimeMillis());
		final byte[] data = new byte[10000000];
		random.nextBytes(data);
		for (int i=1; i<10; i++) {
			final int size = i * 1000000;
			// Byte checksum that wraps on overflow; it compares the sum of the input prefix with
			// the sum of the decompressed output.
			byte check1 = 0;
			for (int j=0; j<size; j++)
				check1 += data[j];
			long t1 = System.currentTimeMillis();
			final byte[] comp = compress (data, 0, size);
			long t2 = System.currentTimeMillis();
			// A ratio above 1 means the output shrank; random bytes leave little to compress.
			final float ratio = (float)size / (float)comp.length;
			// Bytes per millisecond equal kilobytes per second: 1000000 bytes in 50 ms gives 20000
			// kBps.
			final int rate1 = size / (int)(t2-t1);
			t1 = System.currentTimeMillis();
			final byte[] data2 = uncompress (comp);
			t2 = System.currentTimeMillis();
			final int rate2 = size / (int)(t2-t1);
			byte check2 = 0;
			for (int j=0; j<data2.length; j++)
				check2 += data2[j];
			if (check1 != check2)
				System.out.println ("Invalid checksum!");
			System.out.println ("Cnt="+i+"\tDeflate: "+rate1+" kBps"+"\tratio="+ratio+"\tInflate: "+rate2+" kBps");
		}
	}
}
