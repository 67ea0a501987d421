/*
 * Opens a multicast-capable socket from the shared environment settings and builds the message
 * transmission pipeline around it. The constructor wraps the socket in a MessageSocket and then a
 * SuspendableSocket, and starts a daemon thread running a Provider built over that socket and
 * dispatcher, the dispatcher that receiving code attaches to. loop is a second dispatcher whose
 * sinks are both the suspendable socket and dispatcher. enable, disable, suspend and resume change
 * the suspendable socket and the service state together, and setVerbosity applies one level to the
 * service, both dispatchers and the provider.
 */
package casa.dodwan.transmission;

import casa.dodwan.config.DodwanEnvironment;
import casa.dodwan.message.Message;
import casa.dodwan.message.MessageBufferizer;
import casa.dodwan.net.MulticastInetSocket;
import casa.dodwan.util.Console;
import casa.dodwan.util.Dispatcher;
import casa.dodwan.util.Provider;
import casa.dodwan.util.Service;
import casa.dodwan.util.SuspendableSocket;
import casa.dodwan.util.SystemEnvironment;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class TransmissionService extends Service {

	/**
	 * The console's receive command also writes here to emulate arrivals without the network.
	 */
	public Dispatcher<Message> dispatcher;
	public Dispatcher<Message> loop;
	public SuspendableSocket<Message> suspendableSocket;
	public Provider<Message> provider;

	/**
	 * These three addresses are set by setInetSocket during construction.
	 */
	public InetSocketAddress localSocketAddress = null;
	public InetSocketAddress remoteSocketAddress = null;
	public InetAddress inetInterfaceAddress = null;
	public MulticastInetSocket<Message> inetSocket;
	public MessageSocket msgSocket;

	private Console console_ = null;

	public TransmissionService() throws Exception {
		// This must run first: the remote address and socket it sets are passed to MessageSocket
		// on the next line.
		setInetSocket();
		msgSocket = new MessageSocket(inetSocket, remoteSocketAddress, SystemEnvironment.host);
		suspendableSocket = new SuspendableSocket<Message>(msgSocket, true);
		dispatcher = new Dispatcher<Message>();
		loop = new Dispatcher<Message>();
		loop.addSink(suspendableSocket);
		loop.addSink(dispatcher);
		provider = new Provider<Message>(suspendableSocket, dispatcher);
		// The provider is enabled and resumed before its thread starts, independently of this
		// service's own enabled and suspended flags.
		provider.enable();
		provider.resume();
		Thread thread = new Thread(provider, "TransmissionProvider");
		// As a daemon thread, the provider does not keep the JVM alive on its own.
		thread.setDaemon(true);
		thread.start();
	}

	private void setInetSocket() throws Exception
	{
		DodwanEnvironment env = DodwanEnvironment.getInstance();
		// Both addresses use env.dtn_port: the socket binds to the local one, and the remote one
		// is the default destination and, if multicast, the group joined below.
		localSocketAddress = new InetSocketAddress(env.local_address, env.dtn_port);
		remoteSocketAddress = new InetSocketAddress(env.remote_address, env.dtn_port);
		InetAddress inetLocalAddress = localSocketAddress.getAddress();
		System.out.println("LocalAddress " +
				(inetLocalAddress instanceof Inet4Address ? "(IPv4) " : "(IPv6) ") + inetLocalAddress +
				" [" + env.dtn_port + "]"
		);
		InetAddress inetRemoteAddress = remoteSocketAddress.getAddress();
		System.out.println("RemoteAddress " +
				(inetRemoteAddress instanceof Inet4Address ? "(IPv4) " : "(IPv6) ") + inetRemoteAddress +
				" [" + env.dtn_port + "]"
		);
		// The interface address stays null unless configured, which selects the default interface
		// when joining.
		inetInterfaceAddress = null;
		if (env.interface_address != null) {
			inetInterfaceAddress = InetAddress.getByName(env.interface_address);
			System.out.println("InterfaceAddress "+
					(inetInterfaceAddress instanceof Inet4Address ? "(IPv4) " : "(IPv6) ") +
					inetInterfaceAddress
			);
		}
		inetSocket = null;
		try {
			System.out.println("Opening socket...");
			inetSocket = new MulticastInetSocket<Message>(localSocketAddress, new MessageBufferizer());
			// messages may travel more than one hop
			inetSocket.setTTL(3);
		} catch (java.lang.Exception e) {
			System.out.println("   Failed");
			// Rethrown after logging, so a socket that cannot be opened makes the constructor
			// fail.
			throw e;
		}
		// Only a multicast remote address is joined; a unicast one is just the default destination
		// for MessageSocket.
		if (inetRemoteAddress.isMulticastAddress()) {
			try {
				if (inetInterfaceAddress == null) {
					System.out.println("Joining group " + inetRemoteAddress + " on default interface");
					inetSocket.joinGroup(inetRemoteAddress);
				} else {
					System.out.println("Joining group " + inetRemoteAddress + " on interface " + inetInterfaceAddress);
					inetSocket.joinGroup(inetRemoteAddress, inetInterfaceAddress);
				}
			} catch (java.lang.Exception e) {
				System.out.println("   Failed");
				throw e;
			}
		}
	}

	public Console console() {
		// Created on first request and then reused.
		if (console_ == null) {
			console_ = new TransmissionServiceConsole(this);
		}
		return console_;
	}

	public void disable() {
		if (verbosity.isEnabled()) {
			System.out.println("TransmissionService.disable()");
		}
		// The suspendable socket is disabled together with the service; calling disable when
		// already disabled only logs a failure.
		if (isEnabled()) {
			suspendableSocket.disable();
			super.disable();
		} else {
			if (verbosity.isEnabled()) {
				System.out.println("  Failure: this service is not enabled");
			}
		}
	}

	public void enable() {
		if (verbosity.isEnabled()) {
			System.out.println("TransmissionService.enable()");
		}
		// Enabling mirrors disable: both the socket and the service change, and a repeated call
		// only logs.
		if (!isEnabled()) {
			suspendableSocket.enable();
			super.enable();
		} else {
			if (verbosity.isEnabled()) {
				System.out.println("  Failure: this service is aleady enabled");
			}
		}
	}

	public void resume() {
		if (verbosity.isEnabled()) {
			System.out.println("TransmissionService.resume()");
		}
		// Resuming also rejoins the multicast membership; any exception from joinAgain is ignored,
		// so resume still succeeds.
		if (isEnabled()) {
			suspendableSocket.resume();
			super.resume();
			try {
				if (inetSocket instanceof MulticastInetSocket)
					inetSocket.joinAgain();
			} catch (Exception e) {}
		} else {
			if (verbosity.isEnabled()) {
				System.out.println("  Failure: this service is disabled");
			}
		}
	}

	public void setVerbosity(int level) {
		// Unlike SendReceiveService, nothing is printed here, and any nonzero level, even a
		// negative one, enables all four loggers.
		switch (level) {
			case 0:
				verbosity.disable();
				dispatcher.verbosity.disable();
				provider.verbosity.disable();
				loop.verbosity.disable();
				break;
			default:
				verbosity.enable();
				dispatcher.verbosity.enable();
				provider.verbosity.enable();
				loop.verbosity.enable();
				break;
		}
	}

	public void suspend() {
		if (verbosity.isEnabled()) {
			System.out.println("TransmissionService.suspend()");
		}
		// Suspend applies only to an enabled service and suspends the socket as well as the
		// service flag.
		if (isEnabled()) {
			suspendableSocket.suspend();
			super.suspend();
		} else {
			if (verbosity.isEnabled()) {
				System.out.println("  Failure: this service is disabled");
			}
		}
	}

	/**
	 * Printed by the console's status command; the threshold shown is the global environment
	 * value, which the console's set command can change.
	 */
	public String toString() {
		return "TransmissionService\n isEnabled: " + isEnabled() +
				"\n isSuspended:" + isSuspended() +
				"\n threshold:"+ DodwanEnvironment.getInstance().fragmentation_threshold;
	}
}
