/*
 * Sends each message it processes to one remote address and port, over a socket bound to any local
 * address on a free port. The constructor and setSocket share one path: setSocket closes any
 * earlier socket, then stores the new target and opens a fresh socket, so process writes through
 * whatever the latest setSocket call set up. When verbosity is on, the document id is printed
 * before each send.
 */
package casa.dodwan.pubsub;

import casa.dodwan.message.Message;
import casa.dodwan.message.MessageBufferizer;
import casa.dodwan.net.InetSocket;
import casa.dodwan.util.Processor;
import casa.dodwan.util.Verbosity;

import java.net.InetAddress;
import java.net.InetSocketAddress;

public class MessageForwarder 
implements Processor<Message>
{
  private  InetAddress        remoteAddress_;
  private  int                remotePort_;
  private  InetSocket<Message> socket_ = null;
  public   Verbosity          verbosity = new Verbosity();

  public MessageForwarder(InetAddress address, int port)
  throws Exception
  {
    setSocket(address, port);
  }

  public void process(Message message)
  throws Exception
  {
    if (verbosity.isEnabled()) {
         String key = message.getDescriptor().getDocumentId();
         System.out.println("DocumentForwarder.notify('"+key+"')");
    }

    socket_.write(remoteAddress_, remotePort_, message);
  }

  public void setSocket(InetAddress address, int port)
  throws Exception
  {
    // The old socket is closed first, so retargeting does not leave it open beside the new one.
    if (socket_ != null) 
	socket_.close();

    remoteAddress_ = address;
    remotePort_ = port;
    // A null address with port 0 binds the wildcard local address on a port the system picks.
    InetSocketAddress localSocketAddress = new InetSocketAddress((InetAddress)null, 0);
    socket_ = new InetSocket<Message>(localSocketAddress,
				      new MessageBufferizer());
  }

  public String toString() 
  {
    return "DocumentForwarder(address=" + remoteAddress_ + ",port=" + String.valueOf(remotePort_) + ")";


  }
}
