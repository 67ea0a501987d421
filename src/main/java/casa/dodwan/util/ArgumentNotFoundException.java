package casa.dodwan.util;

/**
 * Thrown when an option is not among the arguments. The message is the option's name.
 */
public class ArgumentNotFoundException extends Exception
{

    private static final long serialVersionUID = 1L;

    public ArgumentNotFoundException(String optionName)
    {
        super(optionName);
    }

}
