package casa.joms;

import casa.dodwan.docware.Descriptor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;

/**
 * This class represents the JOMS message. It extends the casa.dodwan.message.Message class and implements the JMS message functions on top of it. The
 * priority ranges from 0 to 9. The message properties and header fields are stored as attributes of the descriptor.
 */

@SuppressWarnings("boxing")
public class Message extends casa.dodwan.message.Message implements javax.jms.Message, Serializable, Comparable<casa.joms.Message> {

  private static final long serialVersionUID = 1L;

  private String correlationId = null;

  private Session session = null;

  protected int deliveryMode = DeliveryMode.PERSISTENT;
  protected int priority = javax.jms.Message.DEFAULT_PRIORITY;

  /**
   * Default constructor create new casa.dodwan.docware.Descriptor() in the super constructor
   */
  public Message() {

    super();
    // The descriptor must be in place before the setters below, because they write their
    // attributes into it.
    super.setDescriptor(new Descriptor());

    try {
      // When this body runs, the field initializers have already set priority to DEFAULT_PRIORITY
      // (4) and deliveryMode to PERSISTENT (2). Writing them here creates the PRIORITY and
      // DELIVERYMODE attributes that getJMSPriority and getJMSDeliveryMode parse. Without those
      // attributes, Integer.valueOf(null) throws.
      this.setJMSPriority(this.priority);
      this.setJMSDeliveryMode(this.deliveryMode);
      this.setReadOnly(true);

    } catch (Exception e) {
      System.out.println(e);
    }
  }

  /**
   * Create a new message when the Descriptor and payload is known. It passes the information to super class.
   * 
   * @param descriptor
   *          :the message descriptor
   * @param payload
   *          :the message payload
   */
  public Message(Descriptor descriptor, byte[] payload) {
    super(descriptor, payload);

    // A PRIORITY or DELIVERYMODE already in the given descriptor is kept; a missing one gets the
    // default 4 or PERSISTENT. READ is set to "true".
    try {
      this.setJMSPriority(this.propertyExists("PRIORITY") ? this.getJMSPriority() : this.priority);
      this.setJMSDeliveryMode(this.propertyExists("DELIVERYMODE") ? this.getJMSDeliveryMode() : this.deliveryMode);
      this.setReadOnly(true);

    } catch (Exception e) {
      System.out.println(e);
    }
  }

  /**
   * Generic method to find the property in the descriptor
   * 
   * @param name
   *          : property name
   * @return the value of the property, without its type prefix
   * @throws JMSException
   */
  private String split(String name) throws JMSException {
    String temp[];
    String s = "";
    try {
      s = this.getDescriptor().getAttribute(name);
    } catch (Exception e) {
      System.out.println(e);
    }
    // Typed property values are stored as "PREFIX:value". The limit of 2 keeps any later colons in
    // the value, so "STRING:a:b" yields "a:b". Only names written by the set...Property methods
    // carry a prefix; header attributes such as PRIORITY or READ do not, and their value is
    // returned whole.
    temp = s.split(":", 2);

    return hasTypePrefix(s) ? temp[1] : s;
  }

  /**
   * Acknowledges this message through its session.
   * 
   * @exception JMSException
   *              : in a transacted session or in AUTO_ACKNOWLEDGE mode.
   * @see casa.joms.Session#CLIENT_ACKNOWLEDGE
   */
  @Override
  public void acknowledge() throws JMSException {

    // This requires setSession to have been called. Acknowledging is refused in a transacted
    // session and in AUTO_ACKNOWLEDGE mode, and is delegated to the session otherwise.
    if (this.session.getTransacted()) {
      throw new JMSException("You can not use this function in transacted session");
    }

    if (this.session.getAcknowledgeMode() == Session.AUTO_ACKNOWLEDGE) {
      throw new JMSException("You can not use this function in AUTO_ACKNOWLEDGE mode");
    }

    this.session.acknowledge(this);
  }

