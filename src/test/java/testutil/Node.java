package testutil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A program of this project started as a child JVM, as its README starts it: its own dodwan.host,
 * user.home and dodwan.root under one folder, loopback multicast, short gossip periods. Its
 * standard output and error go to a file that the test reads; it can be fed on standard input and
 * talked to through its TCP console.
 */
public class Node implements AutoCloseable
{
    public static final String GROUP = "239.255.42.1";

    public final String host;
    public final File home;
    private final File log;
    private final Process process;
    private final PrintWriter stdin;

    /**
     * Starts mainClass with the node settings; extra JVM options (-D...) come before the class,
     * args after it.
     */
    public Node(File dir, String host, String mainClass, List<String> jvmOptions, String... args)
            throws IOException
    {
        this.host = host;
        this.home = new File(dir, host);
        home.mkdirs();
        log = new File(home, "out.txt");
        List<String> cmd = new ArrayList<String>();
        cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        cmd.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"),
                "--add-exports", "java.base/sun.security.x509=ALL-UNNAMED",
                "-Djceks.key.serialFilter=" + System.getProperty("jceks.key.serialFilter"),
                "-Duser.home=" + home.getAbsolutePath(),
                "-Ddodwan.root=" + new File(home, "DoDWAN").getAbsolutePath(),
                "-Ddodwan.host=" + host,
                "-Ddodwan.local_address=0.0.0.0",
                "-Ddodwan.remote_address=" + GROUP,
                "-Ddodwan.interface_address=127.0.0.1",
                "-Ddodwan.announce_period=1",
                "-Ddodwan.announce_latency=6"));
        cmd.addAll(jvmOptions);
        cmd.add(mainClass);
        cmd.addAll(Arrays.asList(args));
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(home).redirectErrorStream(true)
                .redirectOutput(log);
        process = pb.start();
        stdin = new PrintWriter(new OutputStreamWriter(process.getOutputStream(),
                StandardCharsets.UTF_8), true);
    }

    public Node(File dir, String host, String mainClass, String... args) throws IOException
    {
        this(dir, host, mainClass, new ArrayList<String>(), args);
    }

    /**
     * Starts casa.joms.admin.AdminToolsTCPConsole, after writing the joms.conf that gives it its
     * console port; all the nodes of a test share dtnPort.
     */
    public static Node adminConsole(File dir, String host, int consolePort, int dtnPort) throws IOException
    {
        File conf = new File(dir, host + "/joms.operations/configuration/joms.conf");
        conf.getParentFile().mkdirs();
        Files.write(conf.toPath(), ("CONSOLE_PORT_NUMBER=" + consolePort + "\nTopic_Time_To_LIVE=604800000\n"
                + "Graceful_Property=true\nFILE_NAME=" + host + "\n").getBytes(StandardCharsets.UTF_8));
        return new Node(dir, host, "casa.joms.admin.AdminToolsTCPConsole",
                Arrays.asList("-Ddodwan.dtn_port=" + dtnPort));
    }

    /** All that the process has written so far. */
    public String output()
    {
        try
        {
            return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        }
        catch (IOException e)
        {
            return "";
        }
    }

    /** Waits at most ms for the output to hold text. */
    public boolean await(String text, long ms)
    {
        return awaitCount(text, 1, ms);
    }

    /** Waits at most ms for the output to hold text at least n times. */
    public boolean awaitCount(String text, int n, long ms)
    {
        long end = System.currentTimeMillis() + ms;
        do
        {
            String out = output();
            int count = 0;
            for (int i = out.indexOf(text); i >= 0; i = out.indexOf(text, i + 1))
            {
                count++;
            }
            if (count >= n)
            {
                return true;
            }
            sleep(200);
        }
        while (System.currentTimeMillis() < end && process.isAlive());
        return false;
    }

    /** Writes one line on the process's standard input. */
    public void type(String line)
    {
        stdin.println(line);
    }

    public boolean isAlive()
    {
        return process.isAlive();
    }

    /** Waits at most ms for the process to end; its exit code, or -1 if it still runs. */
    public int waitFor(long ms) throws InterruptedException
    {
        return process.waitFor(ms, java.util.concurrent.TimeUnit.MILLISECONDS) ? process.exitValue() : -1;
    }

    @Override
    public void close()
    {
        process.destroyForcibly();
        try
        {
            process.waitFor();
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }

    public static void sleep(long ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * A TCP console session: connects (retrying until the server listens, at most ms), and answers
     * each command with what the console printed until its next prompt.
     */
    public static class Console implements AutoCloseable
    {
        private final Socket socket;
        private final BufferedReader in;
        private final PrintWriter out;
        private final String prompt;

        public Console(int port, String prompt, long ms) throws IOException
        {
            long end = System.currentTimeMillis() + ms;
            Socket s = null;
            while (s == null)
            {
                try
                {
                    s = new Socket("127.0.0.1", port);
                }
                catch (IOException e)
                {
                    if (System.currentTimeMillis() > end)
                    {
                        throw e;
                    }
                    sleep(200);
                }
            }
            socket = s;
            socket.setSoTimeout((int) Math.max(ms, 1000));
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
            this.prompt = prompt;
            readToPrompt();
        }

        public Console(int port, long ms) throws IOException
        {
            this(port, "% ", ms);
        }

        /** Sends a line, returns what came back up to the next prompt (without it). */
        public String command(String line) throws IOException
        {
            out.println(line);
            return readToPrompt();
        }

        /** Sends a line that the console reads as the answer of a question; returns the next text up to ending. */
        public String answer(String line, String ending) throws IOException
        {
            out.println(line);
            return readTo(ending);
        }

        /** Reads until the text read ends with ending; returns it without ending. */
        public String readTo(String ending) throws IOException
        {
            StringBuilder sb = new StringBuilder();
            while (!(sb.length() >= ending.length() && sb.substring(sb.length() - ending.length()).equals(ending)))
            {
                int c = in.read();
                if (c < 0)
                {
                    break;
                }
                sb.append((char) c);
            }
            return sb.length() >= ending.length() && sb.toString().endsWith(ending)
                    ? sb.substring(0, sb.length() - ending.length()) : sb.toString();
        }

        /** Repeats a command until its answer holds text, at most ms; returns the last answer. */
        public String poll(String command, String text, long ms) throws IOException
        {
            long end = System.currentTimeMillis() + ms;
            String answer = command(command);
            while (!answer.contains(text) && System.currentTimeMillis() < end)
            {
                sleep(500);
                answer = command(command);
            }
            return answer;
        }

        public String readToPrompt() throws IOException
        {
            return readTo(prompt);
        }

        @Override
        public void close() throws IOException
        {
            socket.close();
        }
    }
}
