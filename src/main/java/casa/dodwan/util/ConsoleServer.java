/*
 * Accepts TCP clients on one port and gives each a daemon thread that runs the shared console's
 * command loop over the connection's streams. The constructor opens the server socket, so a port
 * already in use fails there rather than in run. All sessions share one Console and its state.
 */
package casa.dodwan.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;

/**
 * <code>ConsoleServer</code> serves a <code>Console</code> on a TCP port: each client gets the
 * console's command stream in a thread of its own. A persistent server keeps accepting clients;
 * otherwise it stops after the first one.
 */
public class ConsoleServer extends Thread
{

    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- fields of the instance ------------------------------------------ */
    /* ----------------------------------------------------------------------------------------- */

    private ServerSocket serverSocket_;
    private Console console_;
    /**
     * When false, run hands one client off and returns, while that client's session thread carries
     * on.
     */
    private boolean persistent_;

    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- public methods -------------------------------------------------- */
    /* ----------------------------------------------------------------------------------------- */

    public ConsoleServer(int port, Console console, boolean persistent) throws Exception
    {
        super("ConsoleServer-" + port);
        serverSocket_ = new ServerSocket(port);
        console_ = console;
        persistent_ = persistent;
    }

    @Override
    public void run()
    {
        do
        {
            try
            {
                // A failure to accept ends run, even for a persistent server.
                final java.net.Socket client = serverSocket_.accept();
                Thread session = new Thread("ConsoleSession")
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // Autoflush sends each println to the client at once. The loop returns
                            // when the client closes its side or, if quitting is allowed, sends
                            // quit; only then is the socket closed.
                            console_.parseCommandStream(new BufferedReader(new InputStreamReader(client.getInputStream())),
                                                        new PrintStream(client.getOutputStream(), true));
                            client.close();
                        }
                        catch (Exception e)
                        {
                            System.out.println("ConsoleServer: " + e);
                        }
                    }
                };
                // Daemon sessions do not keep the JVM alive.
                session.setDaemon(true);
                session.start();
            }
            catch (Exception e)
            {
                System.out.println("ConsoleServer: " + e);
                return;
            }
        }
        while (persistent_);
    }

}