  /**
   * Indicate if the message is ReadOnly or not
   * 
   * @param read
   *          : true or false
   */
  public void setReadOnly(boolean read) {

    try {
      // The old READ attribute is removed before the new one is written, so the descriptor holds a
      // single READ entry.
      if (this.propertyExists("READ"))
        this.getDescriptor().removeAttribute("READ");
    } catch (Exception e) {
      System.out.println(e);
    }

    this.getDescriptor().setAttribute("READ", String.valueOf(read));

  }

  /**
   * Request if a message is readonly or not
   * 
   * @return true or false
   * @throws JMSException
   */
  public boolean getReadOnly() throws JMSException {

    if (this.propertyExists("READ")) {
      return Boolean.valueOf(this.getDescriptor().getAttribute("READ"));
    }

    throw new JMSException("There is no Read property");
  }

  /**
   * Clears out the message body. Clearing the body of a message does not clear it's header values or property entries.
   */
  @Override
  public void clearBody() throws JMSException {

    // Only the payload is cleared. READ becomes false, and the header and property attributes are
    // kept.
    this.setPayload(null);
    this.setReadOnly(false);
  }

  /**
   * Checks if an attribute value carries one of the type prefixes used for the message properties.
   * 
   * @param value
   *          :the attribute value
   * @return true or false
   */
  private boolean hasTypePrefix(String value) {

    // These prefixes decide which attributes clearProperties treats as properties. INT: is the
    // prefix setIntProperty writes; INTEGER: is accepted as well.
    if (value.startsWith("STRING:")) {
      return true;
    }

    if (value.startsWith("BOOLEAN:")) {
      return true;
    }

    if (value.startsWith("BYTE:")) {
      return true;
    }

    if (value.startsWith("SHORT:")) {
      return true;
    }
    if (value.startsWith("INTEGER:")) {
      return true;
    }
    if (value.startsWith("INT:")) {
      return true;
    }
    if (value.startsWith("DOUBLE:")) {
      return true;
    }
    if (value.startsWith("FLOAT:")) {
      return true;
    }
    if (value.startsWith("LONG:")) {
      return true;
    }

    return false;
  }

  /**
   * Clears a messages properties. The messages header fields and body are not cleared.
   */
  @Override
  public void clearProperties() throws JMSException {

    Iterator<String> ite = this.getDescriptor().getNames().iterator();

    while (ite.hasNext()) {
      String name = ite.next();

      String val = this.getDescriptor().getAttribute(name);

      // Only prefixed values are removed, so header attributes such as PRIORITY, DELIVERYMODE,
      // READ, DESTINATION_ID and TYPE survive a clearProperties call.
      if (hasTypePrefix(val)) {
        ite.remove();
      }
    }
    System.out.println("FINISHING " + this.getDescriptor().getNbAttributes());
  }

  /**
   * Return the value of the Boolean property with the given name
   * 
   * @return the Boolean property value with the given name
   * @param : the
   *          name of the boolean property
   * @exception JMSException
   *              : when any reason occurs (No Boolean property)
   */
  @Override
  public boolean getBooleanProperty(String name) throws JMSException {

    if (this.propertyExists(name)) {
      // The getters do not check the stored prefix. A property set with setStringProperty("n",
      // "42") also reads back as 42 through getIntProperty, and a value that does not parse raises
      // the parser's NumberFormatException.
      return Boolean.valueOf(this.split(name));
    }

    throw new JMSException("There is no Boolean property");
  }

  /**
   * Returns the value of the Byte property with the given name.
   * 
   * @return the Byte property value with the given name
   * @param the
   *          name of the Byte property
   * @exception JMSException
   *              : when any reason occurs (No Byte property)
   */
  @Override
  public byte getByteProperty(String name) throws JMSException {

    if (this.propertyExists(name)) {
      return Byte.valueOf(this.split(name));
    }

    throw new JMSException("There is no Byte property");
  }

