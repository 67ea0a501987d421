/*
 * A line-oriented command interpreter that reads from a stream or a file and can hand commands to
 * nested consoles. Each input line is split on ";", and each piece is tokenized by a regex into an
 * argument array. processCommand dispatches on the first word: first to help, source and cron,
 * then to a sub-console whose key prefixes the word. cron schedules a ConsoleTask on the shared
 * Timer.
 */
package casa.dodwan.util;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**************************************************************************************************
 * Class Console implements a basic user console.
 * 
 * Console class understands the following commands:
 * 
 * help                                                 This help
 * source filename                                      To process command file filename
 * cron <-in hh:mm:ss> <-every hh:mm:ss> <-cmd command> To schedule a command
 * quit                                                 To terminate application (if allowed)
 *  
 *************************************************************************************************/

public class Console {
	
	private class SubConsole {
		protected String prefix_;
		protected Console console_;
	}

	protected String prompt_ = "% ";
	private boolean quitAllowed_ = false;
	/**
	 * Keyed by the word that routes a command to the sub-console; this key and the help prefix are
	 * stored separately and need not match.
	 */
	protected Map<String, SubConsole> subconsoles_ = new HashMap<String, SubConsole> ();

	// ------------------------------------------------
	//    help
	// ------------------------------------------------

	public void help (String offset, PrintStream out) {
		out.println (
				offset+"[h]elp\n"+
						offset+"[source] <cmdFile>\n"+
						offset+"[cron] <-in hh:mm:ss> <-every hh:mm:ss> <-cmd command>\n"+
						(quitAllowed_ ? offset+"[quit]\n" : ""));
		subHelp (offset, out);
	}

	/**
	 * Each sub-console prints its help with the offset extended by its prefix, so nested levels
	 * show the full command path; prefix "net" gives "net [h]elp".
	 */
	public void subHelp(String offset, PrintStream out) {
		for (SubConsole sc: subconsoles_.values()) {
			sc.console_.help (offset+sc.prefix_+" ", out);
			out.println();
		}
	}

	// ------------------------------------------------
	//    quit
	// ------------------------------------------------

	// 'quit' can only be processed in parseCommandStream.
	public void quitAllowed (boolean allowed) {
		quitAllowed_ = allowed;
	}
	
	// ------------------------------------------------
	//    source
	// ------------------------------------------------

	public void source (String[] arguments, PrintStream out) {
		if (arguments.length != 2) {
			help ("", out);
			return;
		}
		for (int i = 1; i < arguments.length; i++)
			parseCommandFile (arguments[i], out);
	}

	// ---------------------------------------------------------------
	// Configuration
	// ---------------------------------------------------------------

	public void addSubConsole (String key, String prefix, Console console) {
		SubConsole sc = new SubConsole();
		sc.prefix_ = prefix;
		sc.console_ = console;
		subconsoles_.put (key, sc);
	}

	public void removeSubConsole (String key) {
		subconsoles_.remove (key);
	}
	
	// ---------------------------------------------------------------
	// Command parsing
	// ---------------------------------------------------------------

	public void parseCommandFile (String fname, PrintStream out) {
		BufferedReader fin;
		try {
			fin = new BufferedReader (new FileReader (fname));
		} catch (FileNotFoundException e) {
			out.println ("Console.parseCommandFile("+fname+") failed: file not found.");
			return;
		}
		out.println ("--- Parsing command file '" + fname + "' ---");
		try {
			String command = fin.readLine();
			while (command != null) {
				out.println (prompt_+"  < " + command);
				String[] commands = command.split (";");
				for (String cmd: commands)
					parseCommandLine (cmd, fin, out);
				command = fin.readLine();
			}
		} catch (Exception e) {
			out.println ("Console.parseCommandFile(): "+e);
		}
		try {
			fin.close();
		} catch (Exception e) {}
		out.println ("--- End of command file ---");
	}

	/**
	 * A token is either a run without quotes, brackets or whitespace, a [bracketed] span or a
	 * "quoted" span; the last two may contain spaces.
	 */
	private final String commandRegex = "\\s*((([^\"\\[\\]\\s]+))|(\\[([^\\]]+)\\])|(\\\"([^\"]+)\\\"))\\s*";

