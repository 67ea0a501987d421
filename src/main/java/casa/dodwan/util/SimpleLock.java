package casa.dodwan.util;

import casa.dodwan.config.DodwanEnvironment;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * This class is used to prevent two Dodwan instances running on the same machine (we try to open
 * a server socket on the port just below the console port)
 */
public class SimpleLock
{

    /* static fields */
    private static ServerSocket serverSocket_ = null;

    /* general purpose methods */
    /** Try to acquire the lock, returns true if succeeded */
    public static boolean tryLock()
    {
        int port = DodwanEnvironment.getInstance().console_port - 1;
        try
        {
            serverSocket_ = new ServerSocket(port);
            return true;
        }
        catch (IOException ioe)
        {
            return false;
        }
        catch (SecurityException e)
        {
            System.err.println("Could not open a socket on port #" + port + " for security reasons");
            return false;
        }
    }

    /** Release the lock */
    public static void unlock() throws Exception
    {
        serverSocket_.close();
        serverSocket_ = null;
    }

}