  /**
   * Returns the value of Double property with the given name
   * 
   * @param the
   *          name of the Double property
   * @return the Double property value with the given name
   * @exception JMSException
   *              : when any reason occurs (No Double property)
   */
  @Override
  public double getDoubleProperty(String name) throws JMSException {

    if (this.propertyExists(name)) {
      return Double.valueOf(this.split(name));
    }

    throw new JMSException("There is no Double property");
  }

  /**
   * Returns the value of the Float property with the given name
   * 
   * @param the
   *          name of the Float property
   * @return the Float property value with the given name
   * @exception JMSException
   *              : when any problem occurs
   */
  @Override
  public float getFloatProperty(String name) throws JMSException {

    if (this.propertyExists(name)) {
      return Float.valueOf(this.split(name));
    }

    throw new JMSException("There is no Float property");
  }

  /**
   * Returns the value of the Integer property with the given name
   * 
   * @param : the
   *          name of the integer property
   * @return the Integer property value with the given name
   * @exception JMSException
   *              : when any reason occurs (No Integer property)
   */
  @Override
  public int getIntProperty(String name) throws JMSException {

    if (this.propertyExists(name)) {
      return Integer.valueOf(this.split(name));
    }
    throw new JMSException("There is no Integer property");

  }

  /**
   * Return the String value of the CorrelationID property
   * 
   * @return the value of the CorrelationID property
   * @exception JMSException
   *              : when any reason occurs (No CorrelationID property)
   */
  @Override
  public String getJMSCorrelationID() throws JMSException {

    // Presence is tested under the attribute name _ackid, while the value is read through
    // getAckId.
    if (this.propertyExists("_ackid")) {
      return this.getDescriptor().getAckId();
    }

    throw new JMSException("There is no Correlation ID property");
  }

  /**
   * Returns the byte [] value of the CorrelationID property
   * 
   * @return the value of the CorrelationID property
   * @throws JMSException
   *           :when any reason occurs (No CorrelationID property)
   */
  @Override
  public byte[] getJMSCorrelationIDAsBytes() throws JMSException {

    if (this.propertyExists("_ackid")) {
      return this.getDescriptor().getAckId().getBytes();
    }

    throw new JMSException("There is no Correlation ID property");
  }

  /**
   * Return the DeliveryMode value for the message
   * 
   * @return the value of the DeliveryMode property
   * @throws JMSException
   */
  @Override
  public int getJMSDeliveryMode() throws JMSException {

    return Integer.valueOf(this.getDescriptor().getAttribute("DELIVERYMODE"));

  }

  /**
   * Return a DESTINATION object for the message
   * 
   * @throws JMSException
   *           :when any problem happen.
   */
  @Override
  public javax.jms.Destination getJMSDestination() throws JMSException {

    String destID = this.getDescriptor().getAttribute("DESTINATION_ID");
    String type = this.getDescriptor().getAttribute("DESTINATION_TYPE");
    return new Destination(type, destID);
  }

  /**
   * Return the value of the JMS Expiration property
   * 
   * @return The value of the JMS Expiration property
   * @throws JMSException
   */
  @Override
  public long getJMSExpiration() throws JMSException {

    // This returns the absolute deadline in epoch milliseconds, or 0 when no deadline is set.
    return this.getDescriptor().getDeadline() == null ? 0 : this.getDescriptor().getDeadline().getTime();
  }

  /**
   * Method the return the <code>DOCUMENT_ID </code> as single String value
   */
  @Override
  public String getJMSMessageID() throws JMSException {

    return this.getDescriptor().getDocumentId();
  }

  /**
   * @return the priority level of this message
   * @throws JMSException
   */
  @Override
  public int getJMSPriority() throws JMSException {
    return Integer.valueOf(this.getDescriptor().getAttribute("PRIORITY"));
  }

  /**
   * JMSRedelivered is set when a consumer receives a message and before the messages is acknowledged, the provider tries to redeliver the message or when a
   * consumer of Queue receives a message that was not acknowledged on a previous session and the message was not marked as Redelivered.
   * 
   * @return the value of Redelivered property, false when it was never set
   * @throws JMSException
   */
  @Override
  public boolean getJMSRedelivered() throws JMSException {
    if (this.propertyExists("REDELIVERED"))
      return Boolean.valueOf(this.getDescriptor().getAttribute("REDELIVERED"));

    return false;
  }

