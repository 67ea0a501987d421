/*
 * Base for binary codecs. A subclass supplies the two abstract methods, which decode from and
 * encode into a byte range, and the other methods wrap them for whole arrays, files and file
 * names.
 */
package casa.dodwan.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

public abstract class Bufferizer <E> {

	public abstract E fromBuffer (byte[] buffer, int offset, int length)
	throws BufferAccessException; // must be provided
	
	public E fromBuffer (byte[] buffer)
	throws BufferAccessException
	{
		return (fromBuffer (buffer, 0, buffer.length));
	}
	
	public E fromFile (File file)
	throws BufferAccessException, IOException
	{
		InputStream in = new FileInputStream (file);
		// The whole file is held in one array, sized by the file length cast to int.
		int fileLength = (int)file.length();
		byte[] buffer = new byte[fileLength];
		in.read(buffer, 0, fileLength);
		in.close();
		return (fromBuffer (buffer, 0, fileLength));
	}

	public E fromFile (String fileName)
	throws BufferAccessException, IOException
	{
		File file = new File (fileName);
		return (fromFile (file));
	}
	
	public abstract int toBuffer (E obj, byte buf[], int offset)
	throws BufferAccessException; // Must be provided
	
	public byte[] toBuffer (E value)
	throws BufferAccessException
	{
		// Encodes into a 64536-byte scratch array, then copies out exactly the number of bytes the
		// encoder reports having written from offset 0.
		byte[] buf = new byte[64536];
		int length = toBuffer (value, buf, 0);
		byte[] result = new byte[length];
		System.arraycopy (buf, 0, result, 0, length);
		return (result);
	}

	public void toFile (E obj, File file)
	throws BufferAccessException, IOException
	{
		// Encodes first, so that a failure leaves an existing file as it was; then creates the
		// file or truncates an existing one.
		byte[] buf = toBuffer(obj);
		PrintStream out = new PrintStream (file);
		out.write (buf);
		out.flush();
		out.close();
	}

	public void toFile (E obj, String fileName)
	throws BufferAccessException, IOException
	{
		File file = new File (fileName);
		toFile (obj, file);
	}
}
