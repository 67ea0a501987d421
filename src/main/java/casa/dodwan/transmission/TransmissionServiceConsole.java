/*
 * Text console for the transmission service: processCommand picks a handler from the prefix of the
 * first word, and each handler checks its arguments before calling the service, its socket or its
 * dispatcher. The join and leave commands change multicast group membership on the service's
 * socket, receive injects messages read from files into the dispatcher as if they had arrived, and
 * set changes the global fragmentation threshold. A wrong argument count prints the help text
 * rather than an error.
 */
package casa.dodwan.transmission;

import casa.dodwan.config.DodwanEnvironment;
import casa.dodwan.message.Message;
import casa.dodwan.message.MessageBufferizer;
import casa.dodwan.net.InetSocket;
import casa.dodwan.net.MulticastInetSocket;
import casa.dodwan.util.ArgumentNotFoundException;
import casa.dodwan.util.ArgumentParsing;
import casa.dodwan.util.ArgumentParsingException;
import casa.dodwan.util.Command;
import casa.dodwan.util.Console;
import casa.dodwan.util.Dispatcher;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;

public class TransmissionServiceConsole extends Console {

	public TransmissionService transmissionService_;

	public TransmissionServiceConsole(String prompt,
									  TransmissionService transmissionService) {
		transmissionService_ = transmissionService;
		prompt_ = prompt;
	}

	public TransmissionServiceConsole(TransmissionService transmissionService) {
		// Default prompt used when the service creates its console.
		this("trans% ", transmissionService);
	}

	public void help(String offset, PrintStream out) {
		out.println(offset + "[e]nable / [d]isable\n"
				+ offset + "[su]spend / [res]ume\n"
				+ offset + "[st]atus\n"
				+ offset + "[v]erbosity <level>\n"
				+ offset + "[j]oin [-a mcastaddr] <-i if>\n"
				+ offset + "[l]eave [-a mcastaddr] <-i if>\n"
				+ offset + "[set] <-ft fragmentationThreshold> \n"
				+ offset + "[sen]d <file+>\n"
				+ offset + "[rec]eive <file+>"
		);
	}

	/**
	 * Matching is by prefix in this order, so any word starting with "e" enables and any starting
	 * with "d" disables. For example, "sta" runs status, "sus" suspends, but "s" or "se" match
	 * nothing and print "Unknown command".
	 */
	public void processCommand(String[] arguments, BufferedReader reader, PrintStream out) {
		if (arguments.length < 1) {
			help("  ", out);
			return;
		}
		if (arguments[0].startsWith("e")) {
			transmissionEnable(arguments, out);
		} else if (arguments[0].startsWith("d")) {
			transmissionDisable(arguments, out);
		} else if (arguments[0].startsWith("j")) {
			transmissionJoin(arguments, out);
		} else if (arguments[0].startsWith("l")) {
			transmissionLeave(arguments, out);
		} else if (arguments[0].startsWith("rec")) {
			transmissionReceive(arguments, out);
		} else if (arguments[0].startsWith("res")) {
			transmissionResume(arguments, out);
		} else if (arguments[0].startsWith("sen")) {
			transmissionSend(arguments, out);
		} else if (arguments[0].startsWith("set")) {
			transmissionSet(arguments, out);
		} else if (arguments[0].startsWith("st")) {
			transmissionStatus(arguments, out);
		} else if (arguments[0].startsWith("su")) {
			transmissionSuspend(arguments, out);
		} else if (arguments[0].startsWith("v")) {
			transmissionVerbosity(arguments, out);
		} else if (arguments[0].startsWith("h")) {
			out.println("Transmission Service: Command Set\n");
			help("  ", out);
		} else {
			out.println("Unknown command");
			help("  ", out);
		}
	}

	/**
	 * Not reached from processCommand; unlike transmissionResume, it expects the command word
	 * already removed, so any argument prints help.
	 */
	public void resume(String[] arguments, PrintStream out) {
		if (arguments.length != 0) {
			help("  ", out);
			return;
		}
		transmissionService_.resume();
	}