  /**
   * This method supplies a destination object so that the recipient can use it as the destination to send a reply to
   * 
   * @return a Destination object
   * @throws JMSException
   */
  @Override
  public javax.jms.Destination getJMSReplyTo() throws JMSException {

    String type = this.getDescriptor().getAttribute("REPLAYTOTYPE");
    String id = this.getDescriptor().getAttribute("REPLAYTOID");
    return new Destination(type, id);

  }

  /**
   * Returns the message timestamp
   * 
   * @return the value of JMS Timestamp
   * @throws JMSException
   */
  @Override
  public long getJMSTimestamp() throws JMSException {

    return this.getDescriptor().getDate().getTime();
  }

  /**
   * Returns the type of the message.
   * 
   * @return the value of JMS Type
   * @throws JMSException
   *           :when the type is not defined
   */
  @Override
  public String getJMSType() throws JMSException {

    if (this.propertyExists("TYPE"))
      return this.getDescriptor().getAttribute("TYPE");

    throw new JMSException("There is no Type property");

  }

  /**
   * Return the value of the Long property with the given name
   * 
   * @return the Long property value with the given name
   * @exception JMSException
   *              : when any reason occurs (No Long property)
   */
  @Override
  public long getLongProperty(String name) throws JMSException {

    if (this.propertyExists(name))
      return Long.valueOf(this.split(name));

    throw new JMSException("There is no Long property");

  }

  /**
   * Return the property value with the given name in its String form.
   * 
   * @return The property value with the given name, or null if it does not exist
   * @exception JMSException
   */
  @Override
  public Object getObjectProperty(String name) throws JMSException {

    // The value is always returned in its String form without the type prefix, never as a boxed
    // primitive. A missing property yields null because the exception is caught here.
    Object obj = null;
    try {
      obj = this.getStringProperty(name);
    } catch (Exception e) {
      System.out.println(e);
    }
    return obj;

  }

  /**
   * Return an Enumeration of the names of the message properties.
   * 
   * @return an enumeration of the property names
   * @throws JMSException
   *           :if JMS fails due to some internal error.
   */
  @Override
  public Enumeration<String> getPropertyNames() throws JMSException {

    // Only the attributes whose value carries a type prefix are properties, as in clearProperties;
    // header attributes are left out.
    Vector<String> names = new Vector<String>();
    for (String name : this.getDescriptor().getNames())
      if (hasTypePrefix(this.getDescriptor().getAttribute(name)))
        names.add(name);
    return names.elements();
  }

  /**
   * Returns the value of the Short property with the given name.
   * 
   * @return the Short property value with the given name
   * @param the
   *          name of the Short property
   * @exception JMSException
   *              : when any reason occurs (No Short property)
   */
  @Override
  public short getShortProperty(String name) throws JMSException {

    if (this.propertyExists(name))
      return Short.valueOf(this.split(name));

    throw new JMSException("There is no Short property");
  }

  /**
   * Return the value of the String property with the given name
   * 
   * @return the String property value with the given name
   * @param the
   *          name of the string property
   * @exception JMSException
   *              : when any reason occurs (No String property)
   */
  @Override
  public String getStringProperty(String name) throws JMSException {

    if (this.propertyExists(name))
      return this.split(name);

    throw new JMSException("There is no String property");

  }

  /**
   * Return if the message property exists or not.
   * 
   * @param name
   *          the name of the property
   * @return true or false
   * @throws JMSException
   */
  @Override
  public boolean propertyExists(String name) throws JMSException {
    String s = null;
    s = this.getDescriptor().getAttribute(name);
    // An attribute exists exactly when the descriptor returns a non-null value for the name.
    if (s == null)
      return false;
    else
      return true;
  }

