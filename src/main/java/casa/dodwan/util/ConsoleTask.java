/*
 * Keeps a console, a command's words and the reader and stream of the session that scheduled it,
 * so the command runs as if typed there when the timer fires.
 */
package casa.dodwan.util;

import java.io.BufferedReader;
import java.io.PrintStream;

/**
 * A <code>ConsoleTask</code> runs one console command when the timer fires (see the cron
 * command).
 */
public class ConsoleTask extends TimerTask
{

    private Console console_;
    private String[] arguments_;
    private BufferedReader in_;
    private PrintStream out_;

    public ConsoleTask(Console console, String[] arguments, BufferedReader in, PrintStream out)
    {
        console_ = console;
        arguments_ = arguments;
        in_ = in;
        out_ = out;
    }

    @Override
    public void run()
    {
        try
        {
            console_.processCommand(arguments_, in_, out_);
        }
        catch (Exception e)
        {
            // Failures are reported on that session's stream.
            out_.println("ConsoleTask.run(): " + e);
        }
    }

}
