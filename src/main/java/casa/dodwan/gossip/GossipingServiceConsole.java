/*
 * Provides a text console that drives a GossipingService. processCommand matches the first token
 * by prefix and dispatches to one gossiping* handler. Each handler checks the token count and
 * prints help on a mismatch; otherwise it calls the service or edits the server list of the
 * service's Environment. Handlers receive the whole command line, so index 0 is the command word
 * and arguments start at index 1. resume and suspend instead require an empty array, and source
 * reads its file name from index 0. All results and errors go to the PrintStream passed in.
 */
package casa.dodwan.gossip;

import casa.dodwan.util.ArgumentNotFoundException;
import casa.dodwan.util.ArgumentParsing;
import casa.dodwan.util.ArgumentParsingException;
import casa.dodwan.util.Command;
import casa.dodwan.util.Console;
import casa.dodwan.util.Environment;
import casa.dodwan.util.Host;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.util.Collection;

public class GossipingServiceConsole extends Console {
    
    /** The gossiping service */
    public GossipingService gossipingService_;
    
    /**
     * Constructs the console
     * @param gossipingService The gossiping service this console will be using
     */
    public GossipingServiceConsole(GossipingService gossipingService) {
        gossipingService_ = gossipingService;
        prompt_ = "gossiping% ";        
    }
    
    /**
     * Constructs the console
     * @param prompt The prompt of the console
     * @param gossipingService The gossiping service this console will be using
     */
    public GossipingServiceConsole(String prompt, GossipingService gossipingService) {
        gossipingService_ = gossipingService;
        prompt_ = prompt;        
    }
    
    /**
     * Sets the group delimited by commandLine as disabled
     * @param commandLine
     * @param out
     */
    public void gossipingDisable(String[] commandLine, PrintStream out) {
        if(commandLine.length < 1) {
		help("  ",out);
		return;
	}
        // A bare "disable", with only the command word, disables the whole service.
        if(commandLine.length == 1) {
            gossipingService_.disable();
            return;
        }
        for(int i = 1; i < commandLine.length; i++) {
            // TODO: Disable multiple groups
        }
    }

    /**
     * Sets the group delimited by commandLine as enabled
     * @param commandLine
     * @param out
     */
    public void gossipingEnable(String[] commandLine, PrintStream out) {
        if(commandLine.length < 1) {
		help("  ",out);
		return;
	}
        // A bare "enable", with only the command word, enables the whole service.
        if(commandLine.length == 1) {
            gossipingService_.enable();
            return;
        }
        for(int i = 1; i < commandLine.length; i++) {
            // TODO: Enable multiple groups
        }
    }

    /**
     * Scales a byte count with binary units and integer division. For example, 1536 gives "1kB"
     * and 3,000,000 gives "2MB" (3,000,000 / 1,048,576, truncated); values under 1024 keep "B".
     */
    private String humanReadable(long value) {
        // TODO: Make the shift adaptative
        if(value >= 1024 * 1024) return String.valueOf(value / (1024 * 1024)) + "MB";
        if(value >= 1024) return String.valueOf(value / 1024) + "kB";
        return String.valueOf(value ) + "B";
    }
    
    public void gossipingAdd(String[] commandLine, PrintStream out) {
        if(commandLine.length != 3) {
            help("  ",out);
            return;
        }
        String name = commandLine[1];
        String addr = commandLine[2];
        InetAddress address = null;
        try {
            // getByName accepts a literal IP or a host name, which may need a name lookup; any
            // failure prints "Unknown host" and leaves the server list unchanged.
            address = InetAddress.getByName(addr);
        } catch (Exception e) {
            out.println("Unknown host");
            return;
        }
        Environment env = gossipingService_.environment;
        // Registers the name-to-address pair in the Environment held by the service, which
        // gossipingList and gossipingStatus also read.
        env.addServer(name, address);        
    }
    
    public void gossipingRemove(String[] commandLine, PrintStream out) {
        // Expects exactly "remove <name>"; the name is passed directly to
        // Environment.removeServer.
        if(commandLine.length != 2) {
            help("  ",out);
            return;
        }
        String name = commandLine[1];
        Environment env = gossipingService_.environment;
        env.removeServer(name);        
    }        