	/**
	 * Same convention as resume above: an empty arguments array is required.
	 */
	public void suspend(String[] arguments, PrintStream out) {
		if (arguments.length != 0) {
			help("  ", out);
			return;
		}
		transmissionService_.suspend();
	}

	/**
	 * Only the bare command word is accepted; any extra argument prints help.
	 */
	public void transmissionDisable(String[] arguments, PrintStream out) {
		if (arguments.length != 1) {
			help("  ", out);
			return;
		}
		transmissionService_.disable();
	}

	public void transmissionEnable(String[] arguments, PrintStream out) {
		if (arguments.length != 1) {
			help("  ", out);
			return;
		}
		transmissionService_.enable();
	}

	/**
	 * Both options are optional: without -a the earlier multicast membership is reissued through
	 * joinAgain; with -a the group is joined on the -i interface if given, otherwise on the
	 * default one.
	 */
	public void transmissionJoin(String[] arguments, PrintStream out) {

		MulticastInetSocket<Message> socket = null;
		String mcastAddress, infAddress;

		try {
			socket = transmissionService_.inetSocket;
			mcastAddress = null;
			infAddress = null;
		} catch (Exception e) {
			out.println("The socket is not a MulticastInetSocket.");
			return;
		}
		try {
			try {
				// A missing option leaves the address null instead of reporting an error.
				mcastAddress = ArgumentParsing.searchString("-a", arguments);
			} catch (ArgumentNotFoundException e) {
			}
			try {
				infAddress = ArgumentParsing.searchString("-i", arguments);
			} catch (ArgumentNotFoundException e) {
			}
		} catch (ArgumentParsingException e) {
			Command.parsingException(e);
			return;
		} catch (Exception e) {
			out.println(e);
		}
		if (mcastAddress == null) {
			try {
				out.println("Attempting to reset former multicast subscription");
				// Returning after a successful rejoin keeps a -i option from having any effect
				// when -a is absent.
				socket.joinAgain();
				return;
			} catch (Exception e) {
				out.println("   Failed");
			}
		}
		if (infAddress == null) {
			try {
				InetAddress address = InetAddress.getByName(mcastAddress);
				out.println("Attempting to join group " + address);
				socket.joinGroup(address);

			} catch (Exception e) {
				out.println("   Failed");
			}
		} else {
			try {
				InetAddress address = InetAddress.getByName(mcastAddress);
				InetAddress netInf = InetAddress.getByName(infAddress);
				out.println("Attempting to join group " + address + " on interface " + netInf);
				socket.joinGroup(address, netInf);
			} catch (Exception e) {
				out.println("   Failed");
			}
		}
	}

	/**
	 * Unlike join, -a is required here; -i is optional and picks the interface to leave the group
	 * on.
	 */
	public void transmissionLeave(String[] arguments, PrintStream out) {
		MulticastInetSocket<Message> socket = null;
		String mcastAddress, infAddress;
		try {
			socket = transmissionService_.inetSocket;
			mcastAddress = null;
			infAddress = null;
		} catch (Exception e) {
			out.println("The socket is not a MulticastInetSocket.");
			return;
		}
		try {
			mcastAddress = ArgumentParsing.searchString("-a", arguments);
			// mcastAddress alone is enough to specify a group address
			try {
				infAddress = ArgumentParsing.searchString("-i", arguments);
			} catch (ArgumentNotFoundException e) {
			}
		} catch (ArgumentNotFoundException e) {
			Command.missingArgument(e); // unlike join, leave requires a group address
			return;
		} catch (ArgumentParsingException e) {
			Command.parsingException(e);
			return;
		} catch (Exception e) {
			out.println(e);
		}
		if (infAddress == null) {
			try {
				InetAddress address = InetAddress.getByName(mcastAddress);
				// print without a newline puts a later "Failed" on the same line.
				out.print("Attempting to leave group " + address);
				socket.leaveGroup(address);
			} catch (Exception e) {
				out.println("   Failed");
			}
		} else {
			try {
				// The two-argument leave needs a socket address and a NetworkInterface, so the
				// group gets port 0 and the interface is looked up by its address.
				InetSocketAddress address = new InetSocketAddress(mcastAddress, 0);
				NetworkInterface netInf = NetworkInterface.getByInetAddress(InetAddress.getByName(infAddress));
				out.print("Attempting to leave group " + address + " on interface " + netInf);
				socket.leaveGroup(address, netInf);
			} catch (Exception e) {
				out.println("   Failed");
			}
		}
	}