  /**
   * Sets a boolean property value with the given name, into the message
   * 
   * @param the
   *          name of the property
   * @param the
   *          boolean new value
   * @throws JMSException
   */
  @Override
  public void setBooleanProperty(String name, boolean value) throws JMSException {
    try {
      this.getDescriptor().setAttribute(name, "BOOLEAN:" + value);
    } catch (Exception e) {
      System.out.println(e);
    }
  }

  /**
   * Sets a byte property value with the given name, into the message
   * 
   * @param the
   *          name of the property
   * @param the
   *          byte new value
   * @throws JMSException
   */
  @Override
  public void setByteProperty(String name, byte value) throws JMSException {
    try {
      this.getDescriptor().setAttribute(name, "BYTE:" + value);
    } catch (Exception e) {
      System.out.println(e);
    }
  }

  /**
   * Sets a double property value with the given name, into the message
   * 
   * @param the
   *          name of the property
   * @param the
   *          double new value
   * @throws JMSException
   */
  @Override
  public void setDoubleProperty(String name, double value) throws JMSException {
    try {
      this.getDescriptor().setAttribute(name, "DOUBLE:" + value);
    } catch (Exception e) {
      System.out.println(e);
    }
  }

  /**
   * Sets a float property value with the given name, into the message
   * 
   * @param the
   *          name of the property
   * @param the
   *          float new value
   * @throws JMSException
   */
  @Override
  public void setFloatProperty(String name, float value) throws JMSException {
    try {
      this.getDescriptor().setAttribute(name, "FLOAT:" + value);
    } catch (Exception e) {
      System.out.println(e);
    }
  }

  /**
   * Sets an int property value with the given name, into the message.
   * 
   * @param the
   *          name of the property
   * @param the
   *          int new value
   * @throws JMSException
   */
  @Override
  public void setIntProperty(String name, int value) throws JMSException {
    try {
      this.getDescriptor().setAttribute(name, "INT:" + value);
    } catch (Exception e) {
      System.out.println(e);
    }
  }

  /**
   * Set the value of the Correlation ID Property
   * 
   * @param the
   *          Correlation String property
   * @throws JMSException
   */
  @Override
  public void setJMSCorrelationID(String id) throws JMSException {
    this.correlationId = id;
    this.getDescriptor().setAckId(correlationId);
  }

  /**
   * Set the value of the CorrelationID Property as a array of bytes
   * 
   * @param :the
   *          byte []
   * @see javax.jms.JMSException
   */
  @Override
  public void setJMSCorrelationIDAsBytes(byte[] bytes) throws JMSException {
    // The bytes are decoded with the platform default charset. getJMSCorrelationIDAsBytes encodes
    // with the same default, so the two round-trip on one platform.
    this.correlationId = new String(bytes);
    this.getDescriptor().setAckId(this.correlationId);
  }

  /**
   * The JMS DELIVERY_MODE can specify two values NON_PERSISTENT and PERSISTENT
   * 
   * @param the
   *          new deliveryMode for the message
   * @see javax.jms.JMSException
   * @see javax.jms.DeliveryMode#NON_PERSISTENT
   * @see javax.jms.DeliveryMode#PERSISTENT
   */
  @Override
  public void setJMSDeliveryMode(int mode) throws JMSException {
    // Only PERSISTENT (2) and NON_PERSISTENT (1) are accepted. The field and the DELIVERYMODE
    // attribute are updated together, and any other value leaves both unchanged.
    if (mode == DeliveryMode.PERSISTENT || mode == DeliveryMode.NON_PERSISTENT) {
      this.deliveryMode = mode;

      this.getDescriptor().setAttribute("DELIVERYMODE", String.valueOf(mode));
    } else {
      throw new JMSException("It is not a known delivery mode");
    }
  }

  /**
   * Store the id and type of the destination in the descriptor
   * 
   * @throws JMSException
   */
  @Override
  public void setJMSDestination(javax.jms.Destination destination) throws JMSException {

    // A destination that is not a casa.joms.Destination is ignored without error. A null id or
    // type leaves the previous attribute in place.
    if (destination instanceof Destination) {
      Destination d = (Destination) destination;

      if ((d.getDestId() != null))
        this.getDescriptor().setAttribute("DESTINATION_ID", d.getDestId());
      if (d.getType() != null)
        this.getDescriptor().setAttribute("DESTINATION_TYPE", d.getType());
    }
  }

