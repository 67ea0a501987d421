/*
 * Serves a text console over TCP on Configuration.console_port that groups the transmission,
 * cache, pub/sub and gossiping consoles of the shared Dodwan instance with a local
 * console.Console. The constructor wires the sub-consoles and then opens the server, so
 * constructing it makes the console reachable. main obtains Dodwan first and then blocks on
 * doWait.
 */
package console;

import casa.dodwan.run.Dodwan;
import casa.dodwan.util.ConsoleServer;
import casa.dodwan.util.MD5sum;
import casa.joms.utile.DodwanSingleton;

import configuration.Configuration;

import java.io.File;

public class TCPConsole {
	private Console subconsole = null;
	private casa.dodwan.util.Console console = null;
	private Dodwan dodwan = null;

	public TCPConsole() {
		console = new casa.dodwan.util.Console();
		dodwan = DodwanSingleton.getDodwan();

		subconsole = new console.Console();

		console.addSubConsole("t", "[t]ransmission",
				dodwan.transmissionService.console());
		console.addSubConsole("ca", "[ca]che",
				dodwan.cacheService.console());
		console.addSubConsole("ps", "[ps]", dodwan.pubSubService.console());
		console.addSubConsole("g", "[g]ossiping",
				dodwan.gossipingService.console());
		console.addSubConsole("co", "[co]", subconsole);
		console.quitAllowed(true);

		open();
	}

	private void open() {
		try {
			// Reading console_port runs Configuration's static initializer if it has not run yet,
			// creating its directories and log file.
			ConsoleServer persistentServer = new ConsoleServer(
					Configuration.console_port, console, true);

			// Marked daemon before start, so the server thread alone does not keep the JVM
			// running; main's doWait does.
			persistentServer.setDaemon(true);

			// Start this new service
			persistentServer.start();

			System.out.println("Console port number: " + Configuration.console_port);
			// An MD5 digest is printed only when the jar exists at one of the two locations;
			// otherwise nothing is printed.
			File jarFile = new File(System.getProperty("user.home"), "ConsensusImpl-0.0.1-SNAPSHOT-jar-with-dependencies.jar");
			if (!jarFile.exists()) {
				jarFile = new File("/home/jdoe/workspace5/ConsensusImpl/target/ConsensusImpl-0.0.1-SNAPSHOT-jar-with-dependencies.jar");
			}
			if (jarFile.exists())
				System.out.println("MD5: " + new MD5sum().digest(jarFile.getAbsolutePath()));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Main entry point.
	 * 
	 * @param args
	 *            Command-line arguments
	 */
	public static void main(String[] args) {
		Dodwan dodwan = DodwanSingleton.getDodwan();

		new TCPConsole();
		dodwan.doWait();
	}
}
