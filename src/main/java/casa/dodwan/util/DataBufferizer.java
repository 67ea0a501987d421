package casa.dodwan.util;

/**
 * Writes and reads the numbers that precede data in buffers sent over the network: 4 bytes, most
 * significant first.
 */
public class DataBufferizer
{

    public static int readInt(byte[] buf, int offset)
    {
        return ((buf[offset] & 0xff) << 24) | ((buf[offset + 1] & 0xff) << 16)
               | ((buf[offset + 2] & 0xff) << 8) | (buf[offset + 3] & 0xff);
    }

    public static void writeInt(int v, byte[] buf, int offset)
    {
        buf[offset] = (byte) (v >>> 24);
        buf[offset + 1] = (byte) (v >>> 16);
        buf[offset + 2] = (byte) (v >>> 8);
        buf[offset + 3] = (byte) v;
    }

}
