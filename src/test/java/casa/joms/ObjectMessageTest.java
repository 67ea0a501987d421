/*
 * Checks three things about ObjectMessage. A Vector of casa.joms.Message must survive a copy
 * through the constructor and read back. getObject must refuse a File with MessageFormatException.
 * setObject must report an object that cannot be serialized with the same exception.
 */
package casa.joms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Vector;

import javax.jms.MessageFormatException;

import org.junit.Test;

/**
 * An object message carries its object serialized; a queue browser's answer is a Vector of messages.
 */
public class ObjectMessageTest
{
    @Test
    public void theBrowserAnswerReadsBackAndOtherClassesAreRefused() throws Exception
    {
        Message m = new Message();
        m.setPayload("hi".getBytes());
        Vector<Message> v = new Vector<Message>();
        v.add(m);
        ObjectMessage om = new ObjectMessage();
        om.setReadOnly(false);
        om.setObject(v);
        // The copy is built from om, so its getObject has to rebuild the Vector and the Message
        // inside it, payload included.
        Vector<?> back = (Vector<?>) new ObjectMessage(om).getObject();
        assertEquals("hi", new String(((Message) back.get(0)).getPayload()));

        // File is Serializable, so setObject accepts it. The refusal is expected from getObject.
        om.setReadOnly(false);
        om.setObject(new File("x"));
        try
        {
            om.getObject();
            fail();
        }
        catch (MessageFormatException e)
        {
        }
    }

    @Test(expected = MessageFormatException.class)
    public void anObjectThatCannotBeSerializedIsReported() throws Exception
    {
        Vector<Object> v = new Vector<Object>();
        // java.lang.Object is not Serializable, so serializing the Vector fails inside setObject.
        v.add(new Object());
        ObjectMessage om = new ObjectMessage();
        om.setReadOnly(false);
        om.setObject(v);
    }
}
