package casa.dodwan.cache;

import casa.dodwan.config.DodwanEnvironment;
import casa.dodwan.docware.Descriptor;
import casa.dodwan.docware.Payload;
import casa.dodwan.message.Message;
import casa.dodwan.message.MessageBufferizer;
import casa.dodwan.util.ArgumentNotFoundException;
import casa.dodwan.util.ArgumentParsing;
import casa.dodwan.util.ArgumentParsingException;
import casa.dodwan.util.Command;
import casa.dodwan.util.Console;
import casa.dodwan.util.DataFormatting;

import java.io.BufferedReader;
import java.io.File;
import java.io.PrintStream;
import java.util.Date;

/**
 * Command Console for the Cache service. The commands defined by this console influence the behavior of the 
 * document repository cluster service. 
 *
 */
public class CacheServiceConsole extends Console {

	/** Cache service to be manipulated. */
	public CacheService cacheService_;
	
/**
 * CacheBrowser's default constructor.
 * @param cacheService The cache service to be manipulated.
 */	
public CacheServiceConsole(CacheService cacheService)
{
	cacheService_ = cacheService;
	prompt_ = "cache% ";
}

/**
 * Constructor
 * @param prompt A prompt to be used. 
 * @param cacheService The cache service to be manipualted.
 */
public CacheServiceConsole( String prompt, CacheService cacheService)
{
	cacheService_ = cacheService;
	prompt_ = prompt;
}

/** <b><i>[d]isable</i></b> <br>Disable the cache service.
 */
public void cacheDisable(String[] arguments, PrintStream out)
{
	// processCommand always passes at least the verb, so this branch only applies to direct
	// callers.
	if (arguments.length < 1)
	{
		help("  ", out);
		return;
	}

    // disable the cache service.
	if (arguments.length == 1)
	{
		cacheService_.disable();
		return;
	}

	// Extra arguments are accepted but do nothing.
	for (int i = 1; i < arguments.length; i++)
	{
	}
}

/** <b><i>[ena]ble</i></b> <br>Enable the cache service.
 */
public void cacheEnable(String[] arguments, PrintStream out)
{
	if (arguments.length < 1)
	{
		help("  ", out);
		return;
	}

    // enable the cache service.
	if (arguments.length == 1)
	{
        cacheService_.enable();
        return;
	}

	for (int i = 1; i < arguments.length; i++)
	{
	}
}

