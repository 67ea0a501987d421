package console;

import casa.consensus.consensusImpl.ConsensusFactory;

import java.io.BufferedReader;
import java.io.PrintStream;

public class Console extends casa.dodwan.util.Console {

	ConsensusFactory factory = new ConsensusFactory();

	/**
	 * Help section.
	 */
	public void help(String offset, PrintStream out) {
		out.println("JavaSpaces command set:\n" + offset + "[n]ode \n"
				+ offset + "[s]ession\n" + offset + "[p]articipant list\n"
				+ offset + "[l]ist my sessions\n" + offset + "[v]ote\n"
				+ offset + "[r]eset\n");
	}

	public void quitAllowed(boolean allowed) {
		super.quitAllowed(allowed);
	}

	/**
	 * JavaSpaces console.
	 * 
	 * @param arguments
	 *            Command-line arguments
	 * @param in
	 *            Input stream
	 * @param out
	 *            Output print stream
	 */
	public void processCommand(String[] arguments, BufferedReader in,
			PrintStream out) {

		boolean ok = false;

		// No argument
		if (arguments.length < 1) {
			ok = true;
			help("  ", out);
			return;
		}

		if (arguments[0].startsWith("n")) {
			ok = true;
			factory.createConsensusNode(arguments, in, out);
			return;
		}

		if (arguments[0].startsWith("l")) {
			ok = true;
			factory.listSessions(arguments, in, out);
			return;
		}

		if (arguments[0].startsWith("v")) {
			ok = true;
			factory.listSessions(arguments, in, out);
			factory.voting(arguments, in, out);
			return;
		}

		if (arguments[0].startsWith("p")) {
			ok = true;
			factory.listParticipantList(arguments, in, out);
			return;
		}

		if (arguments[0].startsWith("s")) {
			ok = true;
			factory.startSession(arguments, in, out);
			return;
		}

		if (arguments[0].startsWith("r")) {
			ok = true;
			factory.reset(arguments, out);
			return;
		}
		if (arguments[0].startsWith("test")) {
			ok = true;
			factory.start(out);
			return;
		}

		// Help
		if (!ok) {
			help("\t\t", out);
			return;
		}
	}
}