	public void parseCommandLine (String command, BufferedReader in, PrintStream out)
			throws Exception {
		if (command == null)
			return;
		Pattern p = Pattern.compile (commandRegex);
		Matcher m = p.matcher (command);
		Vector<String> args = new Vector<String> ();
		// group(1) is the whole token, so brackets are kept and only quotes are removed: 'cron
		// -cmd "say hi" [a b]' gives cron, -cmd, say hi, [a b].
		while (m.find())
			args.add (m.group(1).replaceAll("\"",""));
		String[] arguments = new String[args.size()];
		Iterator<String> it = args.iterator();
		int i = 0;
		while (it.hasNext())
			arguments[i++] = it.next();
		processCommand (arguments, in, out);
	}

	public void parseCommandStream (BufferedReader in, PrintStream out) {
		try {
			out.print (prompt_);
			String command = in.readLine ();
			// A line starting with "quit" ends the loop only when quitAllowed_ is set; otherwise
			// it is processed like any other command. The end of the stream also ends the loop.
			while ( (command != null) && !(quitAllowed_ && command.startsWith("quit")) ) {
				String[] commands = command.split (";");
				for (String cmd: commands)
					parseCommandLine (cmd, in, out);
				out.print (prompt_);
				command = in.readLine ();
			}
		} catch (Exception e) {
			out.println ("Console.parseCommandStream()");
			e.printStackTrace();
		}
	}

	public void processCommand (String[] arguments, BufferedReader in,
			PrintStream out) {
		if (arguments.length == 0)
			return;
		String prefix = arguments[0];
		if ( arguments.length == 0 || prefix.startsWith("#"))
			return;
		// Matching is by prefix, so any first word starting with "h" shows help. A sub-console key
		// starting with "h", "source" or "cron" is therefore never reached.
		if (arguments[0].startsWith ("h")) {
			help ("", out);
			return;
		}
		if (arguments[0].startsWith ("source")) {
			source (arguments, out);
			return;
		}
		if (arguments[0].startsWith ("cron")) {
			processCronCommand (arguments, in, out);
			return;
		}
		// HashMap iteration order decides which key wins when several keys prefix the word.
		for (String key: subconsoles_.keySet()) {
			if (prefix.startsWith(key)) {
				// Drops the routing word so the sub-console sees its own command first; "net show"
				// reaches it as "show".
				String[] subargs = new String[arguments.length-1];
				for (int j=1; j<arguments.length; j++)
					subargs[j-1] = arguments[j];
				SubConsole sc = subconsoles_.get(key);
				sc.console_.processCommand (subargs, in, out);
				return;
			} 
		}
		out.println ("Unknown command. Try 'help'");
	}

	// ---------------------------------------------------------------
	// Cron
	// ---------------------------------------------------------------

	// Format is 'cron <-in hh:mm:ss> <-every hh:mm:ss> -cmd command [parameters]'

	public void processCronCommand (String[] arguments, BufferedReader in,
			PrintStream out) {
		if (arguments.length < 3) {
			help ("", out);
			return;
		}
		long delay = -1;
		long period = -1;
		String[] taskArguments;
		try {
			try {
				 // -in and -every are each optional and stay -1 when absent; a malformed time
				 // still aborts through ArgumentParsingException.
				 delay = ArgumentParsing.search_hh_mm_ss ("-in", arguments);
			} catch (ArgumentNotFoundException e) {};
			try {
				 period = ArgumentParsing.search_hh_mm_ss ("-every", arguments);
			} catch (ArgumentNotFoundException e) {};
			// -cmd is required, and everything after it becomes the task's command, so it must
			// come last.
			taskArguments = ArgumentParsing.searchStringArray ("-cmd", arguments);
		} catch (ArgumentParsingException e) {
			Command.parsingException (e);
			return;
		} catch (Exception e) {
			out.println (e);
			return;
		}
		if ((delay + period) == -2) { // Both -1
			out.println ("Arguments missing in cron command");
			help ("", out);
			return;
		}
		ConsoleTask task = new ConsoleTask (this, taskArguments, in, out);
		// With only -every, the first run is placed at period times a nextDouble() draw: a draw of
		// 0.25 with period 60000 gives a delay of 15000.
		if (delay == -1) // no -in specified
			delay = (long)(RandomGenerator.getRandom().nextDouble()*period);
		out.print ("The command: ' ");
		for (int i=0; i<taskArguments.length; i++)
			out.print (taskArguments[i]+" ");
		out.println ("' will be executed in " + delay/1000 + " seconds" + (period != -1 ? " and repeated every "+period/1000+" seconds" : ""));
		// Without -every the task runs once after delay; otherwise it repeats every period after
		// the first run.
		if (period == -1)
			Timer.getInstance().schedule (task, delay);
		else
			Timer.getInstance().schedule (task, delay, period);
	}
}
