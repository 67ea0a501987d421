/*
 * Exchanges log files between hosts over the publish/subscribe service. The constructor creates
 * the log directory if needed and subscribes this object to logging descriptors addressed to this
 * host, so process later receives them and dispatches to processRequest or processReply.
 * sendRequest publishes a logging/request carrying a file-name regular expression. The remote host
 * answers with one logging/reply per matching file in its log directory, and processReply stores
 * each received document under its base name in the local directory.
 */
package casa.dodwan.util;

import casa.dodwan.docware.Descriptor;
import casa.dodwan.run.Dodwan;

import java.io.File;
import java.util.Date;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class LogManagement implements Processor<Descriptor>
{

    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- instance fields --------------------------------------------------- */
    /* ----------------------------------------------------------------------------------------- */

    private File path_;
    private Dodwan dodwan_;

    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- public method --------------------------------------------------- */
    /* ----------------------------------------------------------------------------------------- */

    public LogManagement(Dodwan dodwan, File path)
    {
        dodwan_ = dodwan;
        path_ = path;

        // The directory must exist before replies are written into it by processReply and before
        // processRequest lists it.
        if (!path_.exists())
        {
            path_.mkdirs();
        }

        Descriptor logPattern = new Descriptor();
        logPattern.setAttribute("_stype", "logging/.*");
        // The destination is this host's name followed by "|ANY", and _stype must match logging/.*
        // as a regular expression.
        logPattern.setDestination(SystemEnvironment.host + "|ANY");

        // From here on, the service calls process for every matching descriptor, so the object is
        // registered before the constructor returns.
        dodwan_.pubSubService.addSubscription("log_mgt", logPattern, this);
    }

    public void sendRequest(String host, String fpattern, long lifetime)
    {
        Descriptor desc = new Descriptor();

        desc.setSource(SystemEnvironment.host);
        desc.setDestination(host);
        desc.setAttribute("_stype", "logging/request");
        desc.setAttribute("_fpattern", fpattern);
        desc.setLifetime(lifetime);

        try
        {
            // The request content is a single zero byte; the pattern and lifetime travel as
            // descriptor attributes.
            dodwan_.pubSubService.publish(desc, (new byte[1]));
        }
        catch (Exception e)
        {
            // A publication failure is only printed, and the log entry below is written either
            // way.
            System.out.println(e);
        }
        Logger.log("log_mgt", "> dst=" + host + ",pattern=" + fpattern);
    }

    @Override
    public void process(Descriptor desc)
    {

        // Null descriptors, descriptors with no _stype and descriptors outside the logging/ family
        // are ignored; any other logging/ subtype falls through both branches.
        if (desc == null)
        {
            return;
        }
        String type = desc.getAttribute("_stype");
        if (type == null)
        {
            return;
        }

        if (!type.startsWith("logging/"))
        {
            return;
        }

        if (type.equals("logging/reply"))
        {
            processReply(desc);
        }
        else if (type.equals("logging/request"))
        {
            processRequest(desc);
        }

        return;
    }

    public void processReply(Descriptor desc)
    {
        // The document id is the key under which the service holds the reply's content, which
        // getAsFile copies into the local file.
        String key = desc.getDocumentId();
        String fname = desc.getAttribute("_fname");
        String src = desc.getSource();

        // keep only the last name element so that a remote name cannot escape the log directory
        File file = new File(path_, new File(fname).getName());
        try
        {
            dodwan_.pubSubService.getAsFile(key, file);
        }
        catch (Exception e)
        {
            System.out.println(e);
        }

        Logger.log("log_mgt", "< src=" + src + ",file=" + fname);
    }

    public void processRequest(Descriptor desc)
    {
        String src = desc.getSource();
        if (src == null)
        {
            return;
        }
        // Requests published by this host are skipped, so a host never answers its own request.
        if (src.equals(SystemEnvironment.host))
        {
            return;
        }
        String fpattern = desc.getAttribute("_fpattern");
        // The request's deadline is copied onto every reply, so the replies expire together with
        // the request.
        Date deadline = desc.getDeadline();

        Logger.log("log_mgt", "< src=" + src + ",pattern=" + fpattern);

        if (fpattern == null)
        {
            return;
        }

        Pattern pattern;
        try
        {
            // An invalid expression ends the request with nothing sent.
            pattern = Pattern.compile(fpattern);
        }
        catch (PatternSyntaxException e)
        {
            System.out.println(e);
            return;
        }

        // listFiles returns null when the path is not a readable directory, in which case no reply
        // is sent.
        File[] files = path_.listFiles();
        if (files == null)
        {
            return;
        }
        for (File file : files)
        {
            String fname = file.getName();
            // matches() must cover the whole name: for example, pattern dodwan.*\.log matches
            // dodwan-1.log but not dodwan-1.log.old.
            if (pattern.matcher(fname).matches())
            {
                // Each file is published separately, so a failure for one file does not stop
                // replies for the rest.
                try
                {
                    Logger.log("log_mgt", "> dst=" + src + ",file=" + fname);
                    Descriptor reply = new Descriptor();
                    reply.setSource(SystemEnvironment.host);
                    reply.setDestination(src);
                    reply.setAttribute("_stype", "logging/reply");
                    reply.setAttribute("_fname", fname);
                    reply.setDeadline(deadline);
                    dodwan_.pubSubService.publish(reply, file);
                }
                catch (Exception e)
                {
                    System.out.println(e);
                }
            }
        }
    }

}
