/*
 * Checks casa.joms.Message and MapMessage built from data as it is received: header values taken
 * from a Descriptor, and entries of a MapMessage copied through its constructor.
 */
package casa.joms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;

import org.junit.Test;

import casa.dodwan.docware.Descriptor;

public class MessageTest
{
    /** A message built from a received descriptor reads its headers back as JMS gives them. */
    @Test
    public void receivedHeadersReadBack() throws Exception
    {
        // PRIORITY and DELIVERYMODE are stored as strings and read back as ints by the JMS
        // getters. PRIORITY is also readable as a string property, yet getPropertyNames lists only
        // "k", the one set through setStringProperty. The colon in "a:b" must survive.
        Descriptor desc = new Descriptor();
        desc.setAttribute("PRIORITY", "9");
        desc.setAttribute("DELIVERYMODE", "1");
        Message msg = new Message(desc, "x".getBytes());
        msg.setStringProperty("k", "a:b");
        assertEquals(9, msg.getJMSPriority());
        assertEquals(1, msg.getJMSDeliveryMode());
        assertEquals("9", msg.getStringProperty("PRIORITY"));
        assertEquals("a:b", msg.getStringProperty("k"));
        // With no expiration attribute the expiration reads 0, and the message is not marked
        // redelivered.
        assertEquals(0, msg.getJMSExpiration());
        assertFalse(msg.getJMSRedelivered());
        assertEquals(Arrays.asList("k"), Collections.list((Enumeration<?>) msg.getPropertyNames()));
    }

    @Test
    public void receivedMapMessageKeepsItsEntries() throws Exception
    {
        // setReadOnly(false) allows the writes. reset then puts the body back in read mode before
        // the copy.
        MapMessage sent = new MapMessage();
        sent.setReadOnly(false);
        sent.setString("s", "v");
        sent.setBytes("b", new byte[] { 1 });
        sent.reset();
        MapMessage got = new MapMessage(sent);
        assertEquals("v", got.getString("s"));
        assertArrayEquals(new byte[] { 1 }, got.getBytes("b"));
    }
}
