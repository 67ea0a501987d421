package casa.dodwan.transmission;

import casa.dodwan.docware.Descriptor;
import casa.dodwan.message.Message;
import casa.dodwan.net.InetSocket;
import casa.dodwan.util.Environment;
import casa.dodwan.util.Logger;
import casa.dodwan.util.Socket;

import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Wraps an InetSocket. Outgoing messages are stamped with this host's id and send time, and
 * messages this host sent itself are filtered out on read.
 */
public class MessageSocket implements Socket<Message> {
	private InetSocket<Message> socket_;
	private InetSocketAddress remoteSocketAddress_;
	private String hostId_ = null; // the identifier of the device host embedding this socket.
	private Environment env_ = null;

	public MessageSocket(InetSocket<Message> socket, InetSocketAddress remoteSocketAddress,
						 String hostId) {
		socket_ = socket;
		remoteSocketAddress_ = remoteSocketAddress;
		hostId_ = hostId;
	}

	public void setEnvironment(Environment env) {
		env_ = env;
	}

	public Message read() throws Exception {
		Message msg = null;
		Descriptor desc;
		String sdr;
		boolean echo = false;
		// A message whose _sdr equals our own host id is one of ours that came back. Its source
		// address is kept in echoAddress and the loop reads again, so read blocks until a message
		// from another host arrives.
		do {
			msg = socket_.read();
			desc = msg.getDescriptor();
			/**
			 * If it is an echo, then I remember its address and try to read again.
			 */
			sdr = desc.getAttribute("_sdr");
			echo = sdr != null && sdr.equals(hostId_);
			if (echo) {
				socket_.echoAddress = socket_.lastRcvAddress();
				Logger.log("trans", "<X echo detected");
			}
		} while(echo);

		/**
		* UPDATE NEIGHBOURHOOD AND DISCOVER NEW NEIGHBOURS
		*/
		if (env_ != null && sdr != null) {
			// Maps the sender id to the address the message arrived from. Later writes naming that
			// id in _rcv can then go straight to it.
			env_.addNeighbourAddress(sdr, socket_.lastRcvAddress());
		}

		return msg;
	}

	public void write(Message msg) throws Exception {
		long now = System.currentTimeMillis();
		Descriptor desc=msg.getDescriptor();
		// The descriptor is modified in place, and any _sdr or _st it already carried is
		// overwritten.
		desc.setAttribute("_sdr", hostId_);
		desc.setAttribute("_st", Long.toString(now));
		String rcv = desc.getAttribute("_rcv");
		InetAddress remoteAddress = null;
		// If the environment resolves _rcv, the message goes to that address on the remote
		// port. Otherwise it goes to the configured remote (default) address.
		if (env_!=null && rcv!=null)
		{
			remoteAddress = env_.getAddress(rcv);
		}
		/**
		 * Without a known receiver address, write it on the own default multicast address
		 */
		if (remoteAddress!=null)
			socket_.write(remoteAddress, remoteSocketAddress_.getPort(), msg);
		else
			socket_.write(remoteSocketAddress_, msg);

	}
}
