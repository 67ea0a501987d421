/*
 * Serves a Console with one sub-console t on a free port through ConsoleServer, and talks to it
 * through Node.Console clients. The sub-console records the arguments it gets and echoes them as
 * sub:[...], so the tests can see how a line was split. The tests cover help, unknown commands,
 * source files, cron and quit.
 */
package casa.dodwan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testutil.Node;

/**
 * The base console served over TCP by ConsoleServer, as the node programs serve it.
 */
public class ConsoleServerTest
{
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static int port;
    private static final List<String[]> received = new ArrayList<String[]>();

    @BeforeClass
    public static void serve() throws Exception
    {
        // Port 0 picks a free port, which is released at once so that ConsoleServer can bind it.
        try (ServerSocket free = new ServerSocket(0))
        {
            port = free.getLocalPort();
        }
        Console console = new Console();
        // Lines starting with t go to this sub-console, and help shows its label [t]est.
        console.addSubConsole("t", "[t]est", new Console()
        {
            @Override
            public void processCommand(String[] arguments, BufferedReader in, PrintStream out)
            {
                received.add(arguments);
                out.println("sub:" + Arrays.toString(arguments));
            }
        });
        // quit is allowed here, which quitEndsOnlyThatClient needs.
        console.quitAllowed(true);
        ConsoleServer server = new ConsoleServer(port, console, true);
        // A daemon thread, so the JVM can exit after the tests while the server still runs.
        server.setDaemon(true);
        server.start();
    }

    @Test
    public void helpListsBuiltInsAndSubConsoles() throws Exception
    {
        try (Node.Console c = new Node.Console(port, 5000))
        {
            String help = c.command("help");
            assertTrue(help, help.contains("[source] <cmdFile>") && help.contains("[quit]"));
            assertTrue(help, help.contains("[t]est"));
            assertTrue(c.command("zzz").contains("Unknown command. Try 'help'"));
        }
    }

    @Test
    public void sourceRunsEachLineOfTheFile() throws Exception
    {
        File cmds = tmp.newFile("cmds");
        // One line holds two commands split by ';'. The quotes keep two words as one argument and
        // the brackets stay inside one argument, as the expected [two words, [x y]] shows.
        Files.write(cmds.toPath(), "t one;t \"two words\" [x y]\n".getBytes());
        try (Node.Console c = new Node.Console(port, 5000))
        {
            // The echo of each line holds the prompt, so read up to the end marker.
            String out = c.answer("source " + cmds.getPath(), "--- End of command file ---");
            assertTrue(out, out.contains("--- Parsing command file '" + cmds.getPath() + "' ---"));
            assertTrue(out, out.contains("sub:[one]"));
            assertTrue(out, out.contains("sub:[two words, [x y]]"));
            // Reads the rest of the source output up to the prompt, so the next command starts on
            // a fresh answer.
            c.readToPrompt();
            assertTrue(c.command("source /no/such/file").contains("failed: file not found."));
        }
    }

    @Test
    public void cronRunsTheCommandLater() throws Exception
    {
        try (Node.Console c = new Node.Console(port, 5000))
        {
            // 0:0:2 is hours:minutes:seconds, which is 2 s.
            String out = c.command("cron -in 0:0:2 -cmd t later");
            assertTrue(out, out.contains("' t later ' will be executed in 2 seconds"));
            c.readTo("sub:[later]"); // times out, and fails, if the command never runs
            // cron without -in is refused.
            assertTrue(c.command("cron -cmd t x").contains("Arguments missing in cron command"));
        }
    }

    @Test
    public void quitEndsOnlyThatClient() throws Exception
    {
        try (Node.Console c = new Node.Console(port, 5000))
        {
            c.command("quit");
            // After quit the server sends nothing more, so reading to the prompt gives an empty
            // string.
            assertEquals("", c.readToPrompt());
        }
        try (Node.Console c = new Node.Console(port, 5000))
        {
            // A new client still gets answers: quit ended only the first connection.
            assertTrue(c.command("t again").contains("sub:[again]"));
        }
    }
}
