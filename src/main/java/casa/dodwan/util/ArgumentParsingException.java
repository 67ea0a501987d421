package casa.dodwan.util;

/**
 * Thrown when the value of an option is missing or cannot be read. The message is the option's name.
 */
public class ArgumentParsingException extends Exception
{

    private static final long serialVersionUID = 1L;

    public ArgumentParsingException(String optionName)
    {
        super(optionName);
    }

}
