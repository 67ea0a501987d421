/*
 * Looks up named options in a command-line style array, where a name such as "-in" is followed by
 * its value. Each typed search finds the first element equal to the name, then reads the next
 * element. A missing name throws ArgumentNotFoundException. A name in last position, or an
 * unparsable value, throws ArgumentParsingException.
 */
package casa.dodwan.util;

public class ArgumentParsing {
	
	// Format is 'hh:mm:ss'

	public static long search_hh_mm_ss (String name, String[] args)
	throws Exception
	{
		int index = searchIndex (name, args);
		if (index == -1)
			throw new ArgumentNotFoundException(name);
		if (index == args.length-1)
			throw new ArgumentParsingException(name);
		try {
			return (DataFormatting.from_hh_mm_ss(args[index+1]));
		} catch (Exception e) {
			throw new ArgumentParsingException(name);
		}
	}

	public static double searchDouble (String name, String[] args)
	throws Exception
	{
		int index = searchIndex (name, args);
		if (index == -1)
			throw new ArgumentNotFoundException(name);
		if (index == args.length-1)
			throw new ArgumentParsingException(name);
		try {
			return (Double.parseDouble (args[index+1]));
		} catch (Exception e) {
			throw new ArgumentParsingException(name);
		}
	}
	
	/**
	 * Exact, case-sensitive match that returns the first index, or -1 when the value is absent or
	 * args is empty.
	 */
	public static int searchIndex (String value, String[] args)
	{
		for (int i=0; i<args.length; i++)
			if (args[i].equals(value))
				return (i);
		return (-1);
	}

	public static int searchInt (String name, String[] args)
	throws Exception
	{
		int index = searchIndex (name, args);
		if (index == -1)
			throw new ArgumentNotFoundException(name);
		if (index == args.length-1)
			throw new ArgumentParsingException(name);
		try {
			return (Integer.parseInt (args[index+1]));
		} catch (Exception e) {
			throw new ArgumentParsingException(name);
		}
	}

	public static long searchLong (String name, String[] args)
	throws Exception
	{
		int index = searchIndex (name, args);
		if (index == -1)
			throw new ArgumentNotFoundException(name);
		if (index == args.length-1)
			throw new ArgumentParsingException(name);
		try {
			return (Long.parseLong (args[index+1]));
		} catch (Exception e) {
			throw new ArgumentParsingException(name);
		}
	}
	
	public static String searchString (String name, String[] args)
	throws Exception
	{
		int index = searchIndex (name, args);
		if (index == -1)
			throw new ArgumentNotFoundException(name);
		if (index == args.length-1)
			throw new ArgumentParsingException(name);
		return (args[index+1]);
	}
	
	/**
	 * Takes every element after the name, not just one. For {"cron", "-in", "00:01:00", "-cmd",
	 * "ls", "-l"} and "-cmd", idx is 3 and nb is 6-3-1 = 2, giving {"ls", "-l"}, so any options
	 * placed after the name become part of the result.
	 */
	public static String[] searchStringArray (String name, String[] args)
	throws Exception
	{
		int idx = searchIndex (name, args);
		if (idx == -1)
			throw new ArgumentNotFoundException(name);
		if (idx == args.length-1)
			throw new ArgumentParsingException(name);
		int nb = args.length-idx-1;
		String[] result = new String[nb];
		for (int i=0; i<nb; i++)
			result[i] = args[i+idx+1];
		return (result);
	}
	
}