    public void gossipingList(String[] commandLine, PrintStream out) {
        if(commandLine.length != 1) {
            help("  ",out);
            return;
        }
        // The header string ends in "\n", so a blank line follows it before one row per server
        // name and its registered address.
        out.println("Id\tAddress\n");
        Environment env = gossipingService_.environment;
        for(String id : env.getServers()) {
            out.println(id + "\t" + env.getAddress(id));
        }
    }
    

    /**
     * The token count is not checked, so tokens after "status" are ignored. Elapsed times are
     * whole seconds since each host's lastAnnounce, truncated, so 4,500 ms prints 4.
     */
    public void gossipingStatus(String[] commandLine, PrintStream out) {
        Environment env = gossipingService_.environment;
        Host localHost = env.getLocalHost();
        Collection<Host> neighbours = env.getNeighbours();
        long now = System.currentTimeMillis();
        out.println("Id\t\tpid\toffer\tdup\texp\tavail\telapsed\n");
        // The local host row prints "--" in the four counter columns and a label in place of an
        // address.
        out.println(localHost.id + "\t" + localHost.pid + "\t" + "--" + 
          "\t" + "--" + "\t" + "--" + "\t" + "--" + "\t" + 
          ((now - localHost.lastAnnounce) / 1000) + "\t" + "(local host)");
        for(Host neigh: neighbours) {
            // Columns in order: couldUse size (offer), duplicates size (dup), 1 if expected is set
            // else 0 (exp), canProvide size (avail), seconds since last announce, then the
            // neighbour's address from the Environment.
            out.println(neigh.id + "\t" + neigh.pid + "\t" + neigh.couldUse.size() + "\t"  +
              neigh.duplicates.size() + "\t" + (neigh.expected == null ? "0" : "1") + 
              "\t" + neigh.canProvide.size() + "\t" + ((now - neigh.lastAnnounce) / 1000) + "\t" + env.getAddress(neigh.id));
        }
    }
    
    
    
    /**
     * Resumes the gossiping service
     * @param commandLine
     * @param out
     */
    public void gossipingResume(String[] commandLine, PrintStream out) {
        // Expects only the command word, whereas resume(String[], PrintStream) below expects an
        // empty array.
        if(commandLine.length != 1) {
            help("  ",out);
            return;
        }
        gossipingService_.resume();
    }
    

    public void gossipingSet(String[] commandLine, PrintStream out) {
        // Needs at least three tokens, as in "set -t <value>"; searchLong reads the long value
        // given with "-t" from the line.
        if(commandLine.length < 3) {
            help("  ",out);
            return;
        }
        try {
            long period = 0;
            try {
                // If "-t" is absent, the inner catch swallows ArgumentNotFoundException and
                // nothing changes. Other parsing errors go to Command.parsingException, and any
                // other exception is printed to out.
                period = ArgumentParsing.searchLong("-t",commandLine);
                // The parsed value is passed to setAnnouncePeriod as it is, with no unit
                // conversion.
                gossipingService_.setAnnouncePeriod(period);
                return;
            } catch (ArgumentNotFoundException e) {
                
            }
        } catch (ArgumentParsingException e) {
            Command.parsingException(e);
        } catch (Exception e) {
            out.println(e);
        }
    }

    
    public void gossipingSendTime(String[] commandLine, PrintStream out) {
        // With no argument the time goes to "ANY"; otherwise the first argument names the target
        // and later tokens are ignored.
        if(commandLine.length == 1) {
            gossipingService_.sendTime("ANY");
        } else {
            gossipingService_.sendTime(commandLine[1]);
        }
    }


    public void gossipingSuspend(String[] commandLine, PrintStream out)  {
        if(commandLine.length != 1) {
            help("  ",out);
            return;
        }        
        gossipingService_.suspend();
        
    }
    
    public void gossipingVerbosity(String[] commandLine, PrintStream out) {
        if(commandLine.length != 2) {
          help("  ",out);
          return;
        }      
        // Starts at -1, so a level that fails to parse prints the error and then falls to the else
        // branch, which disables verbosity. For example, "verbosity 2" enables it, while
        // "verbosity 0" and "verbosity x" disable it.
        int verbosity = -1;
        try {
            verbosity = Integer.parseInt(commandLine[1]);
        } catch (Exception e) {
            out.println("Could not parse verbosity level");
        }
        // Only the sign matters: any level above zero switches verbosity on, and the number itself
        // is not stored.
        if(verbosity > 0) {
            gossipingService_.verbosity.enable();
        } else
        {
            gossipingService_.verbosity.disable();
        }
    }
    