	/**
	 * Each file is handled on its own: a file that cannot be read prints its exception and the
	 * loop moves on to the next.
	 */
	public void transmissionReceive(String[] arguments, PrintStream out) {

		if (arguments.length <= 1) {
			help("  ", out);
			return;
		}

		// Writing straight to the dispatcher bypasses the socket, so local sinks see the message
		// but nothing is sent on the network.
		Dispatcher<Message> dispatcher = transmissionService_.dispatcher;

		for (int i = 1; i < arguments.length; i++) {
			try {
				String name = arguments[i];
				out.println("Emulating the receipt of the document stored in file " + name);
				Message doc = new MessageBufferizer().fromFile(name);
				dispatcher.write(doc);
			} catch (Exception e) {
				out.println(e);
			}
		}
	}

	public void transmissionResume(String[] arguments, PrintStream out) {
		if (arguments.length != 1) {
			help("  ", out);
			return;
		}
		transmissionService_.resume();
	}

	public void transmissionSend(String[] arguments, PrintStream out) {
		if (arguments.length <= 1) {
			help("  ", out);
			return;
		}
		InetSocket<Message> socket = transmissionService_.inetSocket;
		for (int i = 1; i < arguments.length; i++) {
			try {
				String name = arguments[i];
				out.println("Sending the document stored in file " + name);
				Message doc = new MessageBufferizer().fromFile(name);
				out.println("Sorry: cannot do that right now. Check the code...");
			} catch (Exception e) {
				out.println(e);
			}
		}
	}

	/**
	 * -ft is optional; without it nothing changes and nothing is printed. The new threshold is
	 * global and shows in the status output.
	 */
	public void transmissionSet(String[] arguments, PrintStream out) {
		try {
			try {
				int threshold = ArgumentParsing.searchInt("-ft", arguments);
				DodwanEnvironment.getInstance().fragmentation_threshold = threshold;
			} catch (ArgumentNotFoundException e) {
			}
		} catch (ArgumentNotFoundException e) {
			Command.missingArgument(e);
			return;
		} catch (ArgumentParsingException e) {
			Command.parsingException(e);
			return;
		} catch (Exception e) {
			out.println(e);
		}
	}

	/**
	 * Prints the service's toString, which covers the enabled and suspended states and the
	 * fragmentation threshold.
	 */
	public void transmissionStatus(String[] arguments, PrintStream out) {
		if (arguments.length != 1) {
			help("  ", out);
			return;
		}
		out.println(transmissionService_);
	}

	public void transmissionSuspend(String[] arguments, PrintStream out) {
		if (arguments.length != 1) {
			help("  ", out);
			return;
		}
		transmissionService_.suspend();
	}

	/**
	 * Only arguments[1] is read. For example, "v 2" enables logging and "v 0" disables it, while
	 * "v -3" or "v x" leave level negative and change nothing.
	 */
	public void transmissionVerbosity(String[] arguments, PrintStream out) {
		if (arguments.length < 2) {
			help("  ", out);
			return;
		}
		int level = -1;
		try {
			level = Integer.parseInt(arguments[1]);
		} catch (Exception e) {
			out.println("Could not parse verbosity level");
		}
		if (level >= 0)
			transmissionService_.setVerbosity(level);
	}
}