	/** <b><i>Converts byte counts in human readable (1024-normalized) format, non rounded </i></b> <br>.
	   * @param value The value to be translated, in bytes.
	   */
	  private String humanReadable(long value)
	  {
		// Integer division truncates rather than rounds: 1536 gives "1kB" and 3145727 gives "2MB".
		if ( value >= (1024L*1024L) )
		{
			return String.valueOf(value/(1024L*1024L)) + "MB";
		}
		else if ( value >= 1024 )
		{
			return String.valueOf(value/1024) + "kB";
		}
		else
			return String.valueOf(value) + "B";
	  }
			
/** <b>keys|k</b><br>Display all known keys of documents available in the repository. */
public void cacheKeys(String[] arguments, PrintStream out)
{
	if (arguments.length != 1)
	{
		help("  ", out);
		return;
	}

	// The same one-element array passes cacheStatus's length check, so the status line prints
	// first.
	cacheStatus(arguments,out);
		
	long used = cacheService_.cache.getPayloadsSize();

	long now = System.currentTimeMillis();
	out.println("\nLifetime\tSize\tDocument keys\n");
	for ( String key : cacheService_.cache.getKeys() )
	{
		Descriptor desc = cacheService_.cache.getDescriptor(key);
		long size = cacheService_.cache.getPayloadSize(key);
		// Subtracting each key's size should end at zero. Any other result means the running total
		// in Cache disagrees with the stored payloads.
		used -= size;
		
		// Lifetime
		Date deadline = desc.getDeadline();
		// -1 marks "no deadline" and prints as --:--:--. Only the deadline is shown, not a
		// relative lifetime, and a past deadline gives a negative value.
		long lifetime = -1;
		if( deadline != null )
			lifetime = deadline.getTime()  - now;
		out.println(((lifetime == -1) ? "--:--:--" : DataFormatting.to_hh_mm_ss(lifetime)) + "\t" + size + "\t" + key);	
	}
	if( used != 0 )
		out.println("\n\nUh oh! Invalid cache size...");
}

/** <b>load|l <-flush> [fname]+</b><br>Add the descriptor + payload pairs found in file or directory fname into the local cache. 
 * <br> If -flush is present, then the loaded file(s) is flushed from filesystem, after it was loaded into the cache.
 * <ul>
 * <li>When fname is a message file, the file must contain a Dodwan message (descriptor + payload) and not 
 * only a declaration. The user is thus warned of the use of this command.
 * <li>fname can also designate a directory. In this case all the files inside the directory is considered.
 * <li>No command-line tilde expansion is performed by Dodwan.
 * <li>When the fname references a directory, Dodwan loads all the files found in this directory.
 * </ul>
 */
public void cacheLoad(String[] arguments, PrintStream out)
{
	if (arguments.length <= 1)
	{
		help("  ", out);
		return;
	}

	// searchIndex gives -1 when -flush is absent. When it is present, only the arguments after it
	// are read as names. For example, "load -flush a b" loads a and b with flushing, while "load a
	// -flush b" loads only b.
	int idx = ArgumentParsing.searchIndex("-flush",arguments);
	boolean flush = (idx != -1);
	// Without -flush, names start at index 1, right after the verb.
	if( !flush )
		idx = 0;
	for ( int i = idx+1 ; i < arguments.length ; i++ )
	{
		try {
			String name = arguments[i];
			out.println("Loading the document stored in file " + name);
			// Each name is treated as a cache root holding a "descriptors" subdirectory. A failure
			// on one name is printed and the next one is tried.
			cacheService_.load(new File(name),flush);
		}	
		catch ( Exception e ) {out.println(e);}
	}	
}

/** <b><i>rem[(ove)] descriptorKey+</i></b> <br>Remove the cache entries associated to the specified keys.
 * @param arguments The command arguments. arg[0] is the command verb itself.
 * @param out The stream on which the processor writes back to the user.
 */
public void cacheRemove(String[] arguments, PrintStream out)
{
	if (arguments.length == 1)
	{
		help("  ", out);
		return;
	}

	out.println("remove");
	// Each key is attempted even if an earlier one failed.
	for (int i = 1; i < arguments.length; i++)
	{
		try
		{
			cacheService_.cache.remove(arguments[i]);
		}
		catch (Exception e)
		{
			out.println("  Failed to remove document " + arguments[i] + " from cache");
		}
	}
}
	
/** <b><i>can(cel) descriptorKey+</i></b> <br>Turn off the repository from the mentioned documents.
 * @param arguments The command arguments. arg[0] is the command verb itself.
 * @param out The stream on which the processor writes back to the user.
 */
public void cacheCancel(String[] arguments, PrintStream out)
{
	if (arguments.length == 1)
	{
		help("  ", out);
		return;
	}

	out.println("cancel");
	// Each key is attempted even if an earlier one failed.
	for (int i = 1; i < arguments.length; i++)
	{
		try
		{
			cacheService_.cache.cancel(arguments[i]);
		}
		catch (Exception e)
		{
			out.println("  Failed to cancel document " + arguments[i]);
		}
	}
}
	
/** <b><i>[res]ume</i></b> <br>Resume the repository
 * to behave normal way with respect to published documents
 * @param arguments The command arguments. arg[0] is the command verb itself.
 * @param out The stream on which the processor writes back to the user.
 */
public void cacheResume(String[] arguments, PrintStream out)
{
	if (arguments.length != 1)
	{
		help("  ", out);
		return;
	}

	cacheService_.resume();	
}

/** <b><i>sa(ve) [docId] [file]</i></b> <br>Save the document identified by document key to the specified file.
 * This method saves the actual document from the local cache to the specified file, so
 * that it can be reloaded in another device. In other words, the destination file will typically 
 * contain a message (descriptor + payload). 
 * @param arguments The command arguments. arg[0] is the command verb itself.<p>
 * arg[1] is the key of the document<p>
 * arg[2] is the file to be stored the message into.
 * @param out The stream on which the processor writes back to the user.
 */
public void cacheSave(String[] arguments, PrintStream out)
{
	// Exactly a key and a file name must follow the verb.
	if (arguments.length != 3)
	{
		help("  ", out);
		return;
	}

	String key = arguments[1];
	String fname = arguments[2];
	
	Descriptor desc = cacheService_.cache.getDescriptor(key);
	Payload payload = cacheService_.cache.getPayload(key);

	// A cancelled document keeps its descriptor but has no payload, so it cannot be saved.
	if( desc == null || payload == null )
	{
		out.println("Could not find document '" + key + "' in local cache");
		return;
	}
	Message message = new Message(desc,payload.getBytes());

	try
	{
		new MessageBufferizer().toFile(message,fname);
	}
	catch (Exception e)
	{
		out.println("Could not save document in file '" + fname + "'");
	}
}

/** <b><i>set </i></b> <br>Set local variable. 
 * <ol>
 * <li>-c capacity	max cache capacity
 * <li>-t period	announce period
 * </ol>
 * An absent parameter retain former setting.
 * Note: the specified values do not immediately translate into the actual cache size. The real size varies
 * along with the cached documents' variable size.   
 * @param arguments The command arguments. arg[0] is the command verb itself.
 * @param out The stream on which the processor writes back to the user.
 */
public void cacheSet(String[] arguments, PrintStream out)
{
	// At least the verb, one flag and its value are required.
	if (arguments.length < 3)
	{
		help("  ", out);
		return;
	}

	try
	{
		try 
		{
			// Each flag is looked up on its own. An absent flag leaves its setting unchanged
			// without affecting the other one.
			long period = ArgumentParsing.searchLong("-t",arguments);
			DodwanEnvironment.getInstance().announce_period = period;
		}
		catch (ArgumentNotFoundException e) 
		{
		}

		try 
		{
			int capacity = ArgumentParsing.searchInt("-c",arguments);
			// Status output and the service's startup log read this value. A value of 0 or less
			// hides the capacity figures.
			DodwanEnvironment.getInstance().cache_capacity = capacity;
		}
		catch (ArgumentNotFoundException e) 
		{
		}
	}
	catch (ArgumentParsingException e)
	{
		Command.parsingException(e);
	}
	catch (Exception e)
	{
		out.println(e);
	}
}

/** <b><i>show descriptorId+</i></b> <br>Display detailed description of the document loaded for each document id supplied. 
 * This method shows the descriptor of each document, given its id.
 * @param arguments The command arguments. arg[0] is the command verb itself.
 * @param out The stream on which the processor writes back to the user.
 */
public void cacheShow(String[] arguments, PrintStream out)
{
	if (arguments.length < 1)
	{
		help("  ", out);
		return;
	}
	out.println("show");
	
	for (int i = 1; i < arguments.length; i++)
	{
		// Unknown ids print nothing.
		Descriptor desc = cacheService_.cache.getDescriptor(arguments[i]);
		if ( desc != null )
		{
			out.println("Descriptor: " + desc);
		}
	}
}	

/** <b>st(atus)</b><br>Request a brief description of the actual cache status */
public void cacheStatus(String[] arguments, PrintStream out)
{
	if (arguments.length != 1)
	{
		help("  ", out);
		return;
	}

	int capacity = DodwanEnvironment.getInstance().cache_capacity;
	long used = cacheService_.cache.getPayloadsSize();
	int nbElts = cacheService_.cache.getNbElements();
	if( capacity > 0 )
	{
		long free = capacity - used;
		// Example: capacity 10485760 with used 2621440 prints "10MB total, 2MB used (25%), 7MB
		// free (75%)". The sizes truncate but the percentages use the exact byte counts.
		out.println("\nCache: " + nbElts + " msgs, " + humanReadable(capacity) + " total, " + humanReadable(used) + " used (" + ((used*100)/capacity) + "%), " + humanReadable(free) + " free (" + ((free*100)/capacity) + "%)");
	}
	else
		out.println("\nCache: " + nbElts + " msgs, " + humanReadable(used) + " used");
}

/** <b><i>[su]spend</i></b> <br>Suspend the cache service.
 * @param arguments The command arguments. arg[0] is the command verb itself.
 * @param out The stream on which the processor writes back to the user.
 */
public void cacheSuspend(String[] arguments, PrintStream out)
{
	if (arguments.length != 1)
	{
		help("  ", out);
		return;
	}
	cacheService_.suspend();
}

/** <b><i>verbosity | v</i></b> <br>Set the cache service verbosity level. 
 * @param arguments The command arguments. arg[0] is the command verb itself.
 * @param out The stream on which the processor writes back to the user.
 */
public void cacheVerbosity(String[] arguments, PrintStream out)
{
	if (arguments.length != 2)
	{
		help("  ", out);
		return;
	}

	// -1 stays when parsing fails. Together with the check below, this also drops negative input,
	// so setVerbosity only ever sees 0 or more.
	int level = -1;
	try {level = Integer.parseInt(arguments[1]);}
	catch (Exception e) {out.println("Could not parse verbosity level");}
	if ( level >= 0 )
	{
		cacheService_.setVerbosity(level);
	}
}

/**
* Information about the cache service commands
*/
public void help(String offset, PrintStream out)
{
	out.println(offset +"[ena]ble / [d]isable\n" +
						offset +"[su]spend / [res]ume\n" +
						offset +"[st]atus\n" +
						offset +"[v]erbosity <level>\n" +
						offset +"[k]eys\n" +
						offset +"[sh]ow <docId>+\n" +
						offset +"[c]ancel <docId>+\n" +
						offset +"[rem]ove <docId>+\n" + 
						offset +"[se]t <-c capacity>\n" +
						offset +"[n]eighbourhood [e]nable / [d]isable / [su]spend / [res]ume\n" +
						offset +"[p]rofile <-d desc>\n" +
						offset +"[l]oad <-flush> [file|dir]+\n" +
						offset +"[sa]ve [docId] [file]"
						);
}
/**
 * Command parsing; success leads to completion and sorting the rest to one of
 * the procedures above.
 * @param arguments list of command and its parameters.
 * @param out where the description text should be sent to.
 */
public void processCommand( String[] arguments, BufferedReader in, PrintStream out)
{
	// Prefixes are tested in this order. Any word starting with "c" runs cancel, while others need
	// two or three letters ("di", "ena", "rem"/"res", "sa"/"se"/"sh"/"st"/"su"). A bare "d", "s"
	// or "re" ends as an unknown command.
	if (arguments.length < 1)
	{
		help("  ", out);
	}
	else if (arguments[0].startsWith("c"))
	{
		cacheCancel(arguments, out);
	}
	else if (arguments[0].startsWith("di"))
	{
		cacheDisable(arguments, out);
	}
	else if (arguments[0].startsWith("ena"))
	{
		cacheEnable(arguments, out);
	}
	else if (arguments[0].startsWith("k"))
	{
		cacheKeys(arguments, out);
	}
	else if (arguments[0].startsWith("h"))
	{
		out.println("Cache Service: Command Set\n");
		help("  ", out);
	}
	else if (arguments[0].startsWith("l"))
	{
		cacheLoad(arguments, out);
	}
	else if (arguments[0].startsWith("v"))
	{
		cacheVerbosity(arguments, out);
	}
	else if (arguments[0].startsWith("rem"))
	{
		cacheRemove(arguments, out);
	}
	else if (arguments[0].startsWith("res"))
	{
		cacheResume(arguments, out);
	}
	else if (arguments[0].startsWith("sa"))
	{
		cacheSave(arguments, out);
	}
	else if (arguments[0].startsWith("se"))
	{
		cacheSet(arguments, out);
	}
	else if (arguments[0].startsWith("sh"))
	{
		cacheShow(arguments, out);
	}
	else if (arguments[0].startsWith("st"))
	{
		cacheStatus(arguments, out);
	}
	else if (arguments[0].startsWith("su"))
	{
		cacheSuspend(arguments, out);
	}
	else
	{
		out.println("Unknown command");
		help("  ", out);
	}
}


/** <b>res</b><br>Resume the cache service.
 */
public void resume(String[] arguments, PrintStream out)
{
	// Unlike cacheResume, this variant expects the verb already stripped, so the array must be
	// empty.
	if (arguments.length != 0)
	{
		help("  ", out);
		return;
	}

	cacheService_.resume();
}

/**
 * Given a file name, read commands from it and execute them.
 * @param arguments arguments given by commandline.
 * @param out where to output the results of the commands.
 */
public void source(String[] arguments, PrintStream out)
{
	// Exactly one argument is expected: the command file name at index 0.
	if (arguments.length != 1)
	{
		help("  ", out);
		return;
	}
		
	parseCommandFile(arguments[0], out);
}

/** <b>su</b><br>Suspend the cache service.
 */
public void suspend(String[] arguments, PrintStream out)
{
	if (arguments.length != 0)
	{
		help("  ", out);
		return;
	}

	cacheService_.suspend();
}

} // end of CLASS