  /**
   * Set the value for the Expiration for the message
   * 
   * @param :the
   *          time to live in milliseconds from now
   */
  @Override
  public void setJMSExpiration(long expiration) throws JMSException {

    // The argument is a time to live relative to now, but it is stored as an absolute deadline.
    // Calling setJMSExpiration(5000) at time 1000000 stores 1005000, and getJMSExpiration then
    // returns 1005000, not 5000.
    this.getDescriptor().setDeadline(new Date(System.currentTimeMillis() + expiration));
  }

  /**
   * Set the value of the ID for the message into the Descriptor
   * 
   * @see javax.jms.JMSException
   */
  @Override
  public void setJMSMessageID(String messageId) throws JMSException {

    this.getDescriptor().setDocumentId(messageId);
  }

  /**
   * The JMS standard define 10 levels (from 0 to 9) to define the Priority of the message: 0-4 are normal priority and 5-9 are expedited priority.
   * 
   * @see javax.jms.JMSException
   */
  @Override
  public void setJMSPriority(int value) throws JMSException {
    // Values outside 0..9 throw and leave both the field and the PRIORITY attribute unchanged.
    if (value >= 0 && value <= 9) {
      this.priority = value;

      this.getDescriptor().setAttribute("PRIORITY", String.valueOf(this.priority));
    } else {
      throw new JMSException("JMS defines a 10 level priority value with 0 as the lowest and 9 as the highest." + "Clients should consider 0-4 as gradients of normal priority"
          + "and 5-9 as gradients of expedited priority. ");
    }
  }

  /**
   * Sets the REDELIVERED property of the message.
   */
  @Override
  public void setJMSRedelivered(boolean redelivered) throws JMSException {

    this.getDescriptor().setAttribute("REDELIVERED", String.valueOf(redelivered));
  }

  /**
   * Set the REPLAYTO property. Give a new destination object (casa.joms.Destination)
   * 
   * @param the
   *          Destination where the message could be sent back
   * @see javax.jms.JMSException
   */
  @Override
  public void setJMSReplyTo(javax.jms.Destination destination) throws JMSException {

    // This cast throws ClassCastException for any other Destination implementation. The attribute
    // names must match those read in getJMSReplyTo.
    Destination dest = (Destination) destination;

    this.getDescriptor().setAttribute("REPLAYTOID", dest.getDestId());
    this.getDescriptor().setAttribute("REPLAYTOTYPE", dest.getType());
  }

  /**
   * Set the time stamp
   * 
   * @param :the
   *          new value of the timestamp
   * @throws JMSException
   */
  @Override
  public void setJMSTimestamp(long timestamp) throws JMSException {
    this.getDescriptor().setDate(new Date(timestamp));

  }

  /**
   * Sets the message type identifier.
   * 
   * @param the
   *          message type identifier supplied by the client
   * @exception JMSException
   */
  @Override
  public void setJMSType(String type) throws JMSException {

    this.getDescriptor().setAttribute("TYPE", type);
  }

  /**
   * Sets a Long property value with the given name, into the message
   * 
   * @param the
   *          name of the property
   * @param the
   *          long new value
   * @throws JMSException
   */
  @Override
  public void setLongProperty(String name, long value) throws JMSException {
    try {
      this.getDescriptor().setAttribute(name, "LONG:" + value);
    } catch (Exception e) {
      System.out.println(e);
    }
  }

