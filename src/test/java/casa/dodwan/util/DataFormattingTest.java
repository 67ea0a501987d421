/*
 * Checks DataFormatting's conversion between hh:mm:ss text and milliseconds, and the round trip of
 * a deadline and a neighbour list through DescriptorZipBufferizer. It also checks that cut or
 * altered descriptor bytes are refused, and that DataBufferizer writes ints most significant byte
 * first.
 */
package casa.dodwan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import org.junit.Test;

import casa.dodwan.docware.Descriptor;
import casa.dodwan.docware.DescriptorZipBufferizer;

/**
 * The texts and bytes that descriptors, consoles and datagrams carry.
 */
public class DataFormattingTest
{
    @Test
    public void durationsAreMillisecondsBothWays() throws Exception
    {
        // 1 h 2 min 3 s is 3600000 + 120000 + 3000 = 3723000 ms.
        assertEquals(3723000L, DataFormatting.from_hh_mm_ss("1:2:3"));
        // Hours do not wrap at 24: 27:0:5 comes back as 27:00:05, with two-digit fields.
        assertEquals("27:00:05", DataFormatting.to_hh_mm_ss(DataFormatting.from_hh_mm_ss("27:0:5")));
        // null, a number with no colons, and fields that are not numbers must all throw.
        for (String bad : new String[] { null, "12", "a:b:c" })
        {
            try
            {
                DataFormatting.from_hh_mm_ss(bad);
                fail(bad);
            }
            catch (Exception e)
            {
                // refused, as ArgumentParsing and Descriptor expect
            }
        }
    }

    @Test
    public void deadlineSurvivesTheDescriptorFileToTheMillisecond() throws Exception
    {
        Descriptor d = new Descriptor();
        // A deadline with nonzero milliseconds shows whether the written form keeps them.
        Date deadline = new Date(1234567890123L);
        d.setDeadline(deadline);
        // _ngh is set as a list and read back through getNeighbours as a set.
        d.setAttribute("_ngh", Arrays.asList("a", "b"));
        DescriptorZipBufferizer b = new DescriptorZipBufferizer();
        Descriptor back = b.fromBuffer(b.toBuffer(d));
        assertEquals(deadline, back.getDeadline());
        assertEquals(new HashSet<String>(Arrays.asList("a", "b")), back.getNeighbours());
        assertTrue(new Descriptor().getNeighbours().isEmpty());
        // A null collection gives an empty string rather than an exception.
        assertEquals("", DataFormatting.toString(null, ","));
    }

    /** The cache, the JNDI context and the queues read their descriptor files this way. */
    @Test(timeout = 10000)
    public void aCutOrSpoiltDescriptorFileIsRefused() throws Exception
    {
        DescriptorZipBufferizer b = new DescriptorZipBufferizer();
        byte[] bytes = b.toBuffer(Descriptor.fromAttributes("k=v"));
        byte[] spoilt = bytes.clone();
        // One byte in the middle is flipped; together with the half-length copy, this gives a
        // spoilt input and a cut one.
        spoilt[bytes.length / 2] ^= 0x55;
        for (byte[] bad : new byte[][] { Arrays.copyOf(bytes, bytes.length / 2), spoilt })
        {
            try
            {
                b.fromBuffer(bad);
                fail(Arrays.toString(bad));
            }
            catch (BufferAccessException e)
            {
                // FileBasedRepository.get then reports the file and returns null
            }
        }
    }

    @Test
    public void lengthsAreWrittenMostSignificantByteFirst()
    {
        byte[] buf = new byte[6];
        // Written at offset 1, the bytes 01 02 03 04 land at indexes 1 to 4, so buf[1] holds the
        // highest byte and buf[4] the lowest.
        DataBufferizer.writeInt(0x01020304, buf, 1);
        assertEquals(1, buf[1]);
        assertEquals(4, buf[4]);
        // Written at offset 2 over the earlier bytes, a negative value still reads back as -2.
        DataBufferizer.writeInt(-2, buf, 2);
        assertEquals(-2, DataBufferizer.readInt(buf, 2));
    }
}
