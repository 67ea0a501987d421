/*
 * Text command front end for a PubSubService. processCommand picks a handler from the first word's
 * prefix, and each handler reads flags through ArgumentParsing before calling the service. The add
 * command subscribes either a StdoutMessageProcessor or, with -a, a processor that re-sends each
 * matching document to a remote host through a MessageForwarder. The publish command builds a
 * descriptor from an attribute string, with an inline string or a file as payload; save writes a
 * stored document to a file.
 */
package casa.dodwan.pubsub;

import casa.dodwan.config.DodwanEnvironment;
import casa.dodwan.docware.Descriptor;
import casa.dodwan.message.AssemblyLine;
import casa.dodwan.message.Message;
import casa.dodwan.message.MessageReceiver;
import casa.dodwan.util.ArgumentNotFoundException;
import casa.dodwan.util.ArgumentParsing;
import casa.dodwan.util.ArgumentParsingException;
import casa.dodwan.util.Command;
import casa.dodwan.util.Console;
import casa.dodwan.util.DataFormatting;
import casa.dodwan.util.Processor;

import java.io.BufferedReader;
import java.io.File;
import java.io.PrintStream;
import java.net.InetAddress;
import java.util.Collection;
import java.util.Set;

public class PubSubServiceConsole 
extends Console
{
  public PubSubService pubSubService_;

  public PubSubServiceConsole(PubSubService pubSubService) {
	pubSubService_ = pubSubService;
	// prompt_ is inherited from Console.
	prompt_ = "pubsub% ";
    }

    public PubSubServiceConsole(String prompt, PubSubService pubSubService) {
	pubSubService_ = pubSubService;
	prompt_ = prompt;
    }

    public void publish(String[] arguments, PrintStream out) {
	String  descString = null;
	String  payloadString = null;
	String  fname  = null;
	
	try {
	    // -desc is required; -payload and -f are optional and stay null when absent. Any other
	    // exception is printed, and the method carries on with what was parsed so far.
	    descString = ArgumentParsing.searchString("-desc", arguments);
	    try {payloadString = ArgumentParsing.searchString("-payload", arguments);} catch (ArgumentNotFoundException e) {};
	    try {fname  = ArgumentParsing.searchString("-f", arguments);} catch (ArgumentNotFoundException e) {};
	}
	catch (ArgumentNotFoundException e) {
	    Command.missingArgument(e);
	    return;
	}
	catch (ArgumentParsingException e) {
	    Command.parsingException(e);
	    return;
	}
	catch (Exception e) {
	    out.println(e);
	}

	// The message names "-file" while the flag actually parsed is -f.
	if (payloadString==null && fname == null) {
	  out.println("Missing argument -payload or -file");
	  return;
	}

	Descriptor desc = Descriptor.fromAttributes(descString);
	desc.setUniqueDocumentId();

	//the payload is a string
	if (payloadString!=null) {
	  // When both -payload and -f are given, the string wins; getBytes uses the platform default
	  // charset.
	  try {pubSubService_.publish(desc, payloadString.getBytes());}
	  catch(Exception e) {out.println(e);}
	}
	//the payload is a file
	else if (fname!=null) {
	  try {
	    File file = new File(fname);
	    if (!file.exists()) {
	      out.println("File does not exist");
	      return;
	    }
	    pubSubService_.publish(desc, file);
	  }
	  catch(Exception e) {out.println(e);}
	}
    }

    public void add(String[] arguments, PrintStream out) {
	String  key   = null;
	String  address  = null;
	// The port defaults to the environment's dtn_port when -p is absent.
	int     port = DodwanEnvironment.getInstance().dtn_port;
	String  file = null;
	String  descString = null;

	try {
	    key  = ArgumentParsing.searchString("-k", arguments);
	    descString = ArgumentParsing.searchString("-desc", arguments);
	    try {address = ArgumentParsing.searchString("-a", arguments);} catch (ArgumentNotFoundException e) {};
	    try { port= ArgumentParsing.searchInt("-p", arguments);} catch (ArgumentNotFoundException e) {};
	}
	catch (ArgumentNotFoundException e) {
	    Command.missingArgument(e);
	    return;
	}
	catch (ArgumentParsingException e) {
	    Command.parsingException(e);
	    return;
	}
	catch (Exception e) {
	    out.println(e); 
	}

	Descriptor pattern = Descriptor.fromAttributes(descString);
	Processor<Descriptor> processor = null;
	// Without -a, matching documents are handled locally by StdoutMessageProcessor.
	if (address==null) {
	  processor = new StdoutMessageProcessor();
	}
	else {
	  try {
	    // A subscription delivers the assembled descriptor: the forwarder gets the whole
	    // document again, as a message of one fragment.
	    final MessageForwarder forwarder = new MessageForwarder(InetAddress.getByName(address), port);
	    processor = new Processor<Descriptor>() {
	      public void process(Descriptor desc) throws Exception {
		// For a document whose original id is "D" with a 2048-byte payload, the payload is read
		// back from the cache, and the message sent has id "D-0", fragment 0 of 1 and "_tsize"
		// 2048.
		String docId = desc.getOriginalDocumentId();
		byte[] payload = pubSubService_.getAsBytes(docId);
		Descriptor fragDesc = new Descriptor(desc);
		fragDesc.setDocumentId(docId + "-0");
		fragDesc.setFragmentId(0);
		fragDesc.setNbFragments(1);
		fragDesc.setAttribute("_tsize", String.valueOf(payload.length));
		forwarder.process(new Message(fragDesc, payload));
	      }
	      // showReceiver prints the processor, so it shows the forwarder's address and port.
	      public String toString() { return forwarder.toString(); }
	    };
	  }
	  catch(Exception e) {
	    // If the host cannot be resolved or the socket cannot be opened, no subscription is
	    // created.
	    out.println("  Could not create forwarder");
	    out.println(e);
	    return;
	  }
	}
	  
	pubSubService_.addSubscription(key, pattern, processor);
    }

    /**
     * Both -k and -f are required; the key is passed straight to getAsFile.
     */
    public void save(String[] arguments, PrintStream out) {
	String  key   = null;
	String  file  = null;

	try {
	    key  = ArgumentParsing.searchString("-k", arguments);
	    file = ArgumentParsing.searchString("-f", arguments);
	}
	catch (ArgumentNotFoundException e) {
	    Command.missingArgument(e);
	    return;
	}
	catch (Exception e) {
	    out.println(e); 
	}

	try {pubSubService_.getAsFile(key, new File(file));}
	catch(Exception e) {out.println(e);}
    }

    public void disable(String[] arguments, PrintStream out) {
	// arguments[0] is the command word itself, so a length of 1 means no extra arguments; any
	// extras print help instead.
	if (arguments.length != 1) {
	    help("  ", out);
	    return;
	}
	pubSubService_.disable();
    }

  public void enable(String[] arguments, PrintStream out) {
	if (arguments.length != 1) {
	    help("  ", out);
	    return;
	}
	pubSubService_.enable();
    }
    
  public void help(String offset, PrintStream out) {
      out.println(offset + "[e]nable / [d]isable\n" +
		  offset + "[su]spend / [res]ume\n" + 
		  offset + "[st]atus\n" + 
		  offset + "[v]erbosity <level>\n" + 
		  offset + "[a]dd [-k key] <-a address> <-p port> <-desc desc_string>\n" + 
		  offset + "[p]ublish  <-desc desc_string> <-payload string|-f file>\n"+
		  offset + "[rem]ove [keys...]>\n" +
		  offset + "[sa]ve [-k key] [-f file]>\n" +
		  offset + "[l]ist\n" + 
		  offset + "[k]eys\n" + 
		  offset + "[sh]ow <key>+");
    }
    
  /**
   * Words are matched by prefix in this order, so "a" or "add" runs add, "pub" runs publish, "st"
   * runs status, and a bare "s" or "r" matches no handler and prints help.
   */
  public void processCommand(String[] arguments, BufferedReader reader, PrintStream out) {
	if (arguments.length < 1) {
	    help("  ", out);
	    return;
	}
	
	if (arguments[0].startsWith("a")) {
	  add(arguments, out);
	  return;
	  }
	
	if (arguments[0].startsWith("p")) {
	    publish(arguments, out);
	    return;
	}
	
	if (arguments[0].startsWith("rem")) {
	    remove(arguments, out);
	    return;
	}
	
	if (arguments[0].startsWith("d")) {
	    disable(arguments, out);
	    return;
	}
	
	if (arguments[0].startsWith("e")) {
	    enable(arguments, out);
	    return;
	}
	    
	if (arguments[0].startsWith("h")) {
	    out.println("Pub/Sub Service: Command Set\n");
	    help("  ", out);
	    return;
	}

	if (arguments[0].startsWith("k")) {
	    keys(arguments, out);
	    return;
	}
	
	if (arguments[0].startsWith("v")) {
	    verbosity(arguments, out);
	    return;
	}
	
	if (arguments[0].startsWith("res")) {
	    resume(arguments, out);
	    return;
	}
	
	if (arguments[0].startsWith("sa")) {
	    save(arguments, out);
	    return;
	}

	if (arguments[0].startsWith("sh")) {
	    show(arguments, out);
	    return;
	}
	
	if (arguments[0].startsWith("st")) {
	    status(arguments, out);
	    return;
	}
	
	if (arguments[0].startsWith("su")) {
	    suspend(arguments, out);
	    return;
	}
	
	out.println("Unknown command");
	    help("  ", out);
	return;
    }

  public void remove(String[] arguments, PrintStream out) {
	// At least one key is needed; removeSubscription ignores unknown keys without comment.
	if (arguments.length == 1) {
	    help("  ", out);
	    return;
	}

	out.println("remove");
	for (int i=1; i<arguments.length; i++) {
	    pubSubService_.removeSubscription(arguments[i]);
	}
    }


  public void resume(String[] arguments, PrintStream out) {
	if (arguments.length != 1) {
	    help("  ", out);
	    return;
	}
	pubSubService_.resume();
    }
    
  public void keys(String[] arguments, PrintStream out) {
    if (arguments.length != 1) {
      help("  ", out);
      return;
    }
    out.println("\nSubscription keys:\n");
    // The live key set is formatted one key per line.
    Set keys = pubSubService_.getKeys();
    out.println(DataFormatting.toString(keys, "\n"));
  }

  private void showReceiver(MessageReceiver recv, PrintStream out)
  {
    out.println("  Pattern:   " + recv.getPattern());
    out.println("  Processor: " + recv.getAssembler().getProcessor());
    out.println("  Active assembly lines:");
    Collection<AssemblyLine> lines = recv.getAssembler().getAssemblyLines();
    // An empty collection prints "None" rather than leaving the list blank.
    if (lines.size() == 0) {
      out.println("    None");
    } else {
	for (AssemblyLine line : lines)
	    out.println("    " + line);
    }
  }
    
  public void show(String[] arguments, PrintStream out) {
    if (arguments.length < 1) {
      help("  ", out);
      return;
    }

    out.println("show subscription(s)");
    // With no keys, every subscription is shown; otherwise only the named ones, in argument order.
    if (arguments.length==1) {
      MessageReceiver recv;
      for (String key: pubSubService_.getKeys()) {
	recv = pubSubService_.getReceiver(key);
	showReceiver(recv, out);
      }
    }
    else {
	for (int i=1; i<arguments.length; i++) {
	    MessageReceiver recv = pubSubService_.getReceiver(arguments[i]);
	    showReceiver(recv, out);
	}
    }
  }

    public void source(String[] arguments, PrintStream out) {
	// Exactly one file path is taken, and it is handed to Console's parseCommandFile.
	if (arguments.length != 2) {
	    help("  ", out);
	    return;
	}

	parseCommandFile(arguments[1], out);
    }

  public void status(String[] arguments, PrintStream out) {
    if (arguments.length != 1) {
      help("  ", out);
      return;
    }
    out.println(pubSubService_);
  }
  public void suspend(String[] arguments, PrintStream out) {
    if (arguments.length != 1) {
      help("  ", out);
      return;
    }
    pubSubService_.suspend();
  }
    
  public void verbosity(String[] arguments, PrintStream out) {
    // Exactly one level is expected. Text that does not parse leaves -1 and changes nothing;
    // negative numbers are ignored too, so from here 0 disables and any positive level enables.
    if (arguments.length != 2) {
      help("  ", out);
      return;
    }
    int level  = -1;
    try {level = Integer.parseInt(arguments[1]);}
    catch (Exception e) {
      out.println("Could not parse verbosity level");
    }

    if (level >= 0) {
	pubSubService_.setVerbosity(level);
    }
  }
}