  /**
   * This method can be used to set, in object format, any Java primitive type. This allows a unified property mechanism for message selectors and uses the
   * conversion rules defined for primitive types.
   * 
   * @param the
   *          name of the property.
   * @param the
   *          object property value
   * @throws JMSException
   */
  @Override
  public void setObjectProperty(String name, Object value) throws JMSException {

    // Boxed values are unboxed into the typed setters, so the stored prefix follows the runtime
    // class. A null value matches no branch and throws.
    if (value instanceof String) {
      this.setStringProperty(name, (String) value);
    } else if (value instanceof Boolean) {
      this.setBooleanProperty(name, (Boolean) value);
    } else if (value instanceof Byte) {
      this.setByteProperty(name, (Byte) value);
    } else if (value instanceof Short) {
      this.setShortProperty(name, (Short) value);
    } else if (value instanceof Integer) {
      this.setIntProperty(name, (Integer) value);
    } else if (value instanceof Double) {
      this.setDoubleProperty(name, (Double) value);
    } else if (value instanceof Float) {
      this.setFloatProperty(name, (Float) value);
    } else if (value instanceof Long) {
      this.setLongProperty(name, (Long) value);
    } else
      throw new JMSException("It is not a primitive java object");

  }

  /**
   * Sets a short property value with the given name, into the message
   * 
   * @param the
   *          name of the property
   * @param the
   *          short new value
   * @throws JMSException
   */
  @Override
  public void setShortProperty(String name, short value) throws JMSException {
    try {
      this.getDescriptor().setAttribute(name, "SHORT:" + value);
    } catch (Exception e) {
      System.out.println(e);
    }
  }

  /**
   * Sets a String property value with the given name, into the message
   * 
   * @param the
   *          name of the property
   * @param the
   *          String new value
   * @throws JMSException
   */
  @Override
  public void setStringProperty(String name, String value) throws JMSException {
    try {
      this.getDescriptor().setAttribute(name, "STRING:" + value);
    } catch (Exception e) {
      System.out.println(e);
    }
  }

  /**
   * Set the casa.joms.Session on the message
   * 
   * @param session
   */
  public void setSession(javax.jms.Session session) {

    // Only a casa.joms.Session is accepted; any other javax.jms.Session implementation throws
    // ClassCastException.
    this.session = (Session) session;

  }

  /**
   * Return the session on the message
   * 
   * @return session
   */
  public Session getSession() {

    return this.session;
  }

  /**
   * set the session id on the message
   * 
   * @param sessionID
   */
  public void setSessionID(String sessionID) throws JMSException {
    this.getDescriptor().setAttribute("SESSION", sessionID);
  }

  /**
   * set the connection id on the message
   * 
   * @param connectionID
   */
  public void setConnectionID(String connectionID) throws JMSException {

    this.getDescriptor().setAttribute("CONNECTION", connectionID);
  }

  /**
   * Get the session id on the message
   * 
   * @return sessionID
   */
  public String getSessionID() throws JMSException {

    if (this.propertyExists("SESSION"))

      return this.getDescriptor().getAttribute("SESSION");

    throw new JMSException("There is no Session ID");

  }

  /**
   * Get the connection id on the message
   * 
   * @return connectionID
   */
  public String getConnectionID() throws JMSException {

    if (this.propertyExists("CONNECTION"))

      return this.getDescriptor().getAttribute("CONNECTION");

    throw new JMSException("There is no Connection ID");
  }

  /**
   * Returns a string representation of the message. Intended for debugging.
   * 
   * @see casa.dodwan.message.Message#toString()
   */
  @Override
  public String toString() {
    StringBuffer string = new StringBuffer();
    String offset = "   ";

    Descriptor desc = this.getDescriptor();
    if (desc != null) {
      string.append("Message discriptor: \n");
      Iterator<Map.Entry<String, String>> it = desc.getEntrySet().iterator();
      while (it.hasNext())
        string.append(offset + it.next().toString() + "\n");
    }
    byte[] payload = this.getPayload();
    if (payload != null) {
      string.append("Message payload:\n");
      // The payload is decoded with the platform default charset and trimmed, so leading and
      // trailing whitespace is not shown.
      string.append(offset + new String(this.getPayload()).trim());
    }
    return string.toString();
  }

