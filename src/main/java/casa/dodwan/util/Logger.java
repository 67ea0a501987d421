/*
 * Writes timestamped log lines to one file through static state shared by the whole process:
 * enable() opens the stream and records the node name, log() appends and flushes a line, and
 * disable() closes the stream. Until enable() opens a file, or after disable(), isEnabled() is
 * false and log() drops messages.
 */
package casa.dodwan.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * this static class implements very basic logging functionalities
 */
public class Logger
{
    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- fields of the class --------------------------------------------- */
    /* ----------------------------------------------------------------------------------------- */

    private static PrintStream ps_ = null;
    private static Logger logger_ = null;
    private static String name_ = null;
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",
                                                                           Locale.ENGLISH);

    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- public methods -------------------------------------------------- */
    /* ----------------------------------------------------------------------------------------- */

    public static void enable(File file, boolean append, String name)
    {
        // Re-enabling closes the current stream first, so only one file is open at a time.
        if (ps_ != null)
        {
            disable();
        }

        name_ = name;

        // A null file only records the name; ps_ stays null, so logging stays off.
        if (file == null)
        {
            return;
        }

        try
        {
            File dir = file.getParentFile();
            // getParentFile() is null for a bare file name, which then goes in the working
            // directory.
            if (dir != null)
            {
                dir.mkdirs();
            }
            ps_ = new PrintStream(new FileOutputStream(file, append));
        }
        catch (Exception e)
        {
            System.out.println("Logger(" + file.getAbsolutePath() + ", " + append + "): failed to open file");
            System.out.println("  Will log to stdout instead");
            ps_ = null;
        }
    }

    public static void disable()
    {
        if (ps_ != null)
        {
            try
            {
                ps_.close();
            }
            catch (Exception e)
            {
                // ignore
            }
        }

        ps_ = null;

    }

    public static boolean isEnabled()
    {
        return (ps_ != null);
    }

    public static void log(String tag, String msg)
    {
        // The field is read once, so a disable() running between the null check and the write
        // cannot hand a null stream to println.
        PrintStream ps = ps_;
        if (ps == null)
        {
            return;
        }

        synchronized (ps)
        {
            long now = System.currentTimeMillis();
            // Each line holds the time in dateFormat's pattern, the name, the tag, a colon and the
            // message; flushing at once keeps the file current if the process stops.
            ps.println(dateFormat.format(now) + " " + name_ + " " + tag + ": " + msg);
            ps.flush();
        }
    }

}
