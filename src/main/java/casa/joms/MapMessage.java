package casa.joms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;

import javax.jms.JMSException;

/**
 * JMS map message whose entries live in a HashMap until reset() serializes them into the payload.
 * The typed getters convert stored values by a fixed table and throw JMSException for any pairing
 * outside it.
 */
public class MapMessage
    extends Message
    implements javax.jms.MapMessage
{
    private final static long serialVersionUID = 1l;

    /**
     * Hash table contains the map.
     *
     */
    private HashMap<String, Object> map = null;

    /**
     * Creates a new message.
     *
     * @param msg
     */
    public MapMessage(casa.dodwan.message.Message msg) {
        // Descriptor and payload come from the given message. The map is read back from the
        // payload that reset() wrote, and stays empty without one.
        super(msg.getDescriptor(), msg.getPayload());
        try {
            this.setJMSType("MAP");
            this.map = new HashMap<String, Object>();
            if (msg.getPayload() != null) {
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(msg.getPayload()));
                in.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.util.HashMap;java.util.Map$Entry;java.lang.*;!*"));
                this.map = (HashMap<String, Object>) in.readObject();
            }
        }
        catch (Exception ex) {
            System.out.println(ex);
        }
    }
    
    /**
     * Creates a new message.
     */
    public MapMessage() {
        try {
            // Every map message is tagged "MAP", whichever constructor built it.
            this.setJMSType("MAP");
            this.map = new HashMap<String, Object>();
        }
        catch (Exception ex) {
            System.out.println(ex);
        }
    }
    
    /**
     * Reads a boolean value with the given name from the map.
     * @param string
     * @return
     * @throws javax.jms.JMSException
     */
    @Override
    public boolean getBoolean(String string) throws JMSException {
        Boolean res = null;
        // A missing name yields null, which fails every instanceof below, so reading an absent
        // entry throws JMSException rather than returning false.
        Object obj = this.map.get(string);
        if (obj instanceof Boolean) {
            res = ((Boolean)obj).booleanValue();
        }        
        else if (obj instanceof String) {
            // Any string other than "true", in any case, reads as false. For example, "yes" gives
            // false.
            res = Boolean.valueOf((String)obj).booleanValue();            
        }
        else {
            throw new JMSException("It does not respect the conversation table");
        }
        return res;
    }

    /**
     * Reads a byte value with the given name from the map.
     * @param string
     * @return
     * @throws javax.jms.JMSException
     */
    @Override
    public byte getByte(String string) throws JMSException {
        Byte res = null;
        Object obj = this.map.get(string);
        if (obj instanceof Byte) {
            res = ((Byte)obj).byteValue();
        }
        else if (obj instanceof String) {
            // A string outside -128..127, such as "200", makes Byte.valueOf throw
            // NumberFormatException, which is unchecked and not wrapped in JMSException.
            res = Byte.valueOf((String) obj);                
        }
        else {
            throw new JMSException("It does not respect the conversation table");
        }
        return res;
    }

    /**
     * Reads a byte array with the given name from the map.
     * @param string
     * @return
     * @throws javax.jms.JMSException
     */
    @Override
    public byte[] getBytes(String string) throws JMSException {
        byte[] res = null;
        Object obj = this.map.get(string);
        if (obj instanceof byte[]) {
            // Returns the stored array itself, so changes by the caller show up in the map.
            res = (byte[])obj;
        }
        else {
            throw new JMSException("It does not respect the conversation table");
        }
        return res;
    }

    /**
     * Reads a Unicode character value with the given name from the map.
     * @param string
     * @return
     * @throws javax.jms.JMSException
     */
    @Override
    public char getChar(String string) throws JMSException {
        Character res = null;
        Object obj = this.map.get(string);
        // Only a stored Character converts; a one-letter String does not.
        if (obj instanceof Character) {
            res = ((Character)obj).charValue();
        }
        else {
            throw new JMSException("It does not respect the conversation table");       
        }
        return res;
    }

    /**
     * Reads a double value with the given name from the map.
     * @param string
     * @return
     * @throws javax.jms.JMSException
     */
    @Override
    public double getDouble(String string) throws JMSException {
        Double res = null;
        Object obj = this.map.get(string);
        if (obj instanceof Double) {
            res = ((Double)obj).doubleValue();
        }                    
        else if (obj instanceof String) {
            res = Double.valueOf((String) obj);
        }
        else if (obj instanceof Float) {
            // Float widens exactly, but the binary value shows. For example, 0.1f reads back as
            // 0.10000000149011612.
            res = Double.valueOf(((Float) obj).floatValue());
        }
        else {
            throw new JMSException("It does not respect the conversation table");
        }          
        return res;
    }

    /**
     * Reads a float value with the given name from the map.
     * @param string
     * @return
     * @throws javax.jms.JMSException
     */
    @Override
    public float getFloat(String string) throws JMSException {
        Float res = null;
        Object obj = this.map.get(string);
        if (obj instanceof Float) {
            res = ((Float)obj).floatValue();
        }
        else if (obj instanceof String) {
            res = Float.valueOf((String)obj);
        }
        else {
            throw new JMSException("It does not respect the conversation table");
        } 
        return res;
    }

    /**
     * Reads an int value with the given name from the map.
     * @param string
     * @return
     * @throws javax.jms.JMSException
     */
    @Override
    public int getInt(String string) throws JMSException {
        Integer res = null;
        Object obj = this.map.get(string);
        // Only narrower integer types widen to int. A stored Long throws rather than risk
        // truncation.
        if (obj instanceof Integer) {
            res = ((Integer)obj).intValue();
        }
        else if (obj instanceof String) {
            // A malformed or out-of-range string throws NumberFormatException, not JMSException.
            res = Integer.valueOf((String) obj);
        }
        else if (obj instanceof Short) {
            res = Integer.valueOf(((Short) obj).shortValue());
        }
        else if (obj instanceof Byte) {
            res = Integer.valueOf(((Byte) obj).byteValue());
        }       
        else {
            throw new JMSException("It does not respect the conversation table");
        }        
        return res;
    }

    /**
     * Reads a long value with the given name from the map.
     * @param string
     * @return
     * @throws javax.jms.JMSException
     */
    @Override
    public long getLong(String string) throws JMSException {
        Long res = null;
        Object obj = this.map.get(string);
        // Byte, Short and Integer all widen losslessly to long.
        if (obj instanceof Long) {
            res = ((Long)obj).longValue();
        }        
        else if (obj instanceof String) {
            res = Long.valueOf((String) obj);
        }
        else if (obj instanceof Short) {
            res = Long.valueOf(((Short) obj).shortValue());
        }
        else if (obj instanceof Byte) {
            res = Long.valueOf(((Byte) obj).byteValue());
        }       
        else if (obj instanceof Integer) {
            res = Long.valueOf(((Integer) obj).intValue());
        }
        else {
            throw new JMSException("It does not respect the conversation table");
        }         
        return res;
    }

    /**
     * Returns an enumeration of all the names in the MapMessage object.
     * @return
     * @throws javax.jms.JMSException
     */
    @Override
    public Enumeration<String> getMapNames() throws JMSException {
        // Walks the live key set in HashMap order, which is unspecified. Changing the map while
        // enumerating throws ConcurrentModificationException.
        return Collections.enumeration(this.map.keySet());
    }

    /**
     * Reads a Java object value with the given name from the map.
     * @param string
     * @return
     * @throws javax.jms.JMSException
     */
    @Override
    public Object getObject(String string) throws JMSException {
        // No conversion or type check. A missing name simply gives null.
        return this.map.get(string);
    }

    /**
     * Reads a short value with the given name from the map.
     * @param string
     * @return
     * @throws javax.jms.JMSException
     */
    @Override
    public short getShort(String string) throws JMSException {
        Short res = null;
        Object obj = this.map.get(string);
        if (obj instanceof Short) {
            res = ((Short)obj).shortValue();
        }
        else if (obj instanceof String) {
            res = Short.valueOf((String) obj);
        }  
        else if (obj instanceof Byte) {
            // Byte widens to short. Integer and Long are refused.
            res = Short.valueOf(((Byte) obj).shortValue());
        }          
        else {
            throw new JMSException("It does not respect the conversation table");
        }      
        return res;
    }

    /**
     * Reads a String value with the given name from the map.
     * @param string
     * @return
     * @throws javax.jms.JMSException
     */
    @Override
    public String getString(String string) throws JMSException {
        String res = null;
        Object obj = this.map.get(string);
        // Every stored type except byte[] has a string form. byte[] and missing names throw.
        if (obj instanceof String) {
            res = (String)obj;
        }
        else if (obj instanceof Double) {
            res = String.valueOf(obj);
        }  
        else if (obj instanceof Float) {
            res = String.valueOf(obj);
        } 
        else if (obj instanceof Long) {
            res = String.valueOf(obj);                
        } 
        else if (obj instanceof Integer) {
            res = String.valueOf(obj);
        }         
        else if (obj instanceof Character) {
            res = String.valueOf(obj);
        } 
        else if (obj instanceof Short) {
            res = String.valueOf(obj);
        }          
        else if (obj instanceof Byte) {
            res = String.valueOf(obj);
        }
        else if (obj instanceof Boolean) {
            res = String.valueOf(obj);
        }
        else {
            throw new JMSException("It does not respect the conversation table");
        }         
        return res;
    }

    /**
     * Indicates whether an item exists in this MapMessage object.
     * @param string
     * @return
     * @throws javax.jms.JMSException
     */
    @Override
    public boolean itemExists(String string) throws JMSException {
        return this.map.containsKey(string);
    }

    /**
     * Writes a Boolean value with the given name to the map.
     * @param string
     * @param value
     * @throws javax.jms.JMSException
     */
    @Override
    public void setBoolean(String string, boolean value) throws JMSException {
        this.setObject(string, value);        
    }

    /**
     * Writes a byte value with the given name to the map.
     * @param string
     * @param value
     * @throws javax.jms.JMSException
     */
    @Override
    public void setByte(String string, byte value) throws JMSException {
        this.setObject(string, value);        
    }

    /**
     * Writes a byte array with the given name to the map.
     * @param string
     * @param value
     * @throws javax.jms.JMSException
     */
    @Override
    public void setBytes(String string, byte[] value) throws JMSException {
        this.setObject(string, value);        
    }

    /**
     * Writes a portion of a byte array with the given name to the map.
     * @param string
     * @param value
     * @param offset
     * @param length
     * @throws javax.jms.JMSException
     */
    @Override
    public void setBytes(String string, byte[] value, int offset, int length) throws JMSException {
        // Copies the slice so later changes to the caller's array do not reach the map. For
        // example, offset 2 and length 3 store value[2], value[3] and value[4]. A negative length
        // or a slice past the end throws a runtime exception.
        byte src[] = new byte[length];
        for(int i=0; i<length; i++) {
            src[i] = value[offset + i];
        }
        this.setBytes(string, src);
    }

    /**
     * Writes a char value with the given name to the map.
     * @param string
     * @param value
     * @throws javax.jms.JMSException
     */
    @Override
    public void setChar(String string, char value) throws JMSException {
        this.setObject(string, value);        
    }

    /**
     * Writes a double value with the given name to the map.
     * @param string
     * @param value
     * @throws javax.jms.JMSException
     */
    @Override
    public void setDouble(String string, double value) throws JMSException {
        this.setObject(string, value);        
    }

    /**
     * Writes a float value with the given name to the map.
     * @param string
     * @param value
     * @throws javax.jms.JMSException
     */
    @Override
    public void setFloat(String string, float value) throws JMSException {
        this.setObject(string, value);        
    }

    /**
     * Writes an int value with the given name to the map.
     * @param string
     * @param value
     * @throws javax.jms.JMSException
     */
    @Override
    public void setInt(String string, int value) throws JMSException {
        this.setObject(string, value);        
    }

    /**
     * Writes a long value with the given name to the map.
     * @param string
     * @param value
     * @throws javax.jms.JMSException
     */
    @Override
    public void setLong(String string, long value) throws JMSException {
        this.setObject(string, value);        
    }

    /**
     * Whitelist of the types the getters can handle. Null fails every instanceof, so null values
     * are refused.
     */
    private boolean isSupportedType(Object value) {
        if ((value instanceof Boolean) ||
            (value instanceof Byte) || (value instanceof Short) ||
            (value instanceof Character) || (value instanceof Integer) || (value instanceof Long) ||
            (value instanceof Float) || (value instanceof Double) || (value instanceof String) ||
            (value instanceof byte[])) {
            return true;
        }
        return false;
    }

    /**
     * Writes an object value with the given name to the map.
     * @param string
     * @param value
     * @throws javax.jms.JMSException
     */
    @Override
    public void setObject(String string, Object value) throws JMSException {
        // The read-only check comes first, so a read-only message reports that even for an
        // unsupported value.
        if (this.getReadOnly()) {
            throw new JMSException("It is read-only message");
        }
        else if (isSupportedType(value)) {
            // A repeated name replaces the earlier value, whatever its type.
            this.map.put(string, value);
        }
        else {
            throw new JMSException("It is not Java primitive type");
        }
    }

    /**
     * Writes a short value with the given name to the map.
     * @param string
     * @param value
     * @throws javax.jms.JMSException
     */
    @Override
    public void setShort(String string, short value) throws JMSException {
        this.setObject(string, value);        
    }

    /**
     * Writes a String value with the given name to the map.
     * @param string
     * @param value
     * @throws javax.jms.JMSException
     */
    @Override
    public void setString(String string, String value) throws JMSException {
        this.setObject(string, value);        
    }

    /**
     * Serializes the map into the payload and puts the message in read-only mode.
     *
     */
    public void reset() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(out);                    
            objectOutputStream.writeObject(this.map);
            out.flush();
            // The payload is stored before the message turns read-only. If serialization throws,
            // the message stays writable and the error is only printed.
            this.setPayload(out.toByteArray());
            this.setReadOnly(true);
            out.close();
            objectOutputStream.close();
        }
        catch (Exception ex) {
            System.out.println(ex);
        }
    }

    /**
     * Clears out the body of the message.
     *
     */
    @Override
    public void clearBody() {
        try {
            // The superclass clears first. If it throws, the map keeps its entries.
            super.clearBody();
            this.map.clear();
        }
        catch (Exception ex) {
            System.out.println(ex);
        }
    }
}
