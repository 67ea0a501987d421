package casa.dodwan.util;

/**
 * Thrown when an object cannot be written to, or read from, a buffer.
 */
public class BufferAccessException extends Exception
{

    private static final long serialVersionUID = 1L;

    public BufferAccessException()
    {
        super();
    }

    public BufferAccessException(String message)
    {
        super(message);
    }

}