    /**
     * @see casa.dodwan.util.Console#help(java.lang.String, java.io.PrintStream)
     */
    @Override
    public void help(String offset, PrintStream out) {
        out.println(
          offset + "[ena]ble / [d]isable\n" +
          offset + "[su]spend / [res]ume\n" +
          offset + "[a]dd <neighbour> <address>\n" +
          offset + "[l]ist\n" +
          offset + "[rem]ove <neighbour>\n" +
          offset + "[sen]dTime <host|ANY>\n" +
          offset + "[set] <-t seconds>\n" +
          offset + "[st]atus\n" +
          offset + "[v]erbosity <level>");
    }
    
    /**
     * @see casa.dodwan.util.Console#processCommand(java.lang.String[], java.io.BufferedReader, java.io.PrintStream)
     */
    @Override
    public void processCommand(String[] commandline, BufferedReader fd,
            PrintStream out) {
        if(commandline.length < 1) {
            help("  ", out);
            return;
        }
	// Prefixes are tested in this order and the first match wins. So "st" and "status" both reach
	// status, any word starting with "a" reaches add, and "se", "re" or "e" match nothing and end
	// as "Unknown command" followed by help.
	if(commandline[0].startsWith("a")) {
            gossipingAdd(commandline, out);
            return;
        }
        if(commandline[0].startsWith("di")) {
            gossipingDisable(commandline, out);
            return;
        }
        if(commandline[0].startsWith("ena")) {
            gossipingEnable(commandline, out);
            return;
        }
        // Prints a title, then the same help text that argument errors print.
        if(commandline[0].startsWith("h")) {
            out.println("Gossiping Service: Command Set\n");
            help("  ",out);
	    return;
	}
        if(commandline[0].startsWith("l")) {
            gossipingList(commandline, out);
            return;
        }
        if(commandline[0].startsWith("rem")) {
            gossipingRemove(commandline, out);
            return;
        }
	if(commandline[0].startsWith("res")) {
            gossipingResume(commandline, out);
	    return;
	}
        if(commandline[0].startsWith("sen")) {
            gossipingSendTime(commandline, out);
            return;
        }
        if(commandline[0].startsWith("set")) {
            gossipingSet(commandline, out);
            return;
        }
        if(commandline[0].startsWith("st")) {
            gossipingStatus(commandline, out);
            return;
        }
        if(commandline[0].startsWith("su")) {
            gossipingSuspend(commandline, out);
            return;
        }
        if(commandline[0].startsWith("v")) {
            gossipingVerbosity(commandline, out);
            return;
        }
        out.println("Unknown command");
        help("  ",out);
    }


    /** 
     * Resumes the gossiping service
     * @param commandLine The command. Must be empty
     * @param out Stream to be used for command results and errors. 
     */
    public void resume(String[] commandLine, PrintStream out) {
        // Any token at all prints help, because this variant expects its arguments without the
        // command word.
        if(commandLine.length != 0) {
            help("  ",out);
            return;
        }
        gossipingService_.resume();
    }

    /**
     * @see casa.dodwan.util.Console#source(java.lang.String[], java.io.PrintStream)
     */
    @Override
    public void source(String[] commandLine, PrintStream out) {
        // Requires exactly one token, the command file path, which is passed with out to the
        // inherited parseCommandFile.
        if(commandLine.length != 1) {
	    help("  ",out);
	    return;
	}
	parseCommandFile(commandLine[0],out);
    }

    /** 
     * Suspends the gossiping service
     * @param commandLine The command. Must be empty
     * @param out Stream to be used for command results and errors. 
     */
    public void suspend(String[] commandLine, PrintStream out) {
        // Follows the same empty-array rule as resume above, then suspends the service.
        if(commandLine.length != 0) {
            help("  ",out);
            return;
        }
        gossipingService_.suspend();
    }

}