  /**
   * Compare two messages according to their delivery mode and priority/deadline levels. @param o another <code>Message</code> object. @return a negative,
   * zero or positive integer as this object is less than, equal to, or greater than the specified object.
   */
  @Override
  public int compareTo(casa.joms.Message o) {
    // The time is read once so that both deadlines are measured from the same instant.
    long now = System.currentTimeMillis();

    // These defaults apply when the descriptor lacks DELIVERYMODE or PRIORITY: mode 1 and priority
    // 0. With no deadline, z stays at Long.MAX_VALUE and the deadline term is close to zero.
    int deliveryMode1 = DeliveryMode.NON_PERSISTENT ; 
    int priority1 = 0 ; 
    long z1 = Long.MAX_VALUE;

    Descriptor desc = this.getDescriptor();
    String deliveryMode1String = desc.getAttribute("DELIVERYMODE");
    String priority1String = desc.getAttribute("PRIORITY");
    Date deadline = this.getDescriptor().getDeadline();

    if (deliveryMode1String != null)
      deliveryMode1 = new Integer(deliveryMode1String);
    if (priority1String != null)
      priority1 = new Integer(priority1String);
    // A deadline already passed gives a negative z and lowers the score. A deadline equal to now
    // gives z = 0, and 1f / 0 is Infinity.
    if (deadline != null)
      z1 = deadline.getTime() - now;

    // Each message gets a score of 1000 × delivery mode + 100 × priority + 10 / (milliseconds
    // until the deadline), and a larger score compares greater. Priority adds at most 900, so
    // delivery mode always outweighs it. For example, PERSISTENT (2) at priority 4 with a deadline
    // 500 ms away scores 2000 + 400 + 0.02 = 2400.02, while NON_PERSISTENT (1) at priority 9
    // scores 1900.
    Float x1 = 1000 * deliveryMode1 + 100 * priority1 + 10 * ((new Float(1)) / z1);




    int deliveryMode2 = DeliveryMode.NON_PERSISTENT ; 
    int priority2 = 0 ; 
    long z2 = Long.MAX_VALUE;
    desc = o.getDescriptor();
    String deliveryMode2String = desc.getAttribute("DELIVERYMODE");
    String priority2String = desc.getAttribute("PRIORITY");
    deadline = desc.getDeadline();

    if (deliveryMode2String != null)
      deliveryMode2 = new Integer(deliveryMode2String);
    if (priority2String != null)
      priority2 = new Integer(priority2String);
    if (deadline != null)
      z2 = deadline.getTime() - now;

    // The score is a float, whose spacing near 2400 is about 0.00024. Deadlines more than roughly
    // 40 s away therefore add too little to change the order.
    Float x2 = 1000 * deliveryMode2 + 100 * priority2 + 10 * ((new Float(1)) / z2);

    return x1.compareTo(x2);

  }

  /**
   * Writes the descriptor and the payload of the message to a stream
   * 
   * @param out
   *          the stream to write to.
   * @throws IOException
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    // Only the descriptor and the payload are written. readObject must read them in the same
    // order.
    out.writeObject(this.getDescriptor());
    out.writeObject(this.getPayload());
  }

  /**
   * Reads the descriptor and the payload of the message from a stream
   * 
   * @param in
   *          the stream to read from.
   * @throws IOException
   * @throws ClassNotFoundException
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {

    // The session, correlationId, priority and deliveryMode fields are not restored and keep Java
    // defaults (null and 0). After reading, header values come only from the descriptor
    // attributes, and acknowledge needs setSession first.
    Descriptor desc = (Descriptor) in.readObject();
    byte[] payload = (byte[]) in.readObject();
    this.setDescriptor(desc);
    this.setPayload(payload);

  }

  public static void main(String[] args) {

    try {

      Message msg = new Message();
      msg.setBooleanProperty("locked", true);
      msg.setStringProperty("SEQ", "First");

      msg.setPayload("A message".getBytes());

      // The message is used through its superclass type to print the descriptor and the raw
      // payload.
      casa.dodwan.message.Message msg2 = msg;

      System.out.println(msg2.getDescriptor());
      System.out.println(msg2.getPayload());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
