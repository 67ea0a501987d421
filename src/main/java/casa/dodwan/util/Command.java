package casa.dodwan.util;

/**
 * Messages that consoles print when a command's arguments are wrong.
 */
public class Command
{

    public static void missingArgument(ArgumentNotFoundException e)
    {
        System.out.println("Missing argument: " + e.getMessage());
    }

    public static void parsingException(ArgumentParsingException e)
    {
        System.out.println("Invalid value for argument: " + e.getMessage());
    }

}
